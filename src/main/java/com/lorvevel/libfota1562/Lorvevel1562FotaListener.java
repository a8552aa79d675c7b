/*
 * Callbacks through which the 1562 listener manager passes FOTA events to an app. The manager
 * converts stage and error enums to their ordinals, passes the battery role as a raw byte, and
 * passes the file-system role as an enum.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;

public interface Lorvevel1562FotaListener {
    /**
     * stageEnum and errorEnum are ordinals of FotaStageEnum and FotaErrorEnum, so they shift if
     * either enum is reordered.
     */
    void notifyError(int stageEnum, int errorEnum, String errorMsg);

    void notifyCompleted(String msg);

    void notifyInterrupted(String msg);

    void notifyStatus(String msg);

    /**
     * role is the raw byte the manager was given, passed on unchanged.
     */
    void onBatteryStatusReceived(byte role, int batteryLevel);

    void onAvailableDualActionUpdated(FotaDualActionEnum fotaDualActionEnum);

    void onDualFotaInfoUpdated(FotaDualInfo fotaDualInfo);

    void onAvailableSingleActionUpdated(FotaSingleActionEnum fotaSingleActionEnum);

    void onSingleFotaInfoUpdated(FotaSingleInfo fotaSingleInfo);

    /**
     * The manager passes completedTaskCount and totalTaskCount through unchanged.
     */
    void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount, int completedTaskCount, int totalTaskCount);

    void onFileSystemTypeReceived(boolean isNeedToUpdateFileSystem);

    void onFileSystemVersionReceived(AgentPartnerEnum role, String fsVersion);
}
