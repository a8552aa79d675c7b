/*
 * Contract of a firmware update controller bound to one LorvevelDevice: version queries come back
 * as FotaInfo and RofsInfo, startDataTransfer takes FotaSettings and a listener, and status and
 * progress can also be polled.
 */
package com.lorvevel.sdk.api.ota;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.utils.FotaStatus;

/**
 * Firmware update of the connected device: read its versions, send the update package, then
 * apply it. Status and progress go to the registered listeners.
 */
public interface LorvevelFOTAControl {

    /**
     * Receives FotaStatus changes and int progress values pushed during the update.
     */
    interface LorvevelFOTAStatusListener {
        void onFotaStatusChanged(FotaStatus status);

        void onFotaProgressChanged(int progress);
    }

    LorvevelDevice getDevice();

    FotaInfo requestDFUInfo();

    /**
     * The overload without a target leaves the choice of Single or Dual to the implementation.
     */
    FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum fotaTarget);

    RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum fotaTarget);

    boolean startDataTransfer(FotaSettings fotaSettings, LorvevelFOTAStatusListener listener);

    boolean stopDataTransfer();

    boolean applyNewFirmware(int batteryLevelThrd);

    FotaStatus getOTAStatus();

    int getCurrentProgress();

    void registerOTAStatusListener(LorvevelFOTAStatusListener listener);

    void unregisterOTAStatusListener(LorvevelFOTAStatusListener listener);

    /** Hooks run around a data transfer; every control here leaves them empty. */
    void preTransferInit();

    void postTransferCleanup();

    void destroy();
}
