/*
 * Wraps a buds info object in a base message tagged with the find-me status identifier, so a
 * receiver can branch on the message ID and read the info as the message content.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * LorvevelMyBudsMsg
 */
public class LorvevelMyBudsMsg extends LorvevelBaseMsg {

    /**
     *  The find me info
     */
    @SerializedName("budsInfo")
    private  LorvevelMyBudsInfo budsInfo;

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelMyBudsMsg");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelMyBudsMsg");
    }

    /**
     * Constructor
     * @param findMeInfo The find me info
     */
    public LorvevelMyBudsMsg(LorvevelMyBudsInfo findMeInfo) {
        // The same object is stored both in the typed field and as the generic content, so changes
        // made through either reference are seen by both. A null info is stored as given.
        this.budsInfo = findMeInfo;
        this.messageId = LorvevelMessageID.FIND_ME_STATUS;
        this.msgContent = findMeInfo;
    }
}
