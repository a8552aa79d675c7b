package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Raw nvkey read or write data for one bud side. Java serialization always throws.
 */
public class LorvevelNvkeyInfo implements Serializable {
    /**
     *  The nvkey infomation is belong to left bud or not
     */
    private boolean isLeftRole;

    /**
     *  The identify of the nvkey
     */
    private short nvkeyId;

    /**
     *  The payload of the nvkey
     */
    private byte[] payload;

    /**
     * The exception text names a different class, so it does not identify this one.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }
    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelWindInfo");
    }

    /**
     * Constructor
     * @param isLeftRole The nvkey infomation is belong to left bud or not
     * @param nvkeyId The identify of the nvkey
     * @param payload The payload of the nvkey
     */
    public LorvevelNvkeyInfo(boolean isLeftRole, short nvkeyId, byte[] payload) {
        // The payload array is stored by reference and may be null.
        this.isLeftRole = isLeftRole;
        this.nvkeyId = nvkeyId;
        this.payload = payload;
    }

    /**
     * Get nvkey infomation is belong to left or right bud
     * @return left or right bud
     */
    public final boolean getIsLeftRole() {return this.isLeftRole;}

    /**
     * Get Nvkey identify
     * @return nvkey identify
     */
    public final short getNvkeyId() { return this.nvkeyId; }


    /**
     * Get nvkey payload
     * @return nvkey payload
     */
    public final byte[] getPayload() {
        return this.payload;
    }
}
