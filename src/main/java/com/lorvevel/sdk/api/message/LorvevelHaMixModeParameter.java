/*
 * Holds one mix mode parameter set: a shared on/off switch, then for each side a DRC switch, an
 * MFA switch and an int gain, each under a JSON key equal to its field name. Values are fixed at
 * construction with no setters, so the mix mode setting replaces a whole set instead of editing
 * single fields.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaMixModeParameter {

    @SerializedName("onOff")
    private boolean onOff;
    @SerializedName("leftDrcOnOff")
    private boolean leftDrcOnOff;
    @SerializedName("leftMfaOnOff")
    private boolean leftMfaOnOff;
    @SerializedName("leftGain")
    private int leftGain;
    @SerializedName("rightDrcOnOff")
    private boolean rightDrcOnOff;
    @SerializedName("rightMfaOnOff")
    private boolean rightMfaOnOff;
    @SerializedName("rightGain")
    private int rightGain;

    /**
     * The seven arguments run shared switch, left DRC, left MFA, left gain, right DRC, right MFA,
     * right gain. Gains are stored with no range check.
     */
    public LorvevelHaMixModeParameter(boolean onOff, boolean leftDrcOnOff, boolean leftMfaOnOff, int leftGain, boolean rightDrcOnOff, boolean rightMfaOnOff, int rightGain) {
        this.onOff = onOff;
        this.leftDrcOnOff = leftDrcOnOff;
        this.leftMfaOnOff = leftMfaOnOff;
        this.leftGain = leftGain;
        this.rightDrcOnOff = rightDrcOnOff;
        this.rightMfaOnOff = rightMfaOnOff;
        this.rightGain = rightGain;
    }

    public final boolean getOnOff() {
        return onOff;
    }

    public final boolean getLeftDrcOnOff() {
        return leftDrcOnOff;
    }

    public final boolean getLeftMfaOnOff() {
        return leftMfaOnOff;
    }

    public final int getLeftGain() {
        return leftGain;
    }

    public final boolean getRightDrcOnOff() {
        return rightDrcOnOff;
    }

    public final boolean getRightMfaOnOff() {
        return rightMfaOnOff;
    }

    public final int getRightGain() {
        return rightGain;
    }
}
