/*
 * Holds the inputs and results of a user-triggered ANC operation: input and output path strings, a
 * status, a filter code, per-side offsets and per-side ANC byte arrays. Every setter stores its
 * argument unchanged. Numeric fields start at -1 and arrays start null. Java serialization is
 * refused both ways.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelAncUserTriggerSettings implements Serializable {

    public LorvevelAncUserTriggerSettings() {
    }

    /**
     * Sets only the two paths. Every int field keeps its -1 start value and both arrays stay null.
     */
    public LorvevelAncUserTriggerSettings(String in, String out) {
        mInputPath = in;
        mOutputPath = out;
    }

    private String mInputPath;
    private String mOutputPath;
    /**
     * Each int here starts at -1 instead of Java's default 0, so a new object returns -1 from
     * every int getter until the matching setter is called.
     */
    private int status = -1;
    private int filter = -1;
    private int leftAncOffset = -1;
    private int rightAncOffset = -1;
    private byte[] leftAncData = null;
    private byte[] rightAncData = null;
    private int leftWearingStatus = -1;
    private int rightWearingStatus = -1;

    public final void setInputPath(String data) {
        mInputPath = data;
    }

    public final String getInputPath() {
        return mInputPath;
    }

    public final void setOutputPath(String data) {
        mOutputPath = data;
    }

    public final String getOutputPath() {
        return mOutputPath;
    }

    public final void setStatus(int s) {
        status = s;
    }

    public final int getStatus() {
        return status;
    }

    public final void setFilter(int f) {
        filter = f;
    }

    public final int getFilter() {
        return filter;
    }

    /**
     * Stores the array reference itself, so changes the caller makes afterwards are visible
     * through getLeftAncData. The same holds for the right-side array.
     */
    public final void setLeftAncData(byte[] data) {
        leftAncData = data;
    }

    public final byte[] getLeftAncData() {
        return leftAncData;
    }

    public final void setRightAncData(byte[] data) {
        rightAncData = data;
    }

    public final byte[] getRightAncData() {
        return rightAncData;
    }

    public final void setLeftAncOffset(int data) {
        leftAncOffset = data;
    }

    public final int getLeftAncOffset() {
        return leftAncOffset;
    }

    public final void setRightAncOffset(int data) {
        rightAncOffset = data;
    }

    public final int getRightAncOffset() {
        return rightAncOffset;
    }


    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings");
    }

}
