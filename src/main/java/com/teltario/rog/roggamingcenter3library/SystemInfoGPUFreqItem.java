/*
 * Vertical row that shows the GPU clock as a progress bar, with a base, boost or overclock marker
 * placed along a ruler. init inflates the layout into this view and caches its children. Within
 * update, the call order matters: updateProgressBar makes all three marker layouts visible for a
 * nonzero percent. setFreqLabelInfo then hides the two markers that do not match the current clock
 * and shifts every marker by its frequency. The boost style is applied last.
 */
package com.teltario.rog.roggamingcenter3library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SystemInfoGPUFreqItem extends LinearLayout {

    private SystemInfoProgressBar mGPUFreqProgressBar;
    private LinearLayout mBaseFreqLayout;
    private LinearLayout mBoostFreqLayout;
    private LinearLayout mOcFreqLayout;
    private SystemInfoProgressBarRuler mRuler;
    private TextView mFreqValue;
    private TextView mBaseFreqValue;
    private TextView mBoostFreqValue;
    private TextView mOcFreqValue;

    public SystemInfoGPUFreqItem(Context context) {
        super(context);

        init(context);
    }

    /**
     * gpu_freq * 100 is computed in int and divided in float, then truncated. For example, 1500
     * MHz with a max of 2000 gives 75. A zero max gives 0, which hides the bar and markers.
     */
    public void update(SystemInfo info) {
        updateProgressBar(
                (int) (info.gpu_freq_max != 0 ?
                        ((float) (info.gpu_freq * 100) / info.gpu_freq_max) :
                        0));

        setFreqLabelInfo(info);
        mGPUFreqProgressBar.setIsBoostStyle(info.gpu_boost_flag);
    }

    private void setFreqLabelInfo(SystemInfo info) {
        // A gpu_status of 0 shows the power-saving text and hides all three markers, overriding
        // whatever updateProgressBar set.
        if (info.gpu_status == 0) {
            mFreqValue.setText(R.string.system_value_power_saving);

            mBaseFreqLayout.setVisibility(View.INVISIBLE);
            mBoostFreqLayout.setVisibility(View.INVISIBLE);
            mOcFreqLayout.setVisibility(View.INVISIBLE);
        } else {
            mFreqValue.setText(info.gpu_freq + "MHz");

            // Picks one marker by range. A clock at or below base shows base, one above base up to
            // boost shows boost, and anything above boost shows overclock. For example, base 1200,
            // boost 1800 and clock 1500 show the boost marker with gpu_freq_boost.
            if (info.gpu_freq <= info.gpu_freq_base) {
                mBaseFreqLayout.setVisibility(View.VISIBLE);
                mBaseFreqValue.setVisibility(View.VISIBLE);
                mBaseFreqValue.setText(info.gpu_freq_base + "MHz");

                mBoostFreqLayout.setVisibility(View.INVISIBLE);
                mOcFreqLayout.setVisibility(View.INVISIBLE);
            } else if (info.gpu_freq > info.gpu_freq_base &&
                       info.gpu_freq <= info.gpu_freq_boost) {
                mBaseFreqLayout.setVisibility(View.INVISIBLE);

                mBoostFreqLayout.setVisibility(View.VISIBLE);
                mBoostFreqValue.setVisibility(View.VISIBLE);
                mBoostFreqValue.setText(info.gpu_freq_boost + "MHz");

                mOcFreqLayout.setVisibility(View.INVISIBLE);
            } else {
                mBaseFreqLayout.setVisibility(View.INVISIBLE);
                mBoostFreqLayout.setVisibility(View.INVISIBLE);

                mOcFreqLayout.setVisibility(View.VISIBLE);
                mOcFreqValue.setVisibility(View.VISIBLE);
                mOcFreqValue.setText(info.gpu_freq_oc + "MHz");
            }
        }

        // The casts require the three marker layouts to sit directly inside a ConstraintLayout in
        // the inflated XML; any other parent throws ClassCastException.
        ConstraintLayout.LayoutParams baseLabelLayoutParams = (ConstraintLayout.LayoutParams) mBaseFreqLayout.getLayoutParams();
        ConstraintLayout.LayoutParams boostLabelLayoutParams = (ConstraintLayout.LayoutParams) mBoostFreqLayout.getLayoutParams();
        ConstraintLayout.LayoutParams ocLabelLayoutParams = (ConstraintLayout.LayoutParams) mOcFreqLayout.getLayoutParams();

        // Each marker's start margin is its frequency's fraction of gpu_freq_max times the ruler
        // width. For example, base 1200 of 2000 on a 400 px ruler gives 240. getWidth returns 0
        // before the first layout pass, so all margins are then 0.
        float rulerWidth = mRuler.getWidth();
        int baseLabelStartMargin = (int) ((float) info.gpu_freq_base / info.gpu_freq_max * rulerWidth);
        int boostLabelStartMargin = (int) ((float) info.gpu_freq_boost / info.gpu_freq_max * rulerWidth);
        int ocLabelStartMargin = (int) ((float) info.gpu_freq_oc / info.gpu_freq_max * rulerWidth);

        baseLabelLayoutParams.setMarginStart(baseLabelStartMargin);
        boostLabelLayoutParams.setMarginStart(boostLabelStartMargin);
        ocLabelLayoutParams.setMarginStart(ocLabelStartMargin);

        // Setting the params again applies the changed margins.
        mBaseFreqLayout.setLayoutParams(baseLabelLayoutParams);
        mBoostFreqLayout.setLayoutParams(boostLabelLayoutParams);
        mOcFreqLayout.setLayoutParams(ocLabelLayoutParams);
    }

    /**
     * Zero hides the bar and all three markers with INVISIBLE, which keeps their space. Unlike the
     * fragment's updateBar, values above 100 are not clamped.
     */
    private void updateProgressBar(int percent) {
        mGPUFreqProgressBar.setVisibility(percent == 0 ? View.INVISIBLE : View.VISIBLE);

        mBaseFreqLayout.setVisibility(percent == 0 ? View.INVISIBLE : View.VISIBLE);
        mBoostFreqLayout.setVisibility(percent == 0 ? View.INVISIBLE : View.VISIBLE);
        mOcFreqLayout.setVisibility(percent == 0 ? View.INVISIBLE : View.VISIBLE);

        mGPUFreqProgressBar.setPercentage(percent);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout's children directly under this
        // LinearLayout, so the findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.system_info_gpu_freq_item, this);

        setOrientation(LinearLayout.VERTICAL);

        mBaseFreqLayout = findViewById(R.id.GPUBaseFreg);
        final TextView baseFreqLabelTV = findViewById(R.id.BaseFreqLabel);
        mBaseFreqValue = findViewById(R.id.BaseFreqValue);

        mBoostFreqLayout = findViewById(R.id.GPUBoostFreg);
        final TextView boostFreqLabelTV = findViewById(R.id.BoostFreqLabel);
        mBoostFreqValue = findViewById(R.id.BoostFreqValue);

        mOcFreqLayout = findViewById(R.id.GPUOCFreg);
        final TextView ocFreqLabelTV = findViewById(R.id.OCFreqLabel);
        mOcFreqValue = findViewById(R.id.OCFreqValue);

        mRuler = findViewById(R.id.SystemInfoGPUFreqItemRuler);

        mGPUFreqProgressBar = findViewById(R.id.SystemInfoGPUFreqProgressBarRed);
        mFreqValue = findViewById(R.id.FreqValue);
    }
}
