/*
 * Mutable settings holder for one ANC user trigger: two file paths plus a status, a filter, and
 * left and right ANC data arrays, offsets and several per-side status ints. Every int field starts
 * at -1 and both arrays at null, so a getter returns those values until its setter runs. Setters
 * and getters read and write the fields directly with no checks. Although the class declares
 * Serializable, its private serialization hooks throw, so it cannot be written to or read from
 * Java object streams.
 */
package com.lorvevel.libanc.model;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AncUserTriggerSettings implements Serializable {
    /**
     * Leaves both paths null and every other field at its declared default of -1 or null.
     */
    public AncUserTriggerSettings() {
    }

    /**
     * Sets only the paths; status, filter, offsets and data keep their -1 and null defaults, and
     * null paths are stored as given.
     */
    public AncUserTriggerSettings(String inputPath, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
    }

    public final void setInputPath(String path) {
        mInputPath = path;
    }

    public final String getInputPath() {
        return mInputPath;
    }

    public final void setOutputPath(String path) {
        mOutputPath = path;
    }

    public final String getOutputPath() {
        return mOutputPath;
    }

    public final void setStatus(int value) {
        status = value;
    }

    public final int getStatus() {
        return status;
    }

    public final void setFilter(int value) {
        filter = value;
    }

    public final int getFilter() {
        return filter;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes the caller makes to
     * that array show through getLeftAncData.
     */
    public final void setLeftAncData(byte[] value) {
        leftAncData = value;
    }

    public final byte[] getLeftAncData() {
        return leftAncData;
    }

    /**
     * Same reference rule as the left side: the array is stored, not copied.
     */
    public final void setRightAncData(byte[] value) {
        rightAncData = value;
    }

    public final byte[] getRightAncData() {
        return rightAncData;
    }

    /**
     * No range check; negative values, including the -1 default, are stored unchanged.
     */
    public final void setLeftAncOffset(int value) {
        leftAncOffset = value;
    }

    public final int getLeftAncOffset() {
        return leftAncOffset;
    }

    public final void setRightAncOffset(int value) {
        rightAncOffset = value;
    }

    public final int getRightAncOffset() {
        return rightAncOffset;
    }

    public final void setLeftWearingStatus(int value) {
        leftWearingStatus = value;
    }

    public final int getLeftWearingStatus() {
        return leftWearingStatus;
    }

    public final void setRightWearingStatus(int value) {
        rightWearingStatus = value;
    }

    public final int getRightWearingStatus() {
        return rightWearingStatus;
    }

    public final void setLeftPzFirStatus(int value) {
        leftPzFirStatus = value;
    }

    public final int getLeftPzFirStatus() {
        return leftPzFirStatus;
    }

    public final void setRightPzFirStatus(int value) {
        rightPzFirStatus = value;
    }

    public final int getRightPzFirStatus() {
        return rightPzFirStatus;
    }

    public final void setLeftPzStatus(int value) {
        leftPzStatus = value;
    }

    public final int getLeftPzStatus() {
        return leftPzStatus;
    }

    public final void setRightPzStatus(int value) {
        rightPzStatus = value;
    }

    public final int getRightPzStatus() {
        return rightPzStatus;
    }

    public final void setLeftSzStatus(int value) {
        leftSzStatus = value;
    }

    public final int getLeftSzStatus() {
        return leftSzStatus;
    }

    public final void setRightSzStatus(int value) {
        rightSzStatus = value;
    }

    public final int getRightSzStatus() {
        return rightSzStatus;
    }

    public final void setLeftMobileStatus(int value) {
        leftMobileStatus = value;
    }

    public final int getLeftMobileStatus() {
        return leftMobileStatus;
    }

    public final void setRightMobileStatus(int value) {
        rightMobileStatus = value;
    }

    public final int getRightMobileStatus() {
        return rightMobileStatus;
    }

    public final void setLeftFFGainStatus(int value) {
        leftFFGainStatus = value;
    }

    public final int getLeftFFGainStatus() {
        return leftFFGainStatus;
    }

    public final void setRightFFGainStatus(int value) {
        rightFFGainStatus = value;
    }

    public final int getRightFFGainStatus() {
        return rightFFGainStatus;
    }

    private String mInputPath;
    private String mOutputPath;

    /**
     * -1 is the starting value of this and every int field below, and a getter keeps returning -1
     * until the matching setter stores another value.
     */
    private int status = -1;
    private int filter = -1;
    private int leftAncOffset = -1;
    private int rightAncOffset = -1;
    private byte[] leftAncData = null;
    private byte[] rightAncData = null;
    private int leftWearingStatus = -1;
    private int rightWearingStatus = -1;
    private int leftPzFirStatus = -1;
    private int rightPzFirStatus = -1;
    private int leftPzStatus = -1;
    private int rightPzStatus = -1;
    private int leftSzStatus = -1;
    private int rightSzStatus = -1;
    private int leftMobileStatus = -1;
    private int rightMobileStatus = -1;
    private int leftFFGainStatus = -1;
    private int rightFFGainStatus = -1;

    /**
     * Java serialization calls this private hook when reading an object; throwing here makes every
     * ObjectInputStream read of this class fail, even though it implements Serializable.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.libanc.model.AncUserTriggerSettings");
    }

    /**
     * The write-side hook likewise throws, so passing an instance to
     * ObjectOutputStream.writeObject raises NotSerializableException naming this class.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.libanc.model.AncUserTriggerSettings");
    }
}
