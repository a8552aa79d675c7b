/*
 * Holds a howling detection enable switch and a suppression frame size, written under enable and
 * suppressionFrameSize and fixed at construction. The frame size is stored as any int, including
 * zero or a negative.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaHowlingDetectionSetting {

    @SerializedName("enable")
    private boolean enable;
    @SerializedName("suppressionFrameSize")
    private int suppressionFrameSize;

    public LorvevelHaHowlingDetectionSetting(boolean enable, int suppressionFrameSize) {
        this.enable = enable;
        this.suppressionFrameSize = suppressionFrameSize;
    }

    public final boolean getEnable() {
        return enable;
    }

    public final int getSuppressionFrameSize() {
        return suppressionFrameSize;
    }
}
