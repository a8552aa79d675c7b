package com.lorvevel.sdk;

import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;

/**
 * Interface of Lorvevel SDK operations for common functions.
 */
public interface CommonControl extends LorvevelBaseControl {
    /**
     * Gives direct access to the manager behind these common operations.
     */
    LorvevelCommonMgr getLorvevelCommonMgr();
    /**
     * Request Lorvevel device chip settings from Lorvevel SDK. <br>
     * <i>Note: DeviceType and ChipType must be ready to be used
     * after connected.</i>
     *
     * @param listener The method to get the {@link LorvevelDeviceListener#onRead} result.
     *                 The type returned by getMsgContent() of the message is
     *                 String.
     */
    void getChipSettings(LorvevelDeviceListener listener);

    /**
     * Request NVDM version of Lorvevel device from Lorvevel SDK. <br>
     * <i>Note: NvdmVersion is used to check new lorvevel chip 'AB1568'.</i>
     *
     * @param listener The method to get the {@link LorvevelDeviceListener#onRead} result.
     *                 The type returned by getMsgContent() of the message is
     *                 byte.
     */
    void getNvdmVersion(LorvevelDeviceListener listener);

    /**
     * Request Lorvevel device type from Lorvevel SDK. <br>
     * <i>Note: Device type must be ready after connected. </i>
     *
     * @param listener The method to get the {@link LorvevelDeviceListener#onRead} result.
     *                 The type returned by getMsgContent() of the message is
     *                 DeviceType.
     */
    void getDeviceType(LorvevelDeviceListener listener);

    /**
     * Get the Bluetooth role of the connected device.<br>
     * Typically the APP shall be the master of the connected device.<br>
     *
     * @param listener The method to <code>get</code> the {@link LorvevelDeviceListener#onRead} result.<br>
     *                 The type returned by getMsgContent() of the message is <code>byte</code>.<br>
     *                 The role is encapsulated in the assigned byte.
     */
    void getDeviceRole(LorvevelDeviceListener listener);
}
