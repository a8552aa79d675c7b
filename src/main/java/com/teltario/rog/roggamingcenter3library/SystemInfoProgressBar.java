/*
 * Draws a horizontal bar whose fill is a left-to-right colour gradient, cut into slanted segments
 * and shortened to the current percentage. onDraw paints the bar twice, once sharp and once
 * blurred and shifted down 10 px. Each pass renders in an offscreen layer: the gradient rectangle
 * is drawn first, then DST_IN paths erase a slanted left corner and evenly spaced parallelogram
 * gaps. The segment unit comes from the same ProgressBarRuler attributes and defaults as
 * SystemInfoProgressBarRuler.
 */
package com.teltario.rog.roggamingcenter3library;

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

public class SystemInfoProgressBar extends View {
    private final int mNumberOfDivision;
    private final int mNumberOfSmallDivision;
    /**
     * Picks the red gradient instead of the blue one; read only inside drawProgressBar.
     */
    private boolean mIsBoostStyle = false;
    /**
     * Percent of the view width to fill; exactly 100 takes the full-width path with no rounding.
     */
    private float percentage = 100;

    public SystemInfoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.ProgressBarRuler,
                0, 0
        );
        // Division counts use the same styleable and defaults (6 and 11) as the ruler, so both
        // views split the width into the same number of segments.
        mNumberOfDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfDivision, 6);
        mNumberOfSmallDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfSmallDivision, 11);

        // The try/finally makes sure the TypedArray is recycled even if the invalidate call
        // throws.
        try {
            setBarDrawable();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sharp pass is drawn first; the translate then shifts only the blurred second pass
        // down.
        drawProgressBar(canvas, false);
        canvas.translate(0, 10);
        drawProgressBar(canvas, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fallback size used only when the parent leaves the dimension UNSPECIFIED.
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
            case MeasureSpec.EXACTLY:
                //Must be this size
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                //Can't be bigger than...
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                //Be whatever you want
                width = desiredWidth;
                break;
            default:                //should not have happened
                width = 0;
        }

        //Measure Height
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                //Must be this size
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                //Can't be bigger than...
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                //Be whatever you want
                height = desiredHeight;
                break;
            default:                //should not have happened
                height = 0;
        }

        setMeasuredDimension(width, height);
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setIsBoostStyle(boolean isBoostStyle) {
        // No invalidate here, so a style change shows on the next redraw triggered elsewhere, such
        // as setPercentage.
        mIsBoostStyle = isBoostStyle;
    }

    public void setBarDrawable() {
        invalidate();
    }

    private void drawProgressBar(Canvas canvas, boolean blurStatus) {
        // The offscreen layer keeps the DST_IN erasing below confined to this bar, so it does not
        // punch holes in whatever is already on the canvas.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Example: width 660 with the default 6×11 divisions gives unit 10; the Math.max keeps
        // unit at 1 or more on views narrower than 66 px.
        int unit = Math.max(1, canvas.getWidth() / (mNumberOfDivision * mNumberOfSmallDivision));
        int skewLength = canvas.getHeight() / 2;
        int lengthOfCanvas = canvas.getWidth();
        int wholeLength = lengthOfCanvas;
        int actualLength = lengthOfCanvas;
        if (percentage != 100) {
            actualLength = (int) (lengthOfCanvas * (percentage / 100));
            // Rounds the filled length up to a whole multiple of 2.4 units, then adds one skew
            // width. Example: width 660, height 40, 50% gives unit 10, skew 20, actual 330;
            // ceil(330/24)=14, so 14×24+20=356.
            wholeLength = (int) ((int) Math.ceil((double) actualLength / (2.4f * unit)) * 2.4f * unit + skewLength);
            // A rounded length past the view width is ignored and the full width is kept.
            if (wholeLength < lengthOfCanvas)
                lengthOfCanvas = wholeLength;
        }
        Shader shader;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!mIsBoostStyle) {
            // The gradient spans only the drawn length, so the white end always sits at the bar's
            // right edge whatever the percentage.
            shader = new LinearGradient(0, 0, lengthOfCanvas, 0, new int[]{Color.rgb(0, 85, 255), Color.rgb(0, 213, 255), Color.rgb(255, 255, 255)}, new float[]{0, 0.85f, 1}, Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(0, 0, lengthOfCanvas, 0, new int[]{Color.rgb(255, 0, 80), Color.rgb(255, 76, 76), Color.rgb(255, 255, 255)}, new float[]{0, 0.85f, 1}, Shader.TileMode.CLAMP);
        }
        p.setShader(shader);
        if (blurStatus)
            p.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));
        p.setStyle(Paint.Style.FILL);
        // Only the top half of the view (height skewLength) is filled, which leaves room for the
        // blurred copy drawn 10 px lower.
        Rect r = new Rect(0, 0, lengthOfCanvas, skewLength);
        canvas.drawRect(r, p);
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN with a transparent colour scales the existing pixels by zero alpha, so every path
        // drawn with this paint erases the bar where it covers.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        p.setColor(Color.TRANSPARENT);
        Path path;
        path = new Path();
        // Triangle from the origin to (skew,0) and (0,skew) cuts the left end into a slant
        // matching the gaps.
        path.lineTo(skewLength, 0);
        path.lineTo(0, skewLength);
        path.close();
        canvas.drawPath(path, p);
        float startX;
        // Each gap is 0.7 unit wide at a 1.7 unit stride and leans right by skewLength from bottom
        // to top. Example: unit 10 and skew 20 give a first gap from x 10–17 at the bottom to x
        // 30–37 at the top.
        for (startX = 0; startX < lengthOfCanvas; startX += unit * 1.7f) {
            path = new Path();
            path.moveTo(startX + unit, skewLength);
            path.lineTo(startX + unit + unit * 0.7f, skewLength);
            path.lineTo(startX + unit + unit * 0.7f + skewLength, 0);
            path.lineTo(startX + unit + skewLength, 0);
            path.lineTo(startX + unit, skewLength);
            path.close();
            canvas.drawPath(path, p);
        }
        canvas.restoreToCount(layerId);
        // Switches the view to software rendering, which BlurMaskFilter needs on
        // hardware-accelerated canvases that do not support it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
