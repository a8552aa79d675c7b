/*
 * An immutable sidetone switch and level, both fixed at construction, with the short level stored
 * as given. Its private hooks throw NotSerializableException, so Java serialization always fails.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Sidetone switch and level.
 */
public class LorvevelSidetoneInfo implements Serializable {

    private boolean isOn;
    private short level;

    public LorvevelSidetoneInfo(boolean isOn, short level) {
        this.isOn = isOn;
        this.level = level;
    }

    public final boolean isOn() {
        return isOn;
    }
    public final short getLevel() {
        return level;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelSidetoneInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelSidetoneInfo");
    }
}
