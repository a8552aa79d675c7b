/*
 * Wraps an OTA info object in a base message tagged with the FOTA status identifier, keeping it
 * both as a typed field and as the generic message content.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * LorvevelOTAInfoMsg
 */
public class LorvevelOTAInfoMsg extends LorvevelBaseMsg {

    /**
     *  The fota status
     */
    @SerializedName("otaInfo")
    private  LorvevelOTAInfo otaInfo;

    /**
     * Throwing from both hooks makes Java stream serialization of this message fail with
     * NotSerializableException.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg");
    }

    /**
     * Constructor
     * @param otaInfo The fota status
     */
    public LorvevelOTAInfoMsg(LorvevelOTAInfo otaInfo) {
        // Both assignments share one object, so a status later changed through the OTA info's
        // setter is also seen through the message content.
        this.otaInfo = otaInfo;
        this.messageId = LorvevelMessageID.FOTA_STATUS;
        this.msgContent = otaInfo;
    }
}
