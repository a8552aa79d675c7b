/*
 * Callback contract for listeners that the 158x LorvevelMmiListenerMgr calls. Role-bearing methods
 * receive a byte id, because the manager converts enum or int roles before calling them. For
 * reload and set-key-map, status arrives already turned into a boolean. The four LE Audio
 * broadcast methods have empty defaults, so an implementer need only define the others.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;

/**
 * What the 158x MMI manager and its stages report to the device control. Roles are
 * AgentPartnerEnum ids.
 */
public interface LorvevelMmiListener158x {
    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String stageName);

    void notifyA2dpCodecInfo(byte[] codecInfo);

    void notifyAudioFeatureCapability(byte[] feature);

    void notifyDynamicLRStatus(byte status);

    void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV fieldTrialRelatedNV);

    void notifyFwInfo(byte role, String vid, String pid);

    /**
     * status is a boolean: the manager passes true only when the device status byte was 0.
     */
    void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> gestureList);

    void notifyNvkeyInfo(byte role, byte status, short nvkeyId, byte[] data);

    void notifyReloadNv(byte role, boolean status);

    /**
     * Unlike reload and set-key-map, the DSP status arrives as the raw byte.
     */
    void notifyResumeDsp(byte role, byte status);

    void notifySetKeyMap(byte role, boolean status);

    void notifyShareModeState(byte shareModeState);

    void notifySuspendDsp(byte role, byte status);

    void notifyUpdateDeviceData(int moduleId, Object data);

    /**
     * The meaning of value depends on moduleId.
     */
    void notifyUpdateDeviceStatus(int moduleId, int value);

    // LE Audio broadcast (BIS) results; a listener that doesn't follow them ignores them.
    default void notifyScanBroadcastSourceBIS(byte role, byte status) {
    }

    default void notifySelectLeAudioBroadcastSource(byte role, byte status) {
    }

    default void notifyPlayLeAudioBisSubGroup(byte role, byte status) {
    }

    default void notifyStopLeAudioBis(byte role, byte status) {
    }
}
