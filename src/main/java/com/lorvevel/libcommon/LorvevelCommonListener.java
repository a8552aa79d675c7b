/*
 * Every method is abstract, so a listener implements all of them even if it only cares about one
 * stage's result.
 */
package com.lorvevel.libcommon;

/** What LorvevelCommonMgr reports: each stage's success, a stopped flow or a timeout, and the values read. */
public interface LorvevelCommonListener {
    void OnRespSuccess(String stageName);

    void onStopped(String stageName);

    void onResponseTimeout();

    void onNotifyReadChipName(boolean result, String chipName);

    void onNotifyReadDeviceType(byte linkType, byte subType);

    void onNotifyReadDeviceRole(boolean isSucc, byte role);

    void onNotifyAvailableDstId(byte dstType, byte dstId);

    void onNotifyReadNvdmVersion(boolean isSuccess, byte version);
}
