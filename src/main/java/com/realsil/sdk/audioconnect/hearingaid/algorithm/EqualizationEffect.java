/*
 * Mutable holder for one equalizer setting: integer UI levels for volume, balance and each
 * channel, plus the dB bounds and center frequencies those levels relate to. Callers fill it
 * through the constructor, the setters or the public fields. clone gives a copy with separate
 * arrays, so editing the copy leaves the original unchanged.
 */
package com.realsil.sdk.audioconnect.hearingaid.algorithm;

public class EqualizationEffect implements Cloneable {
    /**
     * Environment volume gain lower bound (dB)
     */
    public double volumeGainLbDb;
    /**
     * Environment volume gain upper bound (dB)
     */
    public double volumeGainUbDb;
    /**
     * Balance gain lower bound (dB)
     */
    public double balanceGainLbDb;
    /**
     * The gain lower bound (dB) of each equalization audio effect channel
     */
    public double[] eqChGainLbDb;
    /**
     * The gain upper bound (dB) of each equalization audio effect channel
     */
    public double[] eqChGainUbDb;
    /**
     * The central frequency point of each equalization audio effect channel (Hz)
     */
    public double[] eqChCenterFreqHz;
    /**
     * Overall volume level
     */
    public int volume;
    /**
     * Overall balance level
     */
    public int balance;
    /**
     * The gain level of each equalization audio channel
     */
    public int[] eqChGainLevel;


    /**
     * Stores the four arrays by reference, so later changes the caller makes to them show up in
     * this object. No length or range checks are made.
     */
    public EqualizationEffect(int volume, int balance, double volumeGainUbDb, double volumeGainLbDb,
                              double balanceGainLbDb,
                              int[] eqChGainLevel, double[] eqChCenterFreqHz,
                              double[] eqChGainUbDb, double[] eqChGainLbDb) {
        this.volume = volume;
        this.balance = balance;
        this.volumeGainUbDb = volumeGainUbDb;
        this.volumeGainLbDb = volumeGainLbDb;
        this.balanceGainLbDb = balanceGainLbDb;
        this.eqChGainLevel = eqChGainLevel;
        this.eqChCenterFreqHz = eqChCenterFreqHz;
        this.eqChGainUbDb = eqChGainUbDb;
        this.eqChGainLbDb = eqChGainLbDb;
    }


    /**
     * Leaves every number at zero and every array null until something sets them.
     */
    public EqualizationEffect() {

    }

    @Override
    public Object clone() {
        try {
            // super.clone copies the scalar fields and the array references. The following lines
            // replace each non-null array with its own copy, so the two objects share no array.
            // Null arrays stay null.
            EqualizationEffect copy = (EqualizationEffect) super.clone();
            if (eqChGainLbDb != null) copy.eqChGainLbDb = eqChGainLbDb.clone();
            if (eqChGainUbDb != null) copy.eqChGainUbDb = eqChGainUbDb.clone();
            if (eqChCenterFreqHz != null) copy.eqChCenterFreqHz = eqChCenterFreqHz.clone();
            if (eqChGainLevel != null) copy.eqChGainLevel = eqChGainLevel.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable. If it did, the method
            // would return null.
            e.printStackTrace();
        }
        return null;
    }


    public int getVolume() {
        return volume;
    }

    public int getBalance() {
        return balance;
    }

    public double getVolumeGainUbDb() {
        return volumeGainUbDb;
    }

    public double getVolumeGainLbDb() {
        return volumeGainLbDb;
    }

    public double getBalanceGainLbDb() {
        return balanceGainLbDb;
    }

    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    public double[] getEqChCenterFreqHz() {
        return eqChCenterFreqHz;
    }

    public double[] getEqChGainUbDb() {
        return eqChGainUbDb;
    }

    public double[] getEqChGainLbDb() {
        return eqChGainLbDb;
    }

    /**
     * Returns the live per-channel level array. Use clone to get an independent copy.
     */
    public int[] getEqChGainLevel() {
        return eqChGainLevel;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setVolumeGainUbDb(double volumeGainUbDb) {
        this.volumeGainUbDb = volumeGainUbDb;
    }

    public void setVolumeGainLbDb(double volumeGainLbDb) {
        this.volumeGainLbDb = volumeGainLbDb;
    }

    public void setBalanceGainLbDb(double balanceGainLbDb) {
        this.balanceGainLbDb = balanceGainLbDb;
    }

    /**
     * Keeps the passed array by reference without checking it.
     */
    public void setEqChCenterFreqHz(double[] eqChCenterFreqHz) {
        this.eqChCenterFreqHz = eqChCenterFreqHz;
    }

    public void setEqChGainUbDb(double[] eqChGainUbDb) {
        this.eqChGainUbDb = eqChGainUbDb;
    }

    public void setEqChGainLbDb(double[] eqChGainLbDb) {
        this.eqChGainLbDb = eqChGainLbDb;
    }

    public void setEqChGainLevel(int[] eqChGainLevel) {
        this.eqChGainLevel = eqChGainLevel;
    }
}
