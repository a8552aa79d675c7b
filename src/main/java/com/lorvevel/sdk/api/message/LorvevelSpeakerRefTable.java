/*
 * An immutable pair of left and right speaker references whose @SerializedName keys fix the Gson
 * names. The constructor does not check its arguments, so either side may be null.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Hearing test speaker reference levels of the left and right speakers.
 */
public class LorvevelSpeakerRefTable {

    @SerializedName("leftSpeakerRef")
    private LorvevelHaTestSpeakerRef leftSpeakerRef;
    @SerializedName("rightSpeakerRef")
    private LorvevelHaTestSpeakerRef rightSpeakerRef;

    public LorvevelSpeakerRefTable(LorvevelHaTestSpeakerRef leftSpeakerRef, LorvevelHaTestSpeakerRef rightSpeakerRef) {
        this.leftSpeakerRef = leftSpeakerRef;
        this.rightSpeakerRef = rightSpeakerRef;
    }

    public final LorvevelHaTestSpeakerRef getLeftSpeakerRef() {
        return leftSpeakerRef;
    }

    public final LorvevelHaTestSpeakerRef getRightSpeakerRef() {
        return rightSpeakerRef;
    }
}
