/*
 * Carries four AEA values: an on/off switch, an NR on/off switch, an NR level and a detection
 * period. Each is written under a JSON key equal to its field name, fixed at construction and read
 * back through getters, with no setters.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaAEASetting {

    @SerializedName("aeaOnOff")
    private boolean aeaOnOff;
    @SerializedName("aeaNrOnOff")
    private boolean aeaNrOnOff;
    @SerializedName("aeaNrLevel")
    private int aeaNrLevel;
    @SerializedName("aeaDetectionPeriod")
    private int aeaDetectionPeriod;


    /**
     * The level and period are not range checked; any int, including zero or a negative, is stored
     * as given.
     */
    public LorvevelHaAEASetting(boolean aeaOnOff, boolean aeaNrOnOff, int aeaNrLevel, int aeaDetectionPeriod) {
        this.aeaOnOff = aeaOnOff;
        this.aeaNrOnOff = aeaNrOnOff;
        this.aeaNrLevel = aeaNrLevel;
        this.aeaDetectionPeriod = aeaDetectionPeriod;
    }

    public final boolean getAeaOnOff() {
        return aeaOnOff;
    }

    public final boolean getAeaNrOnOff() {
        return aeaNrOnOff;
    }

    public final int getAeaNrLevel() {
        return aeaNrLevel;
    }

    public final int getAeaDetectionPeriod() {
        return aeaDetectionPeriod;
    }
}
