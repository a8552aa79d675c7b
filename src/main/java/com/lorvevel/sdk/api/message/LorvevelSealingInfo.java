/*
 * Two sealing values, each 0 until set and stored without range checks. Its private serialization
 * hooks throw NotSerializableException, so Java serialization of this object always fails.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Sealing (leakage) values of the left and right buds, as the device reports them.
 */
public class LorvevelSealingInfo implements Serializable {

    private int leftSealing;
    private int rightSealing;

    public final int getLeftSealing() {
        return leftSealing;
    }
    public final void setLeftSealing(int leftSealing) {
        this.leftSealing = leftSealing;
    }

    public final int getRightSealing() {
        return rightSealing;
    }
    public final void setRightSealing(int rightSealing) {
        this.rightSealing = rightSealing;
    }

    /**
     * Java serialization calls these private hooks, so throwing here blocks both reading and
     * writing.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelSealingInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelSealingInfo");
    }
}
