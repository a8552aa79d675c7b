/*
 * Callback interface for FOTA progress reported per role, completion, failure with an error value,
 * and transfer, role-switch and reboot events.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

public interface LorvevelFotaListener {

    void onProgressChanged(int progress, AgentPartnerEnum agentPartnerEnum);
    void onCompleted();
    void onFailed(LorvevelFotaErrorEnum error);
    void onTransferStartNotification();
    void onTransferCompleted();
    void onRhoNotification();
    void onRhoCompleted();
    void onDeviceRebooted();

}
