/*
 * Holds two beamforming flags: whether beamforming is on and whether its mode control is on. Both
 * are fixed at construction, read through getters, and mapped by Gson keys that match the field
 * names.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelBeamformingSetting {
    public LorvevelBeamformingSetting(boolean beamformingOnOff,boolean beamformingModeControlOnOff) {
        this.beamformingOnOff = beamformingOnOff;
        this.beamformingModeControlOnOff = beamformingModeControlOnOff;
    }

    /**
     * Beamforming status
     */
    @SerializedName("beamformingOnOff")
    private boolean beamformingOnOff;

    /**
     * Control mode on or off
     */
    @SerializedName("beamformingModeControlOnOff")
    private boolean beamformingModeControlOnOff;

    public final boolean getBeamformingOnOff() {
        return beamformingOnOff;
    }

    /**
     * This getter name starts with a lowercase b, unlike getBeamformingOnOff, so callers must use
     * this exact spelling.
     */
    public final boolean getbeamformingModeControlOnOff() {
        return beamformingModeControlOnOff;
    }

}
