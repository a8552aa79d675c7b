/*
 * A compound view that inflates a GPU frequency layout and shows a current-frequency label, a
 * percentage bar and one of three frequency markers (base, boost, overclock) placed along a ruler.
 * The constructor reads styled attributes into fields, then inflates the layout and caches its
 * child views, so the views exist before any setter runs. Each numeric setter stores one field and
 * calls updateProgressBarUI. That method recomputes bar style, visibility and marker positions
 * from all fields together, so the setters may be called in any order. Marker positions depend on
 * the ruler's measured width, which is zero until layout has happened.
 */
package com.teltario.rog.librogcore.old.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.rog.librogcore.R;
import com.teltario.rog.librogcore.old.SystemInfoProgressBar;
import com.teltario.rog.librogcore.old.SystemInfoProgressBarRuler;

public class SystemInfoGPUFreqItem extends LinearLayout {

    private TextView    mFreqValue;
    private LinearLayout mBaseFreqLayout;
    private TextView    mBaseFreqValue;
    private LinearLayout mBoostFreqLayout;
    private TextView    mBoostFreqValue;
    private LinearLayout mOcFreqLayout;
    private TextView    mOcFreqValue;
    private SystemInfoProgressBarRuler mRuler;
    private SystemInfoProgressBar mGPUFreqProgressBar;
    /**
     * Fraction of the ruler width the markers may span, so a frequency equal to the maximum lands
     * at 80% of the ruler's width rather than at its end.
     */
    private final float offsetRatio = 0.8f;

    private String mItemValue = "Value";
    private Integer mProgressBarValue = new Integer(50);
    /**
     * Zero hides all three markers in updateProgressBarUI; any other value shows exactly one of
     * them.
     */
    private Integer mGPUStatus = new Integer(0);
    private Integer mGPUFrequency = new Integer(0), mGPUMaxFrequency = new Integer(0);
    private Integer mGPUBaseValue = new Integer(0), mGPUBoostValue = new Integer(0);
    private Integer mGPUOCValue = new Integer(0);
    /**
     * Passed to the progress bar as its boost style on every update.
     */
    private boolean mIsGPUFrequencyBoost = false;

    public SystemInfoGPUFreqItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.SystemInfoGPUFreqItem, 0, 0);
        getValues(a);
        // getValues must run first so the fields hold the attribute values, and initViews must
        // finish before any setter runs, because every setter dereferences the cached child views.
        // The attribute values reach the bar and markers only when a setter triggers
        // updateProgressBarUI.
        initViews(context);
    }

    /**
     * Only updates the current-frequency label; the bar and the markers are left unchanged.
     */
    public void setGPUFreqItemValue(String strGPUFreqValue) {
        mFreqValue.setText(strGPUFreqValue);
        mItemValue = strGPUFreqValue;
        invalidate();
    }

    public void setGPUFreq(int freq) {
        mGPUFrequency = freq;
        updateProgressBarUI();
    }

    public void setGPUFreqMax(int maxFreq) {
        mGPUMaxFrequency = maxFreq;
        updateProgressBarUI();
    }

    public void setGPUFreqItemProgressBarValue(int percent) {
        mProgressBarValue = percent;
        updateProgressBarUI();
    }

    public void setGPUFreqItemBaseValue(int freq) {
        mGPUBaseValue = freq;
        updateProgressBarUI();
    }

    public void setGPUFreqItemBoostValue(int freq) {
        mGPUBoostValue = freq;
        updateProgressBarUI();
        invalidate();
    }

    public void setGPUFreqItemOCValue(int freq) {
        mGPUOCValue = freq;
        updateProgressBarUI();
    }

    public void setGPUFreqIsGPUBoost(boolean IsGPUBoost) {
        mIsGPUFrequencyBoost = IsGPUBoost;
        updateProgressBarUI();
    }

    public void setGPUFreqItemGPUStatus(int gpu_status) {
        mGPUStatus = gpu_status;
        updateProgressBarUI();
    }



    /**
     * Reads each styled attribute, falling back to the given default when it is absent, then
     * recycles the array, so the array must not be touched afterwards.
     */
    private void getValues(TypedArray a) {
        mItemValue = a.getString(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemValue);
        mProgressBarValue = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemBaseValue, 50);
        mGPUFrequency = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreq, 0);
        mGPUMaxFrequency = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqMax, 0);
        mGPUBaseValue = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemBaseValue, 0);
        mGPUBoostValue = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemBoostValue, 0);
        mGPUOCValue = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemOCValue, 0);
        mIsGPUFrequencyBoost = a.getBoolean(R.styleable.SystemInfoGPUFreqItem_GPUFreqIsGPUBoost, false);
        mGPUStatus = a.getInteger(R.styleable.SystemInfoGPUFreqItem_GPUFreqItemGPUStatus, 0);
        a.recycle();
    }

    /**
     * Recomputes the whole widget from the current fields rather than just the field that changed,
     * which is why the setters can run in any order.
     */
    private void updateProgressBarUI() {
        mGPUFreqProgressBar.setIsBoostStyle(mIsGPUFrequencyBoost);
        mGPUFreqProgressBar.setPercentage(mProgressBarValue);

        int marginStart = 0;
        // A zero percent removes the bar from layout (GONE) but only hides the markers
        // (INVISIBLE), so they keep their space; the status check below overrides these marker
        // states.
        mGPUFreqProgressBar.setVisibility(mProgressBarValue == 0 ? View.GONE : View.VISIBLE);
        mBaseFreqLayout.setVisibility(mProgressBarValue == 0 ? View.INVISIBLE : View.VISIBLE);
        mBoostFreqLayout.setVisibility(mProgressBarValue == 0 ? View.INVISIBLE : View.VISIBLE);
        mOcFreqLayout.setVisibility(mProgressBarValue == 0 ? View.INVISIBLE : View.VISIBLE);

        // With a nonzero status, one marker is chosen by testing the current frequency against the
        // thresholds in order. For example, with base 1000 and boost 1500, a frequency of 1200
        // fails the first test and passes the second, so only the boost marker shows, reading
        // "1500MHz". At 1600 the overclock marker shows instead.
        if (mGPUStatus == 0) {
            mBaseFreqLayout.setVisibility(View.INVISIBLE);
            mBoostFreqLayout.setVisibility(View.INVISIBLE);
            mOcFreqLayout.setVisibility(View.INVISIBLE);
        } else {
            if (mGPUFrequency <= mGPUBaseValue) {
                mBaseFreqLayout.setVisibility(View.VISIBLE);
                mBaseFreqValue.setVisibility(View.VISIBLE);
                mBaseFreqValue.setText(mGPUBaseValue + "MHz");
                mBoostFreqLayout.setVisibility(View.INVISIBLE);
                mOcFreqLayout.setVisibility(View.INVISIBLE);
            } else if (mGPUFrequency <= mGPUBoostValue) {
                mBaseFreqLayout.setVisibility(View.INVISIBLE);
                mBoostFreqLayout.setVisibility(View.VISIBLE);
                mBoostFreqValue.setVisibility(View.VISIBLE);
                mBoostFreqValue.setText(mGPUBoostValue + "MHz");
                mOcFreqLayout.setVisibility(View.INVISIBLE);
            } else {
                mBaseFreqLayout.setVisibility(View.INVISIBLE);
                mBoostFreqLayout.setVisibility(View.INVISIBLE);
                mOcFreqLayout.setVisibility(View.VISIBLE);
                mOcFreqValue.setVisibility(View.VISIBLE);
                mOcFreqValue.setText(mGPUOCValue + "MHz");
            }
        }

        // The casts require the marker layouts to sit directly in a ConstraintLayout. Margins are
        // set on all three markers even when hidden, so switching tiers needs no further
        // repositioning.
        ConstraintLayout.LayoutParams params_base = (ConstraintLayout.LayoutParams) mBaseFreqLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params_Boost = (ConstraintLayout.LayoutParams) mBoostFreqLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params_oc = (ConstraintLayout.LayoutParams) mOcFreqLayout.getLayoutParams();

        // Place each frequency marker along the ruler in proportion to the maximum frequency
        marginStart = (int) ((float) mGPUBaseValue / mGPUMaxFrequency * (float) mRuler.getWidth() * offsetRatio);
        // Worked example: base 1000, max 2000 and a ruler width of 500 px give 1000 / 2000 * 500 *
        // 0.8 = 200 px of start margin. The float division keeps the ratio from truncating to
        // zero. Before the ruler is laid out its width is 0, so every margin is 0.
        int ret_left = marginStart;

        marginStart = (int) ((float) mGPUBoostValue / mGPUMaxFrequency * (float) mRuler.getWidth() * offsetRatio);
        int ret_boost = marginStart;

        marginStart = (int) ((float) mGPUOCValue / mGPUMaxFrequency * (float) mRuler.getWidth() * offsetRatio);
        int ret_oc = marginStart;

        // The params are set again with setLayoutParams so the parent requests a fresh layout
        // pass; changing the margins in place would not trigger one.
        params_base.setMarginStart(ret_left);
        params_Boost.setMarginStart(ret_boost);
        params_oc.setMarginStart(ret_oc);
        mBaseFreqLayout.setLayoutParams(params_base);
        mBoostFreqLayout.setLayoutParams(params_Boost);
        mOcFreqLayout.setLayoutParams(params_oc);

        invalidate();
    }


    /**
     * Inflating with this view as root and attaching returns this widget itself, so the children
     * are looked up under it. No field values are written to the child views here.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.system_info_gpu_freq_item, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        mBaseFreqLayout = (LinearLayout) view.findViewById(R.id.GPUBaseFreq);
        mBaseFreqValue = (TextView) view.findViewById(R.id.BaseFreqValue);
        mBoostFreqLayout = (LinearLayout) view.findViewById(R.id.GPUBoostFreq);
        mBoostFreqValue = (TextView) view.findViewById(R.id.BoostFreqValue);
        mOcFreqLayout = (LinearLayout) view.findViewById(R.id.GPUOCFreq);
        mOcFreqValue = (TextView) view.findViewById(R.id.OCFreqValue);
        mRuler = (SystemInfoProgressBarRuler) view.findViewById(R.id.SystemInfoGPUFreqItemRuler);
        mGPUFreqProgressBar = (SystemInfoProgressBar) view.findViewById(R.id.SystemInfoGPUFreqProgressBarRed);
        mFreqValue = (TextView) view.findViewById(R.id.FreqValue);
    }
}
