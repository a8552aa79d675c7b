/*
 * Mutable noise reduction setting: an on/off flag, a mode code and a level from 0 to 7, defaulting
 * to on, ambient mode and level 4. Setters do no range or mode checks.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * Noise reduction settings
 */
public class NoiseReductionEffect implements Cloneable {
    /**
     * Noise reduction mode
     */
    public static final byte NR_MODE_AMBIENT = 0;
    /**
     * The mode codes are bytes while mMode is an int, so they widen on assignment.
     */
    public static final byte NR_MODE_NEURAL_NETWORK = 2;
    public static final byte NR_MODE_AMBIENT_HIGH_LATENCY = 3;


    /**
     * On/Off state
     */
    public boolean mOn;
    /**
     * @see #NR_MODE_AMBIENT
     */
    public int mMode;

    /**
     * On/Off state default value
     */
    public static final boolean DEFAULT_ON_OFF_STATE = true;

    /**
     * Noise Reduction level range
     */
    public static final int MIN_LEVEL = 0;
    /**
     * Noise Reduction level range
     */
    public static final int MAX_LEVEL = 7;
    /**
     * The default level of noise reduction
     */
    public static final int DEFAULT_LEVEL = 4;

    /**
     * Noise reduction level
     */
    public int mLevel;

    /**
     * Applies the defaults the constants describe. The fields have no initializers, so this
     * constructor is the only place they get these values.
     */
    public NoiseReductionEffect() {
        mOn = DEFAULT_ON_OFF_STATE;
        mMode = NoiseReductionEffect.NR_MODE_AMBIENT;
        mLevel = DEFAULT_LEVEL;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough because every field is a primitive. Null comes back only if
            // super.clone throws, which Cloneable prevents.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isOn() {
        return mOn;
    }

    public void setLevel(int mLevel) {
        this.mLevel = mLevel;
    }

    /**
     * Accepts any int, not just the NR_MODE_ codes.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setOn(boolean mOn) {
        this.mOn = mOn;
    }
}
