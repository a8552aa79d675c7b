/*
 * Draws a circular progress ring by masking a ring image with an arc. The constructor decodes the
 * image once and builds an arc mask 100 dp square. setSweepAngle rebuilds only the mask. onDraw
 * then composites the image over the mask inside an isolated layer, so only the pixels under the
 * arc stay visible.
 */
package com.teltario.rog.librogcore.old;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teltario.rog.librogcore.R;

public class EliteScoreProgressBar extends View {
    private final Paint mPaint;
    private final Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final int mWidth;
    private final int mHeight;
    private final Bitmap mSrcB;
    private Bitmap mDstB;
    private int mSweepAngle;

    public EliteScoreProgressBar(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.EliteScoreProgressBar, 0, 0);
        // Sweep in degrees, read from the SweepAngle attribute and 270 when the attribute is
        // absent; makeDst draws it counter-clockwise from 45 degrees, so 270 leaves a 90 degree
        // gap at the bottom.
        mSweepAngle = a.getInteger(R.styleable.EliteScoreProgressBar_SweepAngle, 270);
        mWidth = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        mHeight = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        mSrcB = makeSrc();
        mDstB = makeDst(mWidth, mHeight);
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
    }

    public void setSweepAngle(int angle) {
        mSweepAngle = angle;
        // The angle is baked into the mask bitmap, so the mask must be rebuilt here before
        // invalidate or the old arc would still be drawn.
        mDstB = makeDst(mWidth, mHeight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        float left = 0;
        float top = 0;
        float right = left + mWidth;
        float bottom = top + mHeight;
        // The layer keeps the SRC_IN step from blending with whatever lies under the view: the
        // image survives only where the mask drawn just before it is opaque.
        final int sc = canvas.saveLayer(left, top, right, bottom, null);
        canvas.translate(0, 0);
        canvas.drawBitmap(mDstB, 0, 0, mPaint);
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(mSrcB, 0, 0, mPaint);
        // mPaint is reused for the mask on the next frame, which must be drawn without the
        // transfer mode.
        mPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    private Bitmap makeSrc() {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;

        return BitmapFactory.decodeResource(getResources(), R.drawable.asus_gc_process_full, options);
    }

    private Bitmap makeDst(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        float strokeWidth = 3;
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                getResources().getDisplayMetrics());
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        // Only the alpha of this colour matters, since SRC_IN in onDraw keeps the image's own
        // colours.
        p.setColor(Color.BLUE);
        int padding = w / 2;
        // The radius is pulled in by half the stroke so that the stroke stays inside the bitmap;
        // at density 2, w is 200, the stroke is 6 px, the centre is 100 and r is 97, giving an
        // oval from 3 to 197.
        float r = (int) (padding - strokeWidth / 2);
        RectF oval = new RectF(padding - r, padding - r, padding + r, padding + r);
        c.drawArc(oval, 45, -mSweepAngle, false, p);
        return bm;
    }
}
