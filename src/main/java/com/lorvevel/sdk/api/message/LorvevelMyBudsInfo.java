/*
 * Mutable holder for a target channel and a behavior value, filled through setters and carried
 * inside the find-me message. Gson maps both fields by their serialized names, while Java
 * serialization is refused.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * LorvevelMyBudsInfo
 */
public class LorvevelMyBudsInfo implements Serializable {

    /**
     *  The target device media channel
     */
    @SerializedName("targetDeviceChannel")
    private int targetDeviceChannel;
    /**
     * No constructor sets either field, so both read 0 until their setters are called.
     */
    public final int getTargetDeviceChannel() {
        return this.targetDeviceChannel;
    }
    public final void setTargetDeviceChannel(int targetDeviceChannel) {
        this.targetDeviceChannel = targetDeviceChannel;
    }

    /**
     *  The play the sound or stop the sound
     */
    @SerializedName("behavior")
    private int behavior;
    public final int getBehavior() {
        return this.behavior;
    }
    public final void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    /**
     * Both stream hooks throw, so serializing or deserializing this object with Java streams fails
     * with NotSerializableException.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelMyBudsInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelMyBudsInfo");
    }
}
