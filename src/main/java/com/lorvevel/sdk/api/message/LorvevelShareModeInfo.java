/*
 * Carries either a raw state byte or a ShareModeState result, depending on which constructor ran,
 * and the other field stays at 0 or null. A raw state can itself be 0, so a null check on
 * getShareModeState is the reliable way to tell the two apart. Java serialization always fails
 * through the throwing hooks.
 */
package com.lorvevel.sdk.api.message;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Share mode (or pairing mode) state: the state byte the device reports, or the result of a set request.
 */
public class LorvevelShareModeInfo implements Serializable {

    /**
     * STATE_SET_SUCCESS is the only constant, so a non-null result always means success.
     */
    public enum ShareModeState {
        STATE_SET_SUCCESS
    }

    private byte state;
    private ShareModeState shareModeState;

    public LorvevelShareModeInfo(byte state) {
        this.state = state;
    }

    public LorvevelShareModeInfo(ShareModeState shareModeState) {
        this.shareModeState = shareModeState;
    }

    /**
     * The reported state byte; 0 when the info carries a set result.
     */
    public final byte getState() {
        return state;
    }

    /**
     * The set result; null when the info carries a reported state.
     */
    public final ShareModeState getShareModeState() {
        return shareModeState;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelShareModeInfo");
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.message.LorvevelShareModeInfo");
    }
}
