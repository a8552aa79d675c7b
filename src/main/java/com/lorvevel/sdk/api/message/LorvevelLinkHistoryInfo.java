/*
 * Wraps a list of device status changes for Gson under the key LinkHistory and refuses Java
 * serialization. The constructor copies the list, and the getter hands back that copy.
 */
package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LorvevelLinkHistoryInfo implements Serializable {

    /**
     *  The status of the specific device
     */
    @SerializedName("LinkHistory")
    private List<LorvevelLinkDeviceStatus> LinkHistory;
    /**
     * Throwing here blocks Java deserialization even though the class is marked Serializable;
     * writeObject blocks writing in the same way.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo");
    }

    /**
     * Constructor
     * @param historyInfo The status of the specific device
     */
    public LorvevelLinkHistoryInfo(List<LorvevelLinkDeviceStatus> historyInfo) {
        // Copying means later adds or removes on the caller's list don't show here, though the
        // status objects themselves are shared. A null list throws.
        this.LinkHistory = new ArrayList<>(historyInfo);
    }

    /**
     * Get Link history list
     * @return Link history list
     */
    public final List<LorvevelLinkDeviceStatus> getLinkHistory() {
        return this.LinkHistory;
    }
}
