/*
 * Wraps an A2DP connection status as a message. The constructor keeps the payload in its own
 * field, sets the inherited messageId to A2DP_STATUS, and points the inherited msgContent at the
 * same object. Java serialization is refused both ways.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LorvevelA2DPConnectionMsg extends LorvevelBaseMsg {

    @SerializedName("a2dpConnection")
    private LorvevelA2DPConnection a2dpConnection;

    public LorvevelA2DPConnectionMsg(LorvevelA2DPConnection a2dpConnection) {
        this.a2dpConnection = a2dpConnection;
        this.messageId = LorvevelMessageID.A2DP_STATUS;
        // a2dpConnection and msgContent hold the same reference, so a change to the payload is
        // seen through either one.
        msgContent = a2dpConnection;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelA2DPConnectionMsg");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelA2DPConnectionMsg");
    }

}
