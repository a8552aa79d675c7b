package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;

/**
 * This is a callback listener for FOTA transmission.
 */
public interface LorvevelFotaListener {
    /**
     * Indicate whether the agent acts as right channel.
     *
     * @param agentIsRight If true, the agent acts as right channel; otherwise, acts left channel.
     */
    void onAgentChannelReceived(boolean agentIsRight);

    /**
     * Indicate RHO ID received from the device.
     *
     * @param rhoId RHO notification number.
     */
    void onRhoNotification(int rhoId);


    /**
     * Indicate the available dual device action received from the device.
     *
     * @param dualAction For fota dual partner
     */
    void onAvailableDualActionUpdated(FotaDualActionEnum dualAction);

    /**
     * Indicate the available single device action received from the device.
     *
     * @param singleAction For fota single partner
     */
    void onAvailableSingleActionUpdated(FotaSingleActionEnum singleAction);

    /**
     * Indicate the battery level received from the device.
     *
     * @param batteryId    the battery id
     * @param batteryLevel the device's battery level
     */
    void onBatteryStatusReceived(byte batteryId, int batteryLevel);

    /**
     * Indicate model name received from the device.
     *
     * @param modelName for FOTA
     */
    void onModelNameReceived(String modelName);

    /**
     * To provide a means for client to receive updated progress when doing FOTA.
     */
    void onProgressUpdated(String address, int partner, int fotaState,
                           int totalInSecond, int totalFlashInSecond, int currentFileIndex);

    /**
     * Indicate FOTA process completed.
     *
     * @param message Prompt message.
     */
    void notifyCompleted(String message);

    /**
     * Indicate an error has occurred while executing FOTA process.
     *
     * @param stage     {@link com.lorvevel.libfota155x.constant.FotaStageEnum}
     * @param errorCode {@link com.lorvevel.libfota155x.constant.FotaErrorEnum}
     * @param message Prompt message.
     */
    void notifyError(int stage, int errorCode, String message);

    /**
     * Indicate FOTA process interrupted.
     *
     * @param message Prompt message.
     */
    void notifyInterrupted(String message);

    /**
     * Indicate the current FOTA status change.
     *
     * @param message For FOTA state
     */
    void notifyStatus(String message);

    /**
     * Indicate FOTA process stage change.
     *
     * @param stageEnum the stage
     * @param state     Stage state message
     */
    void notifyStateEnum(byte stageEnum, String state, int index);

    /**
     * Indicate battery level is low.
     */
    void notifyBatterLevelLow();

    /**
     * Indicate FOTA version received.
     *
     * @param fotaInfoRegisterDef  the kind of version info.
     * @param version    Version info.
     */
    void onVersionReceived(byte fotaInfoRegisterDef, String version);

    /**
     * Indicate FOTA transmission to the partner earbuds is completed.
     */
    void notifyPartnerTransferComplete();
}
