/*
 * Callbacks that LorvevelDumpListenerMgr fans out, called synchronously on whatever thread issues
 * the notification, so slow handlers delay the sender. Every method must be implemented, as there
 * are no defaults.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;

/**
 * Dump Listener: the answers and log lines of LorvevelDumpMgr and its stages.
 */
public interface LorvevelDumpListener {
    void onRespSuccess(String stageName);

    void onRespError(String stageName, String message);

    void onStopped(String stageName);

    void onResponseTimeout(String stageName);

    void onUpdateStatus(String item, byte status);

    void notifyUpdateLog(String log);

    void notifyUpdateOnlineLog(String log);

    void notifyUpdateLogCount();

    void notifyBootReason(String reason);

    void notifyUpdateModuleInfo(byte[] moduleInfo, boolean isLast);

    void notifyCpuFilterInfo(byte cpuId, byte onOff, byte level);

    void notifyOfflineLogStatus(byte status);

    void notifyExceptionStatus(byte status);

    void notifyOfflineLogRegion(int start, int length, DumpTypeEnum type);

    /**
     * Note the argument order: length comes before addr, unlike notifyOfflineLogRegion, which
     * takes start before length.
     */
    void notifyUpdateDumpAddrLength(int length, int addr, DumpTypeEnum type, int regionIdx);

    void notifySystemLogPort(byte port);

    void notifySystemLogSettingDone();

    void notifyDumpCompatibleStatus(boolean isCompatible);
}
