/*
 * Declares the device-level requests, grouped by area: device, battery and OTA info, TWS and link
 * handling, touch and power options, NV keys and custom commands, gestures, ANC and related
 * detection, sidetone and game audio, adaptive EQ, and LE Audio broadcast and BIS playback. Apart
 * from getLorvevelMmiMgr, each method returns void and takes a LorvevelDeviceListener last. Any
 * result therefore has to come back through a callback such as that listener's onRead or
 * onChanged. Most features pair a setter that carries the new value with a getter that takes only
 * the listener.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import java.util.List;

public interface LorvevelDeviceControl extends LorvevelBaseControl {

    /**
     * The only member with a return value: it hands back a LorvevelMgrInterface instead of
     * reporting through a listener.
     */
    LorvevelMgrInterface getLorvevelMmiMgr();

    void getDeviceInfo(LorvevelDeviceListener listener);
    void getBatteryInfo(LorvevelDeviceListener listener);
    void getRunningOTAInfo(LorvevelDeviceListener listener);

    void getTwsConnectStatus(LorvevelDeviceListener listener);
    /**
     * The mode is a byte here, while most other setters take an int.
     */
    void setShareMode(byte mode, LorvevelDeviceListener listener);
    void getShareModeState(LorvevelDeviceListener listener);
    void setPairingModeState(int mode, LorvevelDeviceListener listener);
    void getPairingModeState(LorvevelDeviceListener listener);
    /**
     * address is a raw byte array and action an int. getLinkHistory below reads back with no
     * arguments besides the listener.
     */
    void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener);
    void getLinkHistory(LorvevelDeviceListener listener);

    void setTouchStatus(int status, LorvevelDeviceListener listener);
    void getTouchStatus(LorvevelDeviceListener listener);
    /**
     * Takes a boolean enable, where the neighbouring setters take an int status.
     */
    void setAutoPlayPauseStatus(boolean enable, LorvevelDeviceListener listener);
    void getAutoPlayPauseStatus(LorvevelDeviceListener listener);
    void setSmartSwitchStatus(int status, LorvevelDeviceListener listener);
    void getSmartSwitchStatus(LorvevelDeviceListener listener);
    void setAutoPowerOffStatus(int status, LorvevelDeviceListener listener);
    void getAutoPowerOffStatus(LorvevelDeviceListener listener);

    /**
     * This interface has no matching getter for the name.
     */
    void setDeviceName(String name, LorvevelDeviceListener listener);

    /**
     * isLeftRole picks the left or the right earbud, as in suspendDsp and resumeDsp.
     */
    void getNvkeyInfo(boolean isLeftRole, short nvKeyId, LorvevelDeviceListener listener);
    /**
     * Writing takes one LorvevelNvkeyInfo object, while getNvkeyInfo above takes the role and key
     * ID as separate arguments.
     */
    void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener listener);
    void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener);

    /**
     * The gesture setters take a list, so several gestures go in one call. The get and reset
     * methods each take a single gestureId.
     */
    void setGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener);
    void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener);
    void getGestureStatus(int gestureId, LorvevelDeviceListener listener);
    void getDynamicLRGestureStatus(int gestureId, LorvevelDeviceListener listener);
    void resetGestureStatus(int gestureId, LorvevelDeviceListener listener);

    void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener);
    void getAdvancedPassthroughStatus(LorvevelDeviceListener listener);
    void setDynamicLRStatus(int status, LorvevelDeviceListener listener);
    void getDynamicLRStatus(LorvevelDeviceListener listener);
    void setWindDetectionStatus(int status, LorvevelDeviceListener listener);
    void getWindDetectionStatus(LorvevelDeviceListener listener);
    /**
     * Takes an index rather than an on/off status.
     */
    void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener);
    void getMultiAIStatus(LorvevelDeviceListener listener);
    void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener);
    void getEnvironmentDetectionStatus(LorvevelDeviceListener listener);
    void getEnvironmentDetectionInfo(LorvevelDeviceListener listener);
    void getWindInfo(LorvevelDeviceListener listener);
    /**
     * The only setter here that takes both an int status and an info object.
     */
    void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo, LorvevelDeviceListener listener);
    void getFullAdaptiveAncStatus(LorvevelDeviceListener listener);
    /**
     * Unlike getFullAdaptiveAncStatus, this getter takes a type argument.
     */
    void getFullAdaptiveAncPerformance(int type, LorvevelDeviceListener listener);
    /**
     * saveOrNot also writes the settings to NV when true.
     */
    void setAncSetting(LorvevelAncSettings ancSettings, boolean saveOrNot, LorvevelDeviceListener listener);
    void getAncSetting(LorvevelDeviceListener listener);
    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo compensationInfo, LorvevelDeviceListener listener);
    void getEarCanalCompensationStatus(LorvevelDeviceListener listener);
    /**
     * The gain is a double, and the interface has no getter for it.
     */
    void setPureAncGain(double gain, LorvevelDeviceListener listener);
    void getSealingStatus(LorvevelDeviceListener listener);
    /**
     * Takes the path of the music to play in addition to the listener, unlike getSealingStatus.
     */
    void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener);

    /**
     * Both arguments are ints; the channel and behavior values are passed as given.
     */
    void setFindMyBuds(int channel, int behavior, LorvevelDeviceListener listener);
    void getFindMyBuds(LorvevelDeviceListener listener);

    void getSidetoneState(LorvevelDeviceListener listener);
    void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener);
    /**
     * ratio and volume are plain ints. An interface cannot enforce a range, so any limits depend
     * on the implementation.
     */
    void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener);
    void getGameChatMixRatio(LorvevelDeviceListener listener);
    void setGameMicVolume(int volume, LorvevelDeviceListener listener);
    void getGameMicVolume(LorvevelDeviceListener listener);

    /**
     * start and update take a LorvevelAncUserTriggerSettings, while stop and restore need only the
     * listener.
     */
    void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener);
    void stopAncUserTrigger(LorvevelDeviceListener listener);
    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener);
    void restoreAncUserTriggerCoef(LorvevelDeviceListener listener);

    /**
     * suspendDsp and resumeDsp take the same isLeftRole flag and are meant to be used as a pair.
     */
    void suspendDsp(boolean isLeftRole, LorvevelDeviceListener listener);
    void resumeDsp(boolean isLeftRole, LorvevelDeviceListener listener);
    void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener);
    void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener);
    void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener);
    void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener);
    /**
     * Read-only, like getAdaptiveEqDetectionRuntimeStatus below: neither has a setter.
     */
    void getAdaptiveEqInfo(LorvevelDeviceListener listener);
    void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener);
    void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener);
    void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener);


    void getAudioFeatureCapability(LorvevelDeviceListener listener);

    /**
     * scanMode is an int. selectLeAudioBroadcastSource takes a LorvevelLeAudioBroadcastSource
     * object, and setLeAudioBroadcastCode takes the code as raw bytes.
     */
    void scanLeAudioBroadcastSource(int scanMode, LorvevelDeviceListener listener);
    void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener listener);
    void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener);

    void getLeAudioBisState(LorvevelDeviceListener listener);
    /**
     * Two overloads: one takes only a BIS index, the other a full sub-group object.
     */
    void playLeAudioBisSubGroup(int bisIndex, LorvevelDeviceListener listener);
    void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup leAudioSubGroup, LorvevelDeviceListener listener);
    void stopLeAudioBis(LorvevelDeviceListener listener);
    void resetLeAudioBis(LorvevelDeviceListener listener);

}
