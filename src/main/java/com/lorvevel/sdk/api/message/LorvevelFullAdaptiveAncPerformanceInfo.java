/*
 * Holds one set of full adaptive ANC performance readings for the left and right sides, plus a TWS
 * status flag. The arrays are passed in once through the constructor and read back through
 * getters. Nothing is copied: each getter returns the same array the caller passed, so a change
 * made through one reference shows through every other. Java object-stream serialization is
 * blocked, even though the type is declared Serializable.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelFullAdaptiveAncPerformanceInfo implements Serializable {

    private boolean mIsTwsStatus;
    private double[] mLeftFreq, mLeftPerformance, mLeftFFPerformance;
    private double[] mRightFreq, mRightPerformance, mRightFFPerformance;

    /**
     * No length or null checks are made. Matching a frequency entry to its performance entries by
     * index therefore relies on the caller supplying arrays of equal length.
     */
    public LorvevelFullAdaptiveAncPerformanceInfo(boolean isTwsStatus,
                                                double[] leftFreq, double[] leftPerformance, double[] leftFFPerformance,
                                                double[] rightFreq, double[] rightPerformance, double[] rightFFPerformance) {
        mIsTwsStatus = isTwsStatus;
        mLeftFreq = leftFreq;
        mLeftPerformance = leftPerformance;
        mLeftFFPerformance = leftFFPerformance;
        mRightFreq = rightFreq;
        mRightPerformance = rightPerformance;
        mRightFFPerformance = rightFFPerformance;
    }

    public final boolean getTwsStatus() {
        return mIsTwsStatus;
    }

    public final double[] getLeftFreq() {
        return mLeftFreq;
    }

    public final double[] getLeftPerformance() {
        return mLeftPerformance;
    }

    public final double[] getLeftFFPerformance() {
        return mLeftFFPerformance;
    }

    public final double[] getRightFreq() {
        return mRightFreq;
    }

    public final double[] getRightPerformance() {
        return mRightPerformance;
    }

    public final double[] getRightFFPerformance() {
        return mRightFFPerformance;
    }

    /**
     * Both hooks throw NotSerializableException, so reading or writing an instance through
     * ObjectInputStream or ObjectOutputStream fails instead of producing or consuming bytes.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo");
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo");
    }
}
