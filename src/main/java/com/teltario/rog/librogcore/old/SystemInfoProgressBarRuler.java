/*
 * Draws a ruler of vertical white tick lines across the view's width. Tall ticks mark the major
 * divisions and short ticks the small divisions within them. The tick coordinates are recomputed
 * into one preallocated float array on every draw and passed to a single drawLines call.
 */
package com.teltario.rog.librogcore.old;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.rog.librogcore.R;

public class SystemInfoProgressBarRuler extends View {
    private final float[] mPoints;
    private final int mNumberOfDivision;
    private final int mNumberOfSmallDivision;
    Paint mPaint;

    public SystemInfoProgressBarRuler(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ProgressBarRuler, 0, 0);
        // The two counts default to 6 and 11, giving 66 small intervals, 67 tick lines and a point
        // array of 268 floats.
        mNumberOfDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfDivision, 6);
        mNumberOfSmallDivision = a.getInteger(R.styleable.ProgressBarRuler_NumberOfSmallDivision, 11);
        // *4: for one line have 4 points
        // +1: numberous of small division
        mPoints = new float[(mNumberOfDivision * mNumberOfSmallDivision + 1) * 4];
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width is split evenly into all the small intervals: a 660 px wide view gives 10 px,
        // so tick i sits at x = 10 i, with the last one on the right edge.
        float x_interval = (float) this.getWidth() / (mNumberOfDivision * mNumberOfSmallDivision);
        float y_end = this.getHeight();
        for (int i = 0; i < mNumberOfDivision * mNumberOfSmallDivision + 1; i++) {
            // Every NumberOfSmallDivision-th tick starts at the top and runs the full height,
            // while the rest start two thirds of the way down; with the defaults, ticks 0, 11, 22,
            // 33, 44, 55 and 66 are full height.
            float y_start = ((i % mNumberOfSmallDivision) == 0) ? 0 : y_end / 3 * 2;
            mPoints[i * 4] = x_interval * i;
            mPoints[i * 4 + 1] = y_start;
            mPoints[i * 4 + 2] = x_interval * i;
            mPoints[i * 4 + 3] = y_end;
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        // drawLines reads the array as x0, y0, x1, y1 groups, one line per four floats.
        canvas.drawLines(mPoints, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and EXACTLY both take the offered size, so the ruler stretches to fill its
        // parent; only UNSPECIFIED falls back to 100 px.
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
}
