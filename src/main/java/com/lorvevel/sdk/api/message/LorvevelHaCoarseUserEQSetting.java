/*
 * Holds left and right coarse user EQ settings, each made of an on/off switch and a payload of
 * bands. The switches can be changed through setters, but the payloads can only be read. Edits to
 * a side's bands go through the returned payload object, which is the same object held here.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaCoarseUserEQSetting {

    @SerializedName("leftOnOff")
    private boolean leftOnOff;
    @SerializedName("leftBand")
    private LorvevelHaCoarseUserEQPayload leftBand;
    @SerializedName("rightOnOff")
    private boolean rightOnOff;
    @SerializedName("rightBand")
    private LorvevelHaCoarseUserEQPayload rightBand;

    /**
     * Neither payload is checked for null, so getLeftBand or getRightBand may return null if one
     * was passed in.
     */
    public LorvevelHaCoarseUserEQSetting(boolean leftOnOff, LorvevelHaCoarseUserEQPayload leftBand,
                                       boolean rightOnOff, LorvevelHaCoarseUserEQPayload rightBand) {
        this.leftOnOff = leftOnOff;
        this.leftBand = leftBand;
        this.rightOnOff = rightOnOff;
        this.rightBand = rightBand;
    }

    public final boolean getLeftOnOff() {
        return leftOnOff;
    }

    public final void setLeftOnOff(boolean leftOnOff) {
        this.leftOnOff = leftOnOff;
    }

    public final LorvevelHaCoarseUserEQPayload getLeftBand() {
        return leftBand;
    }

    public final boolean getRightOnOff() {
        return rightOnOff;
    }

    public final void setRightOnOff(boolean rightOnOff) {
        this.rightOnOff = rightOnOff;
    }

    public final LorvevelHaCoarseUserEQPayload getRightBand() {
        return rightBand;
    }

}
