/*
 * Holds separate left and right AFC on/off switches, set once in the constructor and written under
 * leftAfcOnOff and rightAfcOnOff. There are no setters, so changing a side means building a new
 * instance.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

public class LorvevelHaAfcSetting {

    @SerializedName("leftAfcOnOff")
    private boolean leftAfcOnOff;
    @SerializedName("rightAfcOnOff")
    private boolean rightAfcOnOff;

    public LorvevelHaAfcSetting(boolean leftAfcOnOff, boolean rightAfcOnOff) {
        this.leftAfcOnOff = leftAfcOnOff;
        this.rightAfcOnOff = rightAfcOnOff;
    }

    public final boolean getLeftAfcOnOff() {
        return leftAfcOnOff;
    }

    public final boolean getRightAfcOnOff() {
        return rightAfcOnOff;
    }
}
