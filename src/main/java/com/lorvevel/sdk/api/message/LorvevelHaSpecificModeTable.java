package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Plain data holder for one hearing-aid mode: per-side MFA, low cut and INR switches, plus shared
 * NR and beamforming settings. All fields are set once in the constructor and there are no
 * setters, so a changed mode needs a new instance.
 */
public class LorvevelHaSpecificModeTable {
    /**
     *  The mode index of the user selected mode
     */
    @SerializedName("index")
    private int index;

    /**
     *  The left MFA on off
     */
    @SerializedName("leftMFAOnOff")
    private boolean leftMFAOnOff;

    /**
     *  The right MFA on off
     */
    @SerializedName("rightMFAOnOff")
    private boolean rightMFAOnOff;

    /**
     *  The left low cut on off
     */
    @SerializedName("leftLowCutOnOff")
    private boolean leftLowCutOnOff;

    /**
     *  The right low cut on off
     */
    @SerializedName("rightLowCutOnOff")
    private boolean rightLowCutOnOff;

    /**
     *  The NR on off
     */
    @SerializedName("nrOnOff")
    private boolean nrOnOff;

    /**
     *  The NR level
     */
    @SerializedName("nrLevel")
    private int nrLevel;

    /**
     *  The Beam forming on off
     */
    @SerializedName("beamformingOnOff")
    private boolean beamformingOnOff;

    /**
     *  The left INR on off
     */
    @SerializedName("leftInrOnOff")
    private boolean leftInrOnOff;

    /**
     *  The right INR on off
     */
    @SerializedName("rightInrOnOff")
    private boolean rightInrOnOff;

    /**
     * Constructor
     * @param index The mode index of the user selected mode
     * @param leftMFAOnOff The left MFA on off
     * @param rightMFAOnOff The right MFA on off
     * @param leftLowCutOnOff The left low cut on off
     * @param rightLowCutOnOff The right low cut on off
     * @param nrOnOff The NR on off
     * @param nrLevel The NR level
     * @param beamformingOnOff The Beam forming on off
     * @param leftInrOnOff The left INR on off
     * @param rightInrOnOff The right INR on off
     */
    public LorvevelHaSpecificModeTable(int index, boolean leftMFAOnOff, boolean rightMFAOnOff, boolean leftLowCutOnOff, boolean rightLowCutOnOff, boolean nrOnOff, int nrLevel, boolean beamformingOnOff, boolean leftInrOnOff, boolean rightInrOnOff) {
        // Constructor stores each value as given, with no range check; nrLevel and index are kept
        // even if negative or out of any device range.
        this.index = index;
        this.leftMFAOnOff = leftMFAOnOff;
        this.rightMFAOnOff = rightMFAOnOff;
        this.leftLowCutOnOff = leftLowCutOnOff;
        this.rightLowCutOnOff = rightLowCutOnOff;
        this.nrOnOff = nrOnOff;
        this.nrLevel = nrLevel;
        this.beamformingOnOff = beamformingOnOff;
        this.leftInrOnOff = leftInrOnOff;
        this.rightInrOnOff = rightInrOnOff;
    }

    /**
     * Get mode index
     * @return mode index
     */
    public final int getModeIndex() {return this.index;}

    /**
     * Get left mfa on off status
     * @return left mfa on off status
     */
    public final boolean getLeftMFAOnOff() {return this.leftMFAOnOff;}

    /**
     * Get right mfa on off status
     * @return right mfa on off status
     */
    public final boolean getRightMFAOnOff() {return this.rightMFAOnOff;}

    /**
     * Get left low cut on off status
     * @return left low cut on off status
     */
    public final boolean getLeftLowCutOnOff() {return this.leftLowCutOnOff;}

    /**
     * Get right low cut on off status
     * @return right low cut on off status
     */
    public final boolean getRightLowCutOnOff() {return this.rightLowCutOnOff;}

    /**
     * Get NR on off status
     * @return NR on off status
     */
    public final boolean getNROnOff() {return this.nrOnOff;}

    /**
     * Get NR level
     * @return NR level
     */
    public final int getNRLevel() {return this.nrLevel;}

    /**
     * Get beam forming on off status
     * @return beam forming on off status
     */
    public final boolean getBeamformingOnOff() {return this.beamformingOnOff;}

    /**
     * Get left inr on off status
     * @return left inr on off status
     */
    public final boolean getLeftInrOnOff() {return this.leftInrOnOff;}

    /**
     * Get right inr on off status
     * @return right inr on off status
     */
    public final boolean getRightInrOnOff() {return this.rightInrOnOff;}
}
