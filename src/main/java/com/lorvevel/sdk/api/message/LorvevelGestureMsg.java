/*
 * Wraps a list of gesture settings as a message tagged with the GESTURE_STATUS id. The list goes
 * in its own field, written under the JSON key gestureInfo, and also in the inherited msgContent
 * field. Java object-stream serialization is blocked, as in the other message types.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class LorvevelGestureMsg extends LorvevelBaseMsg {

    @SerializedName("gestureInfo")
    private List<LorvevelGestureSettings> gestureInfoList;

    public LorvevelGestureMsg(List<LorvevelGestureSettings> gestureInfoList) {
        this.gestureInfoList = gestureInfoList;
        this.messageId = LorvevelMessageID.GESTURE_STATUS;
        // Stores the same list reference, not a copy, so later edits to the list appear through
        // both fields.
        this.msgContent = gestureInfoList;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelGestureMsg");
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelGestureMsg");
    }
}
