/*
 * Declares the callbacks through which the 1568 FOTA managers report to the app. These cover
 * free-text status, error, interruption and completion messages, and raw state numbers with a
 * description. They also cover version, battery, channel and transmit-interval readings keyed by a
 * role byte, progress with both counts and a percentage, and the single or dual actions the
 * device's state now allows. The interface has no defaults, so an implementation must supply every
 * method.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.DualFotaInfo;
import com.lorvevel.libfota1568.fota.fotaInfo.SingleFotaInfo;

/**
 * What the 1568 FOTA managers tell the app layer (registerListener): status texts, versions,
 * battery, channel, the actions the device's FOTA state allows, and the end of the run.
 */
public interface OnLorvevelFotaStatusClientAppListener {

    void notifyInterrupted(String status);

    void notifyError(String status);

    void notifyCompleted(String status);

    void notifyStatus(String status);

    /**
     * role and state are raw numbers, passed together with the text given in stateDesc.
     */
    void notifyStateEnum(byte role, String stateDesc, int state);

    void notifyClientExistence(boolean status);

    void notifyBatterLevelLow();

    void onVersionReceived(byte agentPartnerEnumId, String version);

    void onBatteryStatusReceived(byte agentPartner, int batteryLevel);

    void onAgentChannelReceived(boolean isRightSide);

    void onSingleFotaInfoUpdated(SingleFotaInfo singleFotaInfo);

    void onDualFotaInfoUpdated(DualFotaInfo dualFotaInfo);

    void onProgressUpdated(String status, int completed, int total, int agentPartner, int percentage);

    void onAvailableSingleActionUpdated(SingleActionEnum singleActionEnum);

    void onAvailableDualActionUpdated(DualActionEnum dualActionEnum);

    void onTransmitIntervalUpdated(byte agentPartner, short transmitInterval);

    void onFotaComplete();

    void onRHO();
}
