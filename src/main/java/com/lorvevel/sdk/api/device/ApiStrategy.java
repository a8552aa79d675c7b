/*
 * Holds five integer tuning values for scanning, connecting, retrying and going offline. Each
 * value has a plain setter and getter with no range checks, so any int, including negative ones,
 * is stored as given. The @SerializedName keys let Gson map the fields to JSON. Java serialization
 * is blocked: readObject and writeObject both throw NotSerializableException, even though the
 * class implements Serializable.
 */
package com.lorvevel.sdk.api.device;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ApiStrategy implements Serializable {
    @SerializedName("nextScanWindow")
    private int nextScanWindow;
    @SerializedName("connectTimeout")
    private int connectTimeout;
    @SerializedName("nextScanInterval")
    private int nextScanInterval;


    @SerializedName("maxRetryOnFail")
    private int maxRetryOnFail;
    @SerializedName("offlineTimeout")
    private int offlineTimeout;

    public final void setNextScanWindow(int nextScanWindow) {
        this.nextScanWindow = nextScanWindow;
    }
    public final void setNextScanInterval(int nextScanInterval) {
        this.nextScanInterval = nextScanInterval;
    }
    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    public final void setMaxRetryOnFail(int maxRetryOnFail) {
        this.maxRetryOnFail = maxRetryOnFail;
    }
    public final void setOfflineTimeout(int offlineTimeout) {
        this.offlineTimeout = offlineTimeout;
    }


    public final void reset() {

    }

    public final int getNextScanWindow() {
        return nextScanWindow;
    }
    public final int getNextScanInterval() {
        return nextScanInterval;
    }
    public final int getConnectTimeout() {
        return connectTimeout;
    }
    public final int getMaxRetryOnFail() {
        return maxRetryOnFail;
    }
    public final int getOfflineTimeout() {
        return offlineTimeout;
    }


    /**
     * Replaces default deserialization and throws before reading anything, so an ObjectInputStream
     * can never rebuild this class. The exception message names the class.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.device.ApiStrategy");
    }
    /**
     * Always throws, so an LorvevelDevice holding one cannot be Java-serialized either way.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.device.ApiStrategy");
    }






}
