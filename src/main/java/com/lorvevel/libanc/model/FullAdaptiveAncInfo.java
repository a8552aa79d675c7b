package com.lorvevel.libanc.model;

/**
 * Immutable full adaptive ANC settings. The shorter constructors set each omitted field to 0.
 */
public class FullAdaptiveAncInfo {
    private byte mMode;
    private byte mPowerSavingMode;
    private byte mActiveRate;
    private byte mPassiveRate;
    private byte mEngineeringMode;
    private byte mCoefUpdateTime;

    public FullAdaptiveAncInfo(byte mode, byte powerSavingMode, byte active, byte passive, byte engineeringMode, byte coefUpdateTime) {
        this.mMode = mode;
        this.mPowerSavingMode = powerSavingMode;
        this.mActiveRate = active;
        this.mPassiveRate = passive;
        this.mEngineeringMode = engineeringMode;
        this.mCoefUpdateTime = coefUpdateTime;
    }

    /**
     * The same as the full constructor, with engineering mode fixed at 0.
     */
    public FullAdaptiveAncInfo(byte mode, byte powerSavingMode, byte active, byte passive, byte coefUpdateTime) {
        // Engineering mode is not passed, initialized to 0.
        this.mMode = mode;
        this.mPowerSavingMode = powerSavingMode;
        this.mActiveRate = active;
        this.mPassiveRate = passive;
        this.mEngineeringMode = 0;
        this.mCoefUpdateTime = coefUpdateTime;
    }

    /**
     * For mode plus engineering mode only. The power saving, active and passive values are all 0.
     */
    public FullAdaptiveAncInfo(byte mode, byte engineeringMode, byte coefUpdateTime) {
        // Power saving mode is not passed, initialized to 0.
        // Active is not passed, initialized to 0.
        // Passive is not passed, initialized to 0.
        this.mMode = mode;
        this.mPowerSavingMode = 0;
        this.mActiveRate = 0;
        this.mPassiveRate = 0;
        this.mEngineeringMode = engineeringMode;
        this.mCoefUpdateTime = coefUpdateTime;
    }

    /**
     * The minimal form. Only mode and the coefficient update time are kept.
     */
    public FullAdaptiveAncInfo(byte mode, byte coefUpdateTime) {
        // Power saving mode is not passed, initialized to 0.
        // Active is not passed, initialized to 0.
        // Passive is not passed, initialized to 0.
        // Engineering mode is not passed, initialized to 0.
        this.mMode = mode;
        this.mPowerSavingMode = 0;
        this.mActiveRate = 0;
        this.mPassiveRate = 0;
        this.mEngineeringMode = 0;
        this.mCoefUpdateTime = coefUpdateTime;
    }

    /**
     * IIR UI: 0, FIR Coef1: 1, FIR Coef2: 2
     */
    final public byte getMode() {
        return mMode;
    }

    final public byte getPowerSavingMode() {
        return mPowerSavingMode;
    }

    final public byte getActiveRate() {
        return mActiveRate;
    }

    final public byte getPassiveRate() {
        return mPassiveRate;
    }

    /**
     * Returns the engineering mode byte passed to the constructor, or 0 when it was not passed.
     */
    final public byte getFreezeEngineeringMode() {
        return mEngineeringMode;
    }

    final public byte getCoefficientUpdateTime() {
        return mCoefUpdateTime;
    }
}
