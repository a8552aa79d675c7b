/*
 * Draws a horizontal striped gauge whose filled length follows a percentage. onDraw paints the bar
 * twice, the second copy shifted 10 px down with an inner blur. Each pass fills a gradient
 * rectangle in its own layer, then erases a diagonal start edge and slanted gaps. The division
 * counts come from the same ProgressBarRuler attributes the ruler view reads, so the stripe pitch
 * is tied to the ruler's small-division width.
 */
package com.teltario.rog.librogcore.old;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.rog.librogcore.R;

public class SystemInfoProgressBar extends View {
    /**
     * Fill level from 0 to 100; exactly 100 draws the full width, and any other value is snapped
     * to the stripe pitch in drawProgressBar.
     */
    private float percentage = 100;
    private boolean mIsBoostStyle = false;
    private final int mNumberOfDivision;
    private final int mNumberOfSmallDivision;

    public SystemInfoProgressBar(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ProgressBarRuler, 0, 0);
        mNumberOfDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfDivision, 6);
        mNumberOfSmallDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfSmallDivision, 11);
        try {
            // setBarDrawable only requests a redraw; the finally block recycles the attribute
            // array even if that call throws.
            setBarDrawable();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressBar(canvas, false);
        canvas.translate(0, 10);
        drawProgressBar(canvas, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and EXACTLY both take the parent's size, so the view fills whatever it is
        // offered; only UNSPECIFIED falls back to 100 px.
        int desiredWidth = 100;
        int desiredHeight = 100;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = widthSize;
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = desiredWidth;
                break;
            default:
                width = 0;
        }

        //Measure Height
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = heightSize;
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = desiredHeight;
                break;
            default:
                height = 0;
        }

        setMeasuredDimension(width, height);
    }

    public void setPercentage(float i) {
        percentage = i;
        invalidate();
    }

    public void setIsBoostStyle(boolean isBoostStyle) {
        // Does not invalidate, so the new colours appear on the next redraw.
        mIsBoostStyle = isBoostStyle;
    }

    public void setBarDrawable() {
        invalidate();
    }

    private void drawProgressBar(Canvas canvas, boolean addFilter) {
        // Use canvas layers so we can mess with pixel contents
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Width of one small division
        int unit = Math.max(1, canvas.getWidth() / (mNumberOfDivision * mNumberOfSmallDivision));
        // vertex_Y is half the canvas height; it serves both as the bar's height and as the
        // horizontal run of each 45 degree slant.
        int vertex_Y = canvas.getHeight() / 2;
        int vertex_X = canvas.getWidth();

        // Snaps the fill end to vertex_Y plus a whole number of 2.4-unit steps, never past the
        // full width. With a 660 by 40 px canvas and 6 by 11 divisions, unit is 10 and vertex_Y is
        // 20; at 50 percent, calVertex_X is 330, offset is ceil(330 / 24) = 14, and the end is 20
        // + 336 = 356.
        if (percentage != 100) {
            float totalArea = canvas.getWidth();
            int calVertex_X = (int) (totalArea * (percentage / 100));
            int offset = (int) Math.ceil((double) calVertex_X / (unit * 2.4f));
            int newVertex_x = (int) (vertex_Y + (offset * 2.4f * unit));
            vertex_X = (newVertex_x < vertex_X) ? newVertex_x : vertex_X;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LinearGradient linearGradient;

        // Boost style swaps the blue ramp for a red one; both reach white at the end of the filled
        // length, over its last 15 percent, because the gradient ends at vertex_X.
        if (!mIsBoostStyle) {
            linearGradient = new LinearGradient(0, 0, vertex_X, 0,
                    new int[]{
                            Color.rgb(0, 85, 255),
                            Color.rgb(0, 213, 255),
                            Color.rgb(255, 255, 255),
                    },
                    new float[]{0, 0.85f, 1},
                    Shader.TileMode.CLAMP);

        } else {
            linearGradient = new LinearGradient(0, 0, vertex_X, 0,
                    new int[]{
                            Color.rgb(255, 0, 80),
                            Color.rgb(255, 76, 76),
                            Color.rgb(255, 255, 255),
                    },
                    new float[]{0, 0.85f, 1},
                    Shader.TileMode.CLAMP);

        }
        paint.setShader(linearGradient);

        if (addFilter) {
            paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));
        }

        paint.setStyle(Paint.Style.FILL);
        // The fill covers only the top half of the canvas, from x 0 to the snapped end.
        Rect shape = new Rect(0, 0, vertex_X, vertex_Y);
        canvas.drawRect(shape, paint);

        Paint paintSrcAtop = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN with a fully transparent colour multiplies the layer by zero alpha wherever a
        // shape is drawn, so each path below erases pixels rather than painting them.
        paintSrcAtop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paintSrcAtop.setColor(0x00000000);

        // Draw shapes on canvas
        // Beginning Cut
        // Create a path
        Path path = new Path();
        // A new Path starts at the origin, so this triangle cuts a 45 degree corner off the left
        // end.
        path.lineTo(vertex_Y, 0);
        path.lineTo(0, vertex_Y);
        path.close();
        // Draw path on the canvas
        canvas.drawPath(path, paintSrcAtop);

        // Cut's
        for (float i = 0; i < vertex_X; i += unit * 1.7f) {
            // Each gap is a parallelogram 0.7 unit wide that slants up and to the right at 45
            // degrees, starting one unit past i; i steps by 1.7 units, leaving 1 unit of bar
            // between gaps, so with unit 10 the gaps start at x 10, 27 and 44 on the bottom edge.
            Path path_2 = new Path();
            path_2.moveTo(i + unit, vertex_Y);
            path_2.lineTo(i + unit + unit * 0.7f, vertex_Y);
            path_2.lineTo(i + unit + unit * 0.7f + vertex_Y, 0);
            path_2.lineTo(i + unit + vertex_Y, 0);
            path_2.lineTo(i + unit, vertex_Y);
            path_2.close();
            canvas.drawPath(path_2, paintSrcAtop);
        }

        // Restoring composites the finished layer onto the canvas, where the erased pixels stay
        // transparent.
        canvas.restoreToCount(layer);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
