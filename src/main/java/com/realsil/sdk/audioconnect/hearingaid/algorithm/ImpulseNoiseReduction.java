/*
 * Mutable settings for impulse noise reduction: an on/off flag plus intensity and sensitivity
 * levels, each with documented bounds of 0 to 4 and a default of 3. Setters store values exactly
 * as given, so range limits are left to callers.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

/**
 * Impulse noise reduction settings
 */
public class ImpulseNoiseReduction implements Cloneable {

    /**
     * On/Off state default value
     */
    public static final boolean DEFAULT_ON_OFF_STATE = true;

    /***
     * On/Off state
     */
    public boolean mOn = DEFAULT_ON_OFF_STATE;

    //********************************impulse noise reduction properties**********************************************//

    /**
     * Impulse reduction intensity level min value
     */
    public static final int MIN_INTENSITY_LEVEL = 0;
    /**
     * Impulse reduction intensity level max value
     */
    public static final int MAX_INTENSITY_LEVEL = 4;
    /**
     * The default intensity level of impulse noise reduction, 0..4
     */
    public static final int DEFAULT_INTENSITY_LEVEL = 3;


    /**
     * Impulse reduction sensitivity level min value
     */
    public static final int MIN_SENSITIVITY_LEVEL = 0;
    /**
     * Impulse reduction sensitivity level max value
     */
    public static final int MAX_SENSITIVITY_LEVEL = 4;
    /**
     * The default sensitivity level of impulse noise reduction, 0..4
     */
    public static final int DEFAULT_SENSITIVITY_LEVEL = 3;


    /**
     * Both levels start at 3. Like mOn, they are public fields that callers can change without the
     * setters.
     */
    public int mSensitivity = DEFAULT_SENSITIVITY_LEVEL;
    public int mIntensity = DEFAULT_INTENSITY_LEVEL;

    @Override
    public Object clone() {
        try {
            // All fields are primitives, so the shallow copy from super.clone is fully
            // independent. Null is returned only if that call throws, which implementing Cloneable
            // rules out.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getIntensity() {
        return mIntensity;
    }

    public int getSensitivity() {
        return mSensitivity;
    }


    public boolean isOn() {
        return mOn;
    }

    /**
     * Stores any int, including values outside MIN_INTENSITY_LEVEL to MAX_INTENSITY_LEVEL.
     */
    public void setIntensity(int intensity) {
        mIntensity = intensity;
    }

    public void setOn(boolean on) {
        mOn = on;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }
}
