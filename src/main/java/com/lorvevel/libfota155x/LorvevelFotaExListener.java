package com.lorvevel.libfota155x;

/**
 * This is a callback listener for FOTA transmission between two mobile device.
 */
public interface LorvevelFotaExListener {
    /**
     * Indicate the error occurs when executing FOTA process.
     *
     * @param FotaStageEnum {@link com.lorvevel.libfota155x.constant.FotaStageEnum}
     * @param errorCode     {@link com.lorvevel.libfota155x.constant.FotaErrorEnum}
     */
    void onFailed(int FotaStageEnum, int errorCode);

    /**
     * Indicate FOTA is completed.
     */
    void onCompleted();

    /**
     * Indicate device rebooted.
     */
    void onDeviceRebooted();

    /**
     * Indicate FOTA process progress changed.
     *
     * @param stage {@link com.lorvevel.libbase.constant.AgentPartnerEnum}
     * @param progress FOTA process progress.
     */
    void onProgressChanged(int stage, int progress);

    /**
     * Indicate rho notification.
     * @param rho rho notification number
     */
    void onRhoNotification(int rho);

    /**
     * Indicate whether the agent is the right channel.
     * @param agentIsRight true if the agent is the right channel
     */
    void onAgentChannelReceived(boolean agentIsRight);

    /**
     * Indicate the transmission is completed.
     */
    void onTransferCompleted();
}
