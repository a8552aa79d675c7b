/*
 * Callback contract implemented by listeners that LorvevelMmiListenerMgr in this package calls one
 * by one. The first three methods report stage progress by stage name, and the rest carry device
 * values as the stages decoded them. No method has a default, so every implementer must define all
 * of them.
 */
package com.lorvevel.libmmi1568;

/**
 * What the 1568 MMI manager and its stages report to the device control.
 */
public interface LorvevelMmiListener1568 {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void notifyAdvancedPassthroughOnOff(byte status);

    void notifyAutoPowerOffStatus(byte mode, int minutes);

    void notifySetAutoPowerOffStatus(byte status);

    void notifyGameChatMixRatio(byte ratio);

    void notifyGameMicVolume(byte volume);

    void notifyIrOnOff(byte onOff);

    void notifyLeAudioState(byte state);

    void notifyReadAncNv(byte[] nvData);

    void notifySetShareModeStatus(byte status);

    void notifyShareModeState(byte state);

    void notifySidetoneLevel(short level);

    void notifySidetoneState(byte state);

    void notifyTouchOnOff(byte onOff);

    /**
     * The meaning and type of data depend on moduleId, so a listener must know the module before
     * casting it.
     */
    void notifyUpdateDeviceData(int moduleId, Object data);

    void notifyUpdateDeviceStatus(int moduleId, int status);
}
