/*
 * Holds INR settings for each side: an on/off switch, a sensitivity and an intensity, under JSON
 * keys prefixed with left or right. All six values are fixed by the constructor and read through
 * getters. There are no setters, so any change means building a new instance.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaInrSetting {

    @SerializedName("leftInrOnOff")
    private boolean leftInrOnOff;
    @SerializedName("leftInrSensitivity")
    private int leftInrSensitivity;
    @SerializedName("leftInrIntensity")
    private int leftInrIntensity;
    @SerializedName("rightInrOnOff")
    private boolean rightInrOnOff;
    @SerializedName("rightInrSensitivity")
    private int rightInrSensitivity;
    @SerializedName("rightInrIntensity")
    private int rightInrIntensity;

    /**
     * Arguments run left switch, left sensitivity, left intensity, then the same three for the
     * right. Sensitivity and intensity are both int, so swapping them still compiles; match the
     * order exactly.
     */
    public LorvevelHaInrSetting(boolean leftInrOnOff, int leftInrSensitivity, int leftInrIntensity, boolean rightInrOnOff, int rightInrSensitivity, int rightInrIntensity) {
        this.leftInrOnOff = leftInrOnOff;
        this.leftInrSensitivity = leftInrSensitivity;
        this.leftInrIntensity = leftInrIntensity;
        this.rightInrOnOff = rightInrOnOff;
        this.rightInrSensitivity = rightInrSensitivity;
        this.rightInrIntensity = rightInrIntensity;
    }

    public final boolean getLeftInrOnOff() {
        return leftInrOnOff;
    }

    public final int getLeftInrSensitivity() {
        return leftInrSensitivity;
    }

    public final int getLeftInrIntensity() {
        return leftInrIntensity;
    }

    public final boolean getRightInrOnOff() {
        return rightInrOnOff;
    }

    public final int getRightInrSensitivity() {
        return rightInrSensitivity;
    }

    public final int getRightInrIntensity() {
        return rightInrIntensity;
    }
}
