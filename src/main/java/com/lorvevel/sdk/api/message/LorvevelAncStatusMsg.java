/*
 * Carries a list of ANC settings as a message tagged ANC_STATUS. The constructor stores the
 * caller's list both in its own field and in the inherited msgContent, so both refer to one list.
 * Java serialization is refused both ways.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class LorvevelAncStatusMsg extends LorvevelBaseMsg {

    /**
     * Accepts the list as given, with no copy and no null or empty check, so later edits by the
     * caller show in the message.
     */
    public LorvevelAncStatusMsg(List<LorvevelAncSettings> ancSettingsList) {
        this.ancSettingsList = ancSettingsList;
        this.messageId = LorvevelMessageID.ANC_STATUS;
        msgContent = ancSettingsList;
    }

    private List<LorvevelAncSettings> ancSettingsList;

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncStatusMsg");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelAncStatusMsg");
    }
}
