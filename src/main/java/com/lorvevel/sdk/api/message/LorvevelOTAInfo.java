/*
 * Mutable holder for a single FOTA status, read and written through its getter and setter and
 * wrapped by the OTA info message. Both stream hooks refuse Java serialization.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * LorvevelOTAInfo
 */
public class LorvevelOTAInfo implements Serializable {

    /**
     *  The fota status
     */
    @SerializedName("fotaStatus")
    private  FotaStatus fotaStatus;
    /**
     * Returns null until the setter has been called, because no constructor assigns the status.
     */
    public final  FotaStatus getFotaStatus() {
        return this.fotaStatus;
    }
    public final void setFotaStatus(FotaStatus status) {
        this.fotaStatus = status;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelOTAInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelOTAInfo");
    }

}
