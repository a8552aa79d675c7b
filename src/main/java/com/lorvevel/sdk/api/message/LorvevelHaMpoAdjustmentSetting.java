/*
 * Holds an MPO adjustment on/off switch and an int adjustment value, written under onOff and
 * adjustmentValue. Both are fixed at construction, and the value has no range check.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaMpoAdjustmentSetting {

    @SerializedName("onOff")
    private boolean onOff;
    @SerializedName("adjustmentValue")
    private int adjustmentValue;

    public LorvevelHaMpoAdjustmentSetting(boolean onOff, int adjustmentValue) {
        this.onOff = onOff;
        this.adjustmentValue = adjustmentValue;
    }

    public final boolean getOnOff() {
        return onOff;
    }

    public final int getAdjustmentValue() {
        return adjustmentValue;
    }
}
