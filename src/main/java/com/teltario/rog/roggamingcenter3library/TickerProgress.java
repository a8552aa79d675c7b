/*
 * Drives a boost-progress display made of views inside a given FrameLayout: two rolling digit
 * tickers and two image bars. setProgress caps the value at 99, splits it into a tens and a ones
 * digit and shows or hides the tens ticker. The drawBar methods are called separately; each maps
 * the stored progress to a part of its drawable's height and shows only that bottom slice, so the
 * bar grows upward. reset returns the tickers and bars to their empty state.
 */
package com.teltario.rog.roggamingcenter3library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.rog.librogcore.ticker.TickerView;

public class TickerProgress {
    /**
     * Upper cap applied by setProgress, which keeps the display to two digits.
     */
    public static int MAX_PROGRESS = 99;
    public static int TICKER_DURATION = 50;
    private final TickerView mTickerView1;
    private final TickerView mTickerView2;
    private final FrameLayout mTickerFrame1;
    ImageView mBarInner;
    ImageView mBarOuter;
    /**
     * Last value set by setProgress; the drawBar methods read it.
     */
    private int mProgress = 0;
    /**
     * Bar size is cached once from whichever drawBar call runs first and then used by both bars.
     */
    private int mBarWidth = 0;
    private int mBarHeight = 0;
    Drawable mTintDrawableOuter;
    Drawable mTintDrawableInner;

    public TickerProgress(FrameLayout tickerFrame) {
        mTickerFrame1 = tickerFrame.findViewById(R.id.ProgressLayout1);
        mTickerFrame1.setVisibility(View.GONE);
        mTickerView1 = tickerFrame.findViewById(R.id.Progress1);
        // Only digits are given to the tickers as rolling characters.
        mTickerView1.setCharacterLists("0987654321");
        mTickerView1.setTypeface(BaseApplication.TYPEFACE_ROG);
        mTickerView1.setAnimationDelay(0);
        mTickerView1.setAnimationDuration(TICKER_DURATION);
        mTickerView1.setAnimateMeasurementChange(true);
        mTickerView1.setText("", false);

        mTickerView2 = tickerFrame.findViewById(R.id.Progress2);
        mTickerView2.setCharacterLists("0987654321");
        mTickerView2.setTypeface(BaseApplication.TYPEFACE_ROG);
        mTickerView2.setAnimationDelay(0);
        mTickerView2.setAnimationDuration(TICKER_DURATION);
        mTickerView2.setAnimateMeasurementChange(true);
        mTickerView2.setText("0", false);

        TextView tempTextView = tickerFrame.findViewById(R.id.BoostingLabel);
        BaseApplication.setTextTypeface(tempTextView, BaseApplication.TYPEFACE_SEGOE);

        tempTextView = tickerFrame.findViewById(R.id.PercentLabel);
        tempTextView.setTypeface(BaseApplication.TYPEFACE_ROG);


        mBarOuter = tickerFrame.findViewById(R.id.ProgressBar1);
        mBarOuter.setVisibility(View.INVISIBLE);
        mBarInner = tickerFrame.findViewById(R.id.ProgressBar2);
        mBarInner.setVisibility(View.INVISIBLE);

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
        //30~75
        int progress = 45 * mProgress / 100;
        progress += 30;
        progress = (progress > 75) ? 75 : progress;

        mBarOuter.setVisibility(View.VISIBLE);
        if (mBarWidth == 0) {
            mBarWidth = mTintDrawableOuter.getIntrinsicWidth();
            mBarHeight = mTintDrawableOuter.getIntrinsicHeight();
        }
        // The drawable is painted at its full intrinsic size into a fresh bitmap that is cropped
        // below.
        Bitmap output = Bitmap.createBitmap(mTintDrawableOuter.getIntrinsicWidth(), mTintDrawableOuter.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Example: progress 52 and bar height 200 give a slice 104 px tall.
        int height = (progress * mBarHeight / 100);
        height = (height > mBarHeight) ? mBarHeight : height;
        height = (height < 0) ? 0 : height;

        mTintDrawableOuter.setBounds(0, 0, mBarWidth, mBarHeight);
        mTintDrawableOuter.draw(canvas);
        // Keeps the bottom `height` rows, starting at mBarHeight − height, so higher progress
        // reveals more of the image from the bottom up.
        output = Bitmap.createBitmap(output, 0, mBarHeight - height, mBarWidth, height);
        mBarOuter.setImageBitmap(output);
    }

    public void drawBarInner() {
        //25~85
        int progress = 60 * mProgress / 100;
        progress += 25;
        progress = (progress > 85) ? 85 : progress;

        mBarInner.setVisibility(View.VISIBLE);
        if (mBarWidth == 0) {
            mBarWidth = mTintDrawableInner.getIntrinsicWidth();
            mBarHeight = mTintDrawableInner.getIntrinsicHeight();
        }
        Bitmap output = Bitmap.createBitmap(mTintDrawableInner.getIntrinsicWidth(), mTintDrawableInner.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int height = (progress * mBarHeight / 100);
        height = (height > mBarHeight) ? mBarHeight : height;
        height = (height < 0) ? 0 : height;

        mTintDrawableInner.setBounds(0, 0, mBarWidth, mBarHeight);
        mTintDrawableInner.draw(canvas);
        output = Bitmap.createBitmap(output, 0, mBarHeight - height, mBarWidth, height);
        mBarInner.setImageBitmap(output);
    }

    public void setProgress(int progress) {
        // Only the upper bound is capped; values below zero are passed on unchanged.
        progress = (progress > MAX_PROGRESS) ? MAX_PROGRESS : progress;
        int digit1 = progress / 10;
        int digit2 = progress % 10;

        mProgress = progress;
        // The tens frame is made visible whenever there is a tens digit, even if 10 was skipped.
        // Later tens digits just scroll the existing ticker.
        if (digit1 == 1 && digit2 == 0) {
            mTickerFrame1.setVisibility(View.VISIBLE);
            mTickerView1.setText("1", false);
        } else if (digit1 == 0) {
            // Values 0–9 hide the tens frame and show only the ones ticker.
            mTickerFrame1.setVisibility(View.GONE);
        } else {
            mTickerFrame1.setVisibility(View.VISIBLE);
            mTickerView1.setText(digit1 + "");
        }

        // The ones ticker changes on every call, using the one-argument setText, unlike the tens
        // case for exactly 10.
        mTickerView2.setText(digit2 + "");
    }

    public int getProgress() {
        return mProgress;
    }
}
