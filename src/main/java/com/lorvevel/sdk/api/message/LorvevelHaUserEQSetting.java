package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Left and right user EQ, each an on/off switch plus a band payload. Only the switches can be
 * changed after construction.
 */
public class LorvevelHaUserEQSetting {
    /**
     *  The overall left user EQ on off status
     */
    @SerializedName("leftOnOff")
    private boolean leftOnOff;

    /**
     *  The left user EQ band
     */
    @SerializedName("leftBand")
    private LorvevelHaUserEQPayload leftBand;

    /**
     *  The overall right user EQ on off status
     */
    @SerializedName("rightOnOff")
    private boolean rightOnOff;

    /**
     *  The right user EQ band
     */
    @SerializedName("rightBand")
    private LorvevelHaUserEQPayload rightBand;

    /**
     * Constructor
     * @param leftOnOff The left on off status
     * @param leftBand The left user EQ band
     * @param rightOnOff The right on off status
     * @param rightBand The right user EQ band
     */
    public LorvevelHaUserEQSetting(boolean leftOnOff, LorvevelHaUserEQPayload leftBand, boolean rightOnOff, LorvevelHaUserEQPayload rightBand) {
        // Band payloads are stored by reference and may be null; nothing here checks them.
        this.leftOnOff = leftOnOff;
        this.leftBand = leftBand;
        this.rightOnOff = rightOnOff;
        this.rightBand = rightBand;
    }

    /**
     * Get left user EQ on off status
     * @return left user EQ on off status
     */
    public final boolean getLeftOnOff() {
        return this.leftOnOff;
    }

    /**
     * Set left user EQ on off status
     * @param leftOnOffFlag left user EQ on off status
     */
    public final void setLeftOnOff(boolean leftOnOffFlag) {
        this.leftOnOff = leftOnOffFlag;
    }

    /**
     * Get left user EQ band
     * @return left user EQ band
     */
    public final LorvevelHaUserEQPayload getLeftBand() {
        // Returns the stored payload object, so edits to its band map affect this setting.
        return this.leftBand;
    }

    /**
     * Get right user EQ on off status
     * @return right user EQ on off status
     */
    public final boolean getRightOnOff() {
        return this.rightOnOff;
    }

    /**
     * Set right user EQ on off status
     * @param rightOnOffFlag right user EQ on off status
     */
    public final void setRightOnOff(boolean rightOnOffFlag) {
        this.rightOnOff = rightOnOffFlag;
    }

    /**
     * Get right user EQ band
     * @return right user EQ band
     */
    public final LorvevelHaUserEQPayload getRightBand() {
        return this.rightBand;
    }
}
