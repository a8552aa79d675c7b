/*
 * Immutable pair of a double speed and a byte level index, read through final getters.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wind speed (in the unit the device reports, divided by 100) and its estimated level index.
 */
public class LorvevelWindInfo implements Serializable {

    private double speed;
    /**
     * A signed Java byte, so an index above 127 reads back negative unless masked with 0xFF.
     */
    private byte estimatedIndex;

    public LorvevelWindInfo(double speed, byte estimatedIndex) {
        this.speed = speed;
        this.estimatedIndex = estimatedIndex;
    }

    public final double getSpeed() {
        return speed;
    }
    public final byte getEstimatedIndex() {
        return estimatedIndex;
    }

    /**
     * Both serialization hooks always throw NotSerializableException, so even though the class
     * implements Serializable, writing it to an ObjectOutputStream or reading it back fails.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }
}
