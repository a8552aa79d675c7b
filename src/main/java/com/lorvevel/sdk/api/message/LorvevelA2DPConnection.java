package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Pairs a connected flag with the device it refers to. Both start unset, as false and null.
 */
public class LorvevelA2DPConnection implements Serializable {
    public final boolean isConnected() {
        return connected;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    @SerializedName("connected")
    private boolean connected;

    public final LorvevelDevice getLorvevelDevice() {
        return LorvevelDevice;
    }

    public final void setLorvevelDevice(LorvevelDevice lorvevelDevice) {
        LorvevelDevice = lorvevelDevice;
    }

    /**
     * The Gson key is "status" even though the value is a device. The field shares its type's
     * name, so inside this class "LorvevelDevice" in an expression means the field.
     */
    @SerializedName("status")
    private LorvevelDevice LorvevelDevice;

    /**
     * Always throws, blocking Java serialization of this type.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelA2DPConnection");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelA2DPConnection");
    }

}
