/*
 * Drives a two-digit animated percentage readout and two vertical bars inside a parent layout. The
 * constructor looks up every child view by id, so the parent must contain all of them, and it
 * loads the fonts. setProgress clamps the value and updates the tens and units tickers.
 * drawBarOuter and drawBarInner are called separately and redraw the bars from the stored
 * progress. reset returns the views and progress to the state the constructor leaves.
 */
package com.teltario.rog.librogcore.old;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.ticker.TickerView;

import java.util.Locale;

public class TickerProgress {
    /**
     * Upper clamp applied by setProgress, which keeps the value within the two digits the readout
     * shows.
     */
    public static int MAX_PROGRESS = 99;
    public static int TICKER_DURATION = 50;

    ImageView mBarOuter;
    ImageView mBarInner;
    Drawable mTintDrawableOuter;
    Drawable mTintDrawableInner;

    private int mProgress = 0;
    private int mBarWidth = 0;
    private int mBarHeight = 0;

    private final TickerView mTickerView1;
    private final TickerView mTickerView2;
    private final FrameLayout mTickerFrame1;

    public TickerProgress(FrameLayout parent) {

        Typeface typeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/ROGFontsv1.6-Regular.otf");


        mTickerFrame1 = (FrameLayout) parent.findViewById(R.id.ProgressLayout1);
        mTickerFrame1.setVisibility(View.GONE);

        mTickerView1 = (TickerView) parent.findViewById(R.id.Progress1);
        mTickerView1.setCharacterLists("0987654321");
        mTickerView1.setTypeface(typeface);
        mTickerView1.setAnimationDelay(0);
        mTickerView1.setAnimationDuration(TICKER_DURATION);
        mTickerView1.setAnimateMeasurementChange(true);
        mTickerView1.setText("", false);

        mTickerView2 = (TickerView) parent.findViewById(R.id.Progress2);
        mTickerView2.setCharacterLists("0987654321");
        mTickerView2.setTypeface(typeface);
        mTickerView2.setAnimationDelay(0);
        mTickerView2.setAnimationDuration(TICKER_DURATION);
        mTickerView2.setAnimateMeasurementChange(true);
        mTickerView2.setText("0", false);

        TextView label = (TextView) parent.findViewById(R.id.BoostingLabel);

        // Only BoostingLabel gets the second font, and only when the default locale's language is
        // English; for other languages the label keeps its own typeface.
        if (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {// Set different font
            Typeface typelabel = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/segoe_ui_1361529660.otf");
            label.setTypeface(typelabel);
        }

        label = (TextView) parent.findViewById(R.id.PercentLabel);
        label.setTypeface(typeface);

        mBarOuter = (ImageView) parent.findViewById(R.id.ProgressBar1);
        mBarOuter.setVisibility(View.INVISIBLE);

        mBarInner = (ImageView) parent.findViewById(R.id.ProgressBar2);
        mBarInner.setVisibility(View.INVISIBLE);

        // Captured before any setImageBitmap call, so later draws keep cropping the original
        // artwork rather than the previous crop.
        mTintDrawableOuter = mBarOuter.getDrawable();
        mTintDrawableInner = mBarInner.getDrawable();
    }

    public void reset() {
        mProgress = 0;
        mTickerFrame1.setVisibility(View.GONE);
        mTickerView1.setText("", false);
        mTickerView2.setText("0", false);
        mBarOuter.setVisibility(View.INVISIBLE);
        mBarInner.setVisibility(View.INVISIBLE);
    }

    public void drawBarOuter() {
        // Maps progress to a percentage of the bar height: 30 at progress 0 and 44 + 30 = 74 at
        // 99, clamped to 75.
        int newValue = mProgress * 45 / 100 + 30;
        if (newValue > 75)
            newValue = 75;

        mBarOuter.setVisibility(View.VISIBLE);
        // mBarWidth and mBarHeight are shared with drawBarInner, so whichever bar is drawn first
        // fixes both sizes from its own drawable.
        if (mBarWidth == 0) {
            mBarWidth = mTintDrawableOuter.getIntrinsicWidth();
            mBarHeight = mTintDrawableOuter.getIntrinsicHeight();
        }
        Bitmap shapeDrawableBimap = Bitmap.createBitmap(mTintDrawableOuter.getIntrinsicWidth(), mTintDrawableOuter.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(shapeDrawableBimap);
        int height = mBarHeight * newValue / 100;

        if (height > mBarHeight)
            height = mBarHeight;
        if (height < 0)
            height = 0;

        mTintDrawableOuter.setBounds(0, 0, mBarWidth, mBarHeight);
        mTintDrawableOuter.draw(canvas);
        // Keeps the bottom height rows so that the bar grows upward; with a 200 px tall drawable
        // and progress 50, newValue is 52, height is 104, and rows 96 to 199 are shown.
        Bitmap bitmapCrop = Bitmap.createBitmap(shapeDrawableBimap, 0, mBarHeight - height, mBarWidth, height);
        mBarOuter.setImageBitmap(bitmapCrop);

    }

    public void drawBarInner() {
        // Same scheme with a wider range: 25 at progress 0 and 59 + 25 = 84 at 99, clamped to 85.
        int newValue = mProgress * 60 / 100 + 25;
        if (newValue > 85)
            newValue = 85;

        mBarInner.setVisibility(View.VISIBLE);
        if (mBarWidth == 0) {
            mBarWidth = mTintDrawableInner.getIntrinsicWidth();
            mBarHeight = mTintDrawableInner.getIntrinsicHeight();
        }
        Bitmap shapeDrawableBimap = Bitmap.createBitmap(mTintDrawableInner.getIntrinsicWidth(), mTintDrawableInner.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(shapeDrawableBimap);
        int height = mBarHeight * newValue / 100;

        if (height > mBarHeight)
            height = mBarHeight;
        if (height < 0)
            height = 0;

        mTintDrawableInner.setBounds(0, 0, mBarWidth, mBarHeight);
        mTintDrawableInner.draw(canvas);
        Bitmap bitmapCrop = Bitmap.createBitmap(shapeDrawableBimap, 0, mBarHeight - height, mBarWidth, height);
        mBarInner.setImageBitmap(bitmapCrop);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Only the tickers are updated here; the bars change the next time drawBarOuter or
     * drawBarInner runs.
     */
    public void setProgress(int value) {
        if (value > MAX_PROGRESS)
            value = MAX_PROGRESS;

        // Splits the clamped value into digits; for example, 47 gives tens 4 and units 7.
        int tens = (value / 10);
        int units = (value % 10);

        mProgress = value;

        // The tens frame is made visible whenever there is a tens digit, even if 10 was skipped.
        if (tens == 1 && units == 0) {
            // At exactly 10 the tens digit is set through the two-argument setText with false, the
            // same form the constructor and reset use, unlike the other tens values.
            mTickerFrame1.setVisibility(View.VISIBLE);
            mTickerView1.setText("1", false);
        } else if (tens == 0) {
            // Below 10 the tens frame is hidden, but its ticker keeps the last digit it was given.
            mTickerFrame1.setVisibility(View.GONE);
        } else {
            mTickerFrame1.setVisibility(View.VISIBLE);
            mTickerView1.setText("" + tens);
        }

        mTickerView2.setText("" + units);
    }
}
