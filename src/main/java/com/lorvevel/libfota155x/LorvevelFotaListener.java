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
     * @param role         the AgentPartnerEnum id of the device that reported it
     * @param batteryLevel the device's battery level
     */
    void onBatteryStatusReceived(byte role, int batteryLevel);

    /**
     * Indicate model name received from the device.
     *
     * @param modelName for FOTA
     */
    void onModelNameReceived(String modelName);

    /**
     * To provide a means for client to receive updated progress when doing FOTA.
     */
    void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount,
                           int completedTaskCount, int totalTaskCount, int totalProgress);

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
     * @param role      the AgentPartnerEnum id of the device whose state this is
     * @param state     the queried FOTA state bytes as hex text
     */
    void notifyStateEnum(byte role, String state, int fotaState);

    /**
     * Indicate battery level is low.
     */
    void notifyBatterLevelLow();

    /**
     * Indicate FOTA version received.
     *
     * @param role       the AgentPartnerEnum id of the device the version belongs to.
     * @param version    Version info.
     */
    void onVersionReceived(byte role, String version);

    /**
     * Indicate FOTA transmission to the partner earbuds is completed.
     */
    void notifyPartnerTransferComplete();
}
