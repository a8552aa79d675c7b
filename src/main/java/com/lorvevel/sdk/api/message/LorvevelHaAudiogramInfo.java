/*
 * Pairs left and right audiogram point arrays with optional left and right Fog int arrays. One
 * constructor takes only the audiograms; the other sets all four arrays. Every array is stored and
 * returned by reference, without copying.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaAudiogramInfo {

    @SerializedName("leftFog")
    private int[] leftFog;
    @SerializedName("rightFog")
    private int[] rightFog;
    @SerializedName("leftAudiogram")
    private LorvevelAudiogramPoint[] leftAudiogram;
    @SerializedName("rightAudiogram")
    private LorvevelAudiogramPoint[] rightAudiogram;

    /**
     * The Fog arrays stay null here, so getLeftFog and getRightFog return null for instances built
     * this way, and callers must check for it.
     */
    public LorvevelHaAudiogramInfo(LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram) {
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
    }

    public LorvevelHaAudiogramInfo(int[] leftFog, int[] rightFog,
                                 LorvevelAudiogramPoint[] leftAudiogram, LorvevelAudiogramPoint[] rightAudiogram) {
        this.leftFog = leftFog;
        this.rightFog = rightFog;
        this.leftAudiogram = leftAudiogram;
        this.rightAudiogram = rightAudiogram;
    }

    public final int[] getLeftFog() {
        return leftFog;
    }

    public final int[] getRightFog() {
        return rightFog;
    }

    public final LorvevelAudiogramPoint[] getLeftAudiogram() {
        return leftAudiogram;
    }

    public final LorvevelAudiogramPoint[] getRightAudiogram() {
        return rightAudiogram;
    }
}
