/*
 * Bundles left and right audiogram point arrays, a left and a right index, and a full user EQ
 * setting, each under a JSON key equal to its field name. All are fixed at construction and read
 * through getters. The arrays and the EQ object are kept by reference, so changes made through the
 * caller's references show here too.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaCompensationInfo {

    @SerializedName("leftAudiogram")
    private LorvevelAudiogramPoint[] leftAudiogram;
    @SerializedName("rightAudiogram")
    private LorvevelAudiogramPoint[] rightAudiogram;
    @SerializedName("leftIndex")
    private int leftIndex;
    @SerializedName("rightIndex")
    private int rightIndex;
    @SerializedName("userEQ")
    private LorvevelHaUserEQSetting userEQ;

    /**
     * The indexes are stored as given, with no range check, and are not compared against the array
     * lengths.
     */
    public LorvevelHaCompensationInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram,
                                    int leftIndex, int rightIndex, LorvevelHaUserEQSetting userEQ) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        this.userEQ = userEQ;
    }

    public final LorvevelAudiogramPoint[] getLeftAudiogram() {
        return leftAudiogram;
    }

    public final LorvevelAudiogramPoint[] getRightAudiogram() {
        return rightAudiogram;
    }

    public final int getLeftIndex() {
        return leftIndex;
    }

    public final int getRightIndex() {
        return rightIndex;
    }

    public final LorvevelHaUserEQSetting getUserEQ() {
        return userEQ;
    }
}
