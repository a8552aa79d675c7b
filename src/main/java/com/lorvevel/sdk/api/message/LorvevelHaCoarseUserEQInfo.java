/*
 * Wraps a coarse user EQ setting for transfer under the key coarseUserEQ. The only constructor
 * sets userEQ to null, so instances built here carry no value under the userEQ key.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaCoarseUserEQInfo {

    @SerializedName("coarseUserEQ")
    private LorvevelHaCoarseUserEQSetting coarseUserEQ;
    @SerializedName("userEQ")
    private LorvevelHaUserEQSetting userEQ;

    public LorvevelHaCoarseUserEQInfo(LorvevelHaCoarseUserEQSetting coarseUserEQ) {
        this.coarseUserEQ = coarseUserEQ;
        this.userEQ = null;
    }

    public final LorvevelHaCoarseUserEQSetting getCoarseUserEQ() {
        return coarseUserEQ;
    }
}
