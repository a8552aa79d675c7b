/*
 * Draws a ruler of vertical white ticks across the view's width, one tick per small division plus
 * a closing tick at the right edge. Every mNumberOfSmallDivision-th tick runs the full height; the
 * others cover only the bottom third. Tick coordinates go into a preallocated array that onDraw
 * refills before each draw.
 */
package com.teltario.rog.roggamingcenter3library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SystemInfoProgressBarRuler extends View {
    private final int mNumberOfDivision;
    private final int mNumberOfSmallDivision;
    /**
     * Four floats per tick (x0, y0, x1, y1), the layout canvas.drawLines reads; sized once for
     * divisions×small+1 ticks.
     */
    private final float[] mPoints;
    Paint mPaint;

    public SystemInfoProgressBarRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.ProgressBarRuler,
                0, 0
        );
        mNumberOfDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfDivision, 6);
        mNumberOfSmallDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfSmallDivision, 11);

        final int pointSize = mNumberOfDivision * mNumberOfSmallDivision + 1;
        mPoints = new float[pointSize * 4];

        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division spaces ticks evenly without integer truncation. Example: width 660 and 66
        // segments give 10 px per tick.
        float xSeperatedLength = getWidth() / (float) (mNumberOfDivision * mNumberOfSmallDivision);
        float yLength = getHeight();

        for (int i = 0; i < mNumberOfDivision * mNumberOfSmallDivision + 1; i++) {
            mPoints[i * 4] = i * xSeperatedLength;
            // Index 0, 11, 22… (with 11 small divisions) start at y 0 as major ticks; other ticks
            // start at two-thirds of the height.
            mPoints[i * 4 + 1] = (i % mNumberOfSmallDivision == 0) ? 0 : yLength / 3.0f * 2.0f;
            mPoints[i * 4 + 2] = mPoints[i * 4];
            mPoints[i * 4 + 3] = yLength;
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        canvas.drawLines(mPoints, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fallback size used only when the parent gives no constraint for that dimension.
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
}
