/*
 * Lists the Anc modes with a numeric value for each and a description equal to the constant's
 * name.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelAncMode {
    /**
     * Values run 0 to 9 but skip 3, so from PASSTHROUGH on a value differs from the ordinal
     * (PASSTHROUGH is ordinal 3, value 4).
     */
    HYBRID (0, "HYBRID"),
    FF (1, "FF"),
    FB (2, "FB"),
    PASSTHROUGH (4, "PASSTHROUGH"),
    FULL_ADAPTIVE (5, "FULL_ADAPTIVE"),
    HYBRID_PASSTHROUGH (6, "HYBRID_PASSTHROUGH"),
    PASSTHROUGH_FB (7, "PASSTHROUGH_FB"),
    ADAPTIVE_PASSTHROUGH (8, "ADAPTIVE_PASSTHROUGH"),
    VIVID_PASSTHROUGH (9, "VIVID_PASSTHROUGH");

    private int mValue;
    private String mDescription;

    LorvevelAncMode(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
