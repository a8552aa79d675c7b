/*
 * Mutable own voice reduction setting: an on/off flag that is on by default, and a level with a
 * documented range of 0 to 7 and a default of 1. Setters store values without checking them.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * Own voice reduction settings
 */
public class OwnVoiceReduction implements Cloneable {

    /**
     * On/Off state default value
     */
    public static final boolean DEFAULT_ON_OFF_STATE = true;
    /**
     * On/Off state
     */
    public boolean mOn = DEFAULT_ON_OFF_STATE;

    /**
     * Own voice reduction level min value
     */
    public static final int MIN_LEVEL = 0;
    /**
     * Own voice reduction level max value
     */
    public static final int MAX_LEVEL = 7;
    /**
     * The default level of own voice reduction
     */
    public static final int DEFAULT_LEVEL = 1;
    public int mLevel = DEFAULT_LEVEL;

    @Override
    public Object clone() {
        try {
            // The fields are primitives, so the shallow clone is independent. Null is returned
            // only if super.clone throws.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLevel() {
        return mLevel;
    }

    public boolean isOn() {
        return mOn;
    }

    /**
     * Does no clamping to MIN_LEVEL..MAX_LEVEL.
     */
    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }


    public void setOn(boolean on) {
        mOn = on;
    }
}
