package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/**
 * MMI Listener
 */
public interface LorvevelMmiListener {
    /**
     * Stopped Callback
     */
    void onStopped(String stageName);

    /**
     * Device Response TimeOut
     */
    void onResponseTimeout();

    /**
     * Command Response Success
     */
    void OnRespSuccess(String message);

    /**
     * Driver receives Find Me On/Off message from Bluetooth device
     */
    void OnFindMeState(byte status);

    /**
     * Driver receives Battery value from Bluetooth device
     */
    void OnBattery(byte level, byte levelOther);

    /**
     * ANC Turns On
     */
    void OnAncTurnOn(byte status);

    /**
     * ANC Turns Off
     */
    void OnAncTurnOff(byte status);

    /**
     * Pass-through mode Turns On
     */
    void OnPassThrough(byte status);

    /**
     * Notify the response of setting ANC pass through pure gain only
     */
    void notifySetAncPassThruPureGainOnly(short gain);

    /**
     * IR On/Off Turns On/Off
     */
    void notifyIrOnOff(byte value);

    /**
     * Capacitive On/Off Turns On/Off
     */
    void notifyTouchOnOff(byte value);

    /**
     * Notify SDK version
     */
    void notifySdkVersion(String value);

    /**
     * Notify Agent is RHO right
     */
    void notifyAgentIsRight(boolean isRight);

    /**
     * Notify Partner MMI device data
     */
    void notifyUpdateDeviceData(int deviceId, Object deviceObj);

    /**
     * Notify Partner MMI device status
     */
    void notifyUpdateDeviceStatus(int deviceId, int deviceStatus);

    /**
     * Notify the RHO result
     * @param status RHO status
     * @param agentChannel the agent channel
     */
    void notifyRhoDone(boolean status, int agentChannel);
    ///////// utility callback //////////
    /**
     * Notify the response of gaming mode
     */
    void onGameModeStateChanged(boolean isOn);

    /**
     * Notify the response of gaming mode
     */
    void notifyGameModeState(byte isOn);

    /**
     * Notify the response of setting ANC pass through gain
     */
    void notifySetAncPassThruGain(short passThroughGain);

    /**
     * Notify the response of pass through gain
     */
    void notifyGetPassThruGain(short gain);

    /**
     * Notify response of partner existing
     */
    void notifyPartnerIsExisting(boolean isExisting);

    /**
     * Notify response of custom command
     */
    void notifyCustomResp(byte[] command);

    /**
     * Notify response of FW Info
     */
    void notifyFwInfo(byte partnerId, String spiAddr, String fwVer);

    /**
     * Notify response of FW Version
     */
    void notifyFwVersion(byte partnerId, String fwVer);

    /**
     * Notify response of query voice prompt language
     */
    void notifyQueryVpLanguage(List<String> langCode);

    /**
     * Notify response of get voice prompt index
     */
    void notifyGetVpIndex(byte vpIndex);

    /**
     * Notify response of set voice prompt index
     */
    void notifySetVpIndex(boolean isSuccess);

    /**
     * Notify response of get voice assistant index
     */
    void notifyGetVaIndex(byte partnerId, boolean isSupportEnable, byte vaIndex);

    /**
     * Notify response of set voice assistant index
     */
    void notifySetVaIndex(byte partnerId, boolean isSuccess);

    /**
     * Notify ANC status
     */
    void notifyAncStatus(byte enable, short gain);

    /**
     * Notify ANC status
     */
    void notifyAncStatus(byte enable, short gain, byte ancStatus);

    /**
     * On Audio Path Changed
     */
    void onAudioPathChanged(byte partnerId);

    /**
     * Notify response of set audio path
     */
    void notifySetAudioPath(byte partnerId);

    /**
     * Notify response of get key map
     */
    void notifyGetKeyMap(byte partnerId, boolean isSupportUserAdjust,
                         List<LorvevelGestureInfo> mLorvevelGestureInfoList);

    /**
     * Notify response of set key map
     */
    void notifySetKeyMap(byte partnerId, boolean isSuccess);

    /**
     * Notify response of reload nv
     */
    void notifyReloadNv(byte partnerId, boolean isSuccess);

    /**
     * Notify response of get Antenna Info
     */
    void notifyGetAntennaInfo(byte partnerId, AntennaInfo antennaInfo);

    /**
     * Notify response of A2dp info
     */
    void notifyA2dpInfo(A2dpInfo a2dpInfo);

    /**
     * Notify response of field trial
     */
    void notifyFieldTrialRelatedNV(byte partnerId, FieldTrialRelatedNV fieldTrialRelatedNV);

    /**
     * Notify response of leakage detection
     */
    void notifyLeakageDetectionStatus(byte status, byte direction, byte[] leakageData, AgentPartnerEnum agentPartnerEnum);

    /**
     * Notify response of set device name
     */
    void notifySetDeviceName(byte partnerId, boolean isSuccess);

    /**
     * Notify response of device name
     */
    void notifyDeviceName(byte partnerId, boolean isSuccess, boolean isCache, String devName);

    /**
     * Notify response of device address
     */
    void notifyDeviceAddr(byte partnerId, boolean isSuccess, String devAddr);

    /**
     * Notify response of read ANC NV
     */
    void notifyReadAncNv(byte[] ancNv);

    /**
     * Calibration states are indexed by ordinal: convert maps a byte straight to the constant at
     * that position. The order of the constants is therefore part of the mapping and must not
     * change.
     */
    enum ANC_CALIBRATION_STATUS {
        /**
         * Positions 0 and 1 hold placeholders. Removing them would shift every later status down
         * by two.
         */
        NO_STATUS_0,
        NO_STATUS_1,
        ANC_K_STATUS_RUNNING,
        ANC_K_STATUS_DONE,
        ANC_K_STATUS_ABORT,
        ANC_K_STATUS_SMALL_VOLUME,
        ANC_K_STATUS_Compare,
        ANC_K_STATUS_KEEP_DEFAULT,
        ANC_K_STATUS_UPDATE,
        ANC_K_STATUS_UPDATE_FAIL;

        /**
         * Valid inputs are 0 through 9. Any other value throws ArrayIndexOutOfBoundsException
         * instead of returning a default. That includes any negative byte, since bytes 0x80 and
         * above read as negative in Java. Example: 3 gives ANC_K_STATUS_DONE.
         */
        public static ANC_CALIBRATION_STATUS convert(byte value) {
            // values() builds a fresh array on each call.
            return ANC_CALIBRATION_STATUS.values()[value];
        }
    }

}
