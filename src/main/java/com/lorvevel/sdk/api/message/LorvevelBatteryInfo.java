/*
 * Holds three battery levels, each -1 until set, and the setters store any int without checks. The
 * class is declared Serializable, yet its private serialization hooks throw
 * NotSerializableException.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Battery levels of the agent (master), the partner (slave) and the charging box; -1 where a level is unknown.
 */
public class LorvevelBatteryInfo implements Serializable {

    private int masterLevel = -1;
    private int slaveLevel = -1;
    private int boxLevel = -1;

    public final int getMasterLevel() {
        return masterLevel;
    }
    public final void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public final int getSlaveLevel() {
        return slaveLevel;
    }
    public final void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }

    public final int getBoxLevel() {
        return boxLevel;
    }
    public final void setBoxLevel(int boxLevel) {
        this.boxLevel = boxLevel;
    }

    /**
     * Java serialization calls these private hooks, so throwing in both makes every attempt to
     * read or write this object fail.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelBatteryInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelBatteryInfo");
    }
}
