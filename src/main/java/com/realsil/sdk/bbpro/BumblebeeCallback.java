package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;

import com.realsil.sdk.bbpro.model.DeviceInfo;

/**
 * Callback methods that can be overridden.
 */
public abstract class BumblebeeCallback {

    /**
     * State changed
     * @param state new state
     */
    public void onStateChanged(int state) {
    }

    /**
     * Connection state of the remote device changed
     *
     * @param oldProfileState old profile state
     * @param newProfileState new profile state
     * @param device          remote device
     */
    public void onConnectionStateChanged(BluetoothDevice device, int oldProfileState, int newProfileState) {
    }


    /**
     * Every method has an empty body, so subclasses override only the events they need.
     */
    public void onAckReceived(int opcode, byte errorcode) {
    }

    /**
     * Reports a device event code with its raw payload bytes.
     */
    public void onEventReported(int event, byte[] data) {

    }

    public void onDeviceInfoChanged(DeviceInfo deviceInfo, int changedAspect) {

    }

    /**
     * Reports whether the underlying service connection is up or down.
     */
    public void onServiceConnectionStateChanged(boolean connected) {

    }

}
