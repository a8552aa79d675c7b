/*
 * Holds a left and right index pair that is set by the single constructor and then exposed only
 * through getters, so the values do not change after construction. Java serialization is refused
 * both ways.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LorvevelAdaptiveEqInfo implements Serializable {
    /**
     * The constructor body always overwrites these zero initializers, because field initializers
     * run first.
     */
    private int mLeftIndex = 0;
    private int mRightIndex = 0;

    public LorvevelAdaptiveEqInfo(int left, int right) {
        mLeftIndex = left;
        mRightIndex = right;
    }

    public final int getLeftIndex() {
        return mLeftIndex;
    }
    public final int getRightIndex() {
        return mRightIndex;
    }


    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo");
    }

}
