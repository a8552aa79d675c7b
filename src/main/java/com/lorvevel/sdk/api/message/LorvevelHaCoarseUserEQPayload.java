/*
 * Holds an overall int and an array of EQ bands, both changeable through setters. Neither field
 * has @SerializedName, so Gson keys them by field name unless a naming policy says otherwise. The
 * band array is kept by reference.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelHaCoarseUserEQPayload {

    private int overall;
    private LorvevelHaEQBand[] bands;

    public LorvevelHaCoarseUserEQPayload(int overall, LorvevelHaEQBand[] bands) {
        this.overall = overall;
        this.bands = bands;
    }

    public final LorvevelHaEQBand[] getBands() {
        return bands;
    }

    public final void setBands(LorvevelHaEQBand[] bands) {
        this.bands = bands;
    }

    public final int getOverall() {
        return overall;
    }

    public final void setOverall(int overall) {
        this.overall = overall;
    }
}
