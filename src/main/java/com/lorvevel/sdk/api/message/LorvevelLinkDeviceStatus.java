package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One link state change of a device, old and new status. Java serialization is blocked on purpose,
 * and Gson uses the annotated field names.
 */
public class LorvevelLinkDeviceStatus implements Serializable {

    /**
     * Status
     */
    public enum STATUS {
        Disconnected(0,"Disconnected"),
        Connecting(1, "Connecting"),
        Connected(2, "Connected"),
        Disconnecting(3, "Disconnecting"),
        Deleted(4, "Deleted");
        private int mValue;
        private String mName;
        private STATUS(int value, String name) {
            mValue = value;
            mName = name;
        }
        /**
         * Returns null for an unknown value, so the status getters can yield null.
         */
        public static STATUS fromValue(int value){
            for(STATUS status : values()){
                if(status.getValue() == value){
                    return status;
                }
            }
            return null;
        }
        public int getValue(){
            return this.mValue;
        }
        public  String getName(){
            return this.mName;
        }

    }

    /**
     *  The old status of the specific device
     */
    @SerializedName("oldStatus")
    private STATUS oldStatus;

    /**
     * Deserialization always fails, so instances cannot be read back from an object stream.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus");
    }

    /**
     * Serialization always fails, even though the class implements Serializable.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus");
    }

    /**
     *  The new status of the specific device
     */
    @SerializedName("newStatus")
    private STATUS newStatus;

    /**
     *  The address of the specific device
     */
    @SerializedName("address")
    private byte[] address;

    /**
     *  The name of the specific device
     */
    @SerializedName("name")
    private byte[] name;

    /**
     * Constructor
     * @param oldStatus The old status of the specific device
     * @param newStatus The new status of the specific device
     * @param address The address of the specific device
     * @param name The name of the specific device
     */
    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        // The byte is widened with its sign kept, so a byte of 0x80 or above becomes negative and
        // maps to null.
        this.oldStatus = STATUS.fromValue((int) oldStatus);
        this.newStatus = STATUS.fromValue((int) newStatus);
        this.name = name;
        this.address = address;
    }

    /**
     * Get old status
     * @return old status
     */
    public final STATUS getOldStatus() {
        return  this.oldStatus;
    }

    /**
     * Set old status
     * @param oldStatus The old status of the specific device
     */
    public final void setOldStatus(byte oldStatus) {
        this.oldStatus = STATUS.fromValue((int)oldStatus);
    }

    /**
     * Get new status
     * @return new status
     */
    public final STATUS getNewSatatus() {
        return this.newStatus;
    }

    /**
     * Set new status
     * @param newStatus The new status of the specific device
     */
    public final void setNewStatus(byte newStatus) {
        this.newStatus = STATUS.fromValue((int)newStatus);
    }

    /**
     * Get device address
     * @return Device address
     */
    public final byte[] getAddress() {
        return this.address;
    }
    /**
     * Get device name
     * @return Device name
     */
    public final byte[] getName() {
        return this.name;
    }
}
