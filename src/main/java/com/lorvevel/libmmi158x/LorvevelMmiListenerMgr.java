/*
 * Beyond fanning out, the manager normalises arguments before delivery. AgentPartnerEnum roles
 * become their getId() byte, int roles are narrowed to byte, and the reload and set-key-map
 * statuses become booleans. All other values pass through unchanged. Listeners sit in a
 * ConcurrentHashMap, so registration can change from any thread during delivery. Each call loops
 * over the current listeners on the caller's thread, in map order, not registration order. With no
 * listeners, a call does nothing.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans the 158x MMI manager's events out to every registered listener (keyed by a tag; the first
 * listener of a tag stays until it is removed). A status byte of 0 is success.
 */
public class LorvevelMmiListenerMgr {
    /**
     * Keyed by tag, so a listener is removed by its tag, not by instance.
     */
    private final ConcurrentHashMap<String, LorvevelMmiListener158x> mListenerMap = new ConcurrentHashMap<>();

    final public void addListener(String tag, LorvevelMmiListener158x listener) {
        // Nulls are dropped because ConcurrentHashMap throws NullPointerException on a null key or
        // value.
        if (tag == null || listener == null)
            return;
        // putIfAbsent drops a second listener under a tag already in use; remove the tag first to
        // replace it.
        mListenerMap.putIfAbsent(tag, listener);
    }

    final public void removeListener(String tag) {
        if (tag == null)
            return;
        // Removing an unknown tag does nothing.
        mListenerMap.remove(tag);
    }

    final public void clearListener() {
        // After this, events reach no one until addListener is called again.
        mListenerMap.clear();
    }

    final public void notifyAppListenersSuccess(String stageName) {
        // values() of a ConcurrentHashMap is weakly consistent: no
        // ConcurrentModificationException, and a listener added or removed during the loop may or
        // may not be called.
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.OnRespSuccess(stageName);
        }
    }

    final public void onResponseTimeout() {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.onResponseTimeout();
        }
    }

    final public void onStopped(String stageName) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.onStopped(stageName);
        }
    }

    final public void notifyA2dpCodecInfo(byte[] codecInfo) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // The same array reference goes to every listener, so changes made by one are seen by
            // the next.
            listener.notifyA2dpCodecInfo(codecInfo);
        }
    }

    final public void notifyAudioFeatureCapability(byte[] feature) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyAudioFeatureCapability(feature);
        }
    }

    final public void notifyDynamicLRStatus(byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyDynamicLRStatus(status);
        }
    }

    final public void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV fieldTrialRelatedNV) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyFieldTrialRelatedNV(role, fieldTrialRelatedNV);
        }
    }

    final public void notifyFwInfo(AgentPartnerEnum role, String vid, String pid) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // getId() is called once per listener, so a null role throws NullPointerException on
            // the first listener, or not at all when none are registered.
            listener.notifyFwInfo(role.getId(), vid, pid);
        }
    }

    final public void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> gestureList) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyGetKeyMap(role, status, gestureList);
        }
    }

    final public void notifyNvkeyInfo(int role, byte status, short nvkeyId, byte[] data) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // The cast keeps only the low 8 bits of role: 1 stays 1, while 257 also becomes 1.
            listener.notifyNvkeyInfo((byte) role, status, nvkeyId, data);
        }
    }

    final public void notifyReloadNv(byte role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // 0 gives true; any other byte, such as 0x01 or 0xFF, gives false.
            listener.notifyReloadNv(role, status == 0);
        }
    }

    final public void notifyResumeDsp(byte role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // Both arguments are already bytes and are passed raw, with no boolean conversion.
            listener.notifyResumeDsp(role, status);
        }
    }

    final public void notifySetKeyMap(int role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // Both arguments are converted: role is narrowed to a byte, and status becomes status
            // == 0.
            listener.notifySetKeyMap((byte) role, status == 0);
        }
    }

    final public void notifyShareModeState(byte shareModeState) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyShareModeState(shareModeState);
        }
    }

    final public void notifySuspendDsp(int role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // The role is narrowed as in notifyNvkeyInfo, but the status byte is passed raw.
            listener.notifySuspendDsp((byte) role, status);
        }
    }

    final public void notifyUpdateDeviceData(int moduleId, Object data) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // data is the same reference for every listener; its type depends on moduleId.
            listener.notifyUpdateDeviceData(moduleId, data);
        }
    }

    final public void notifyUpdateDeviceStatus(int moduleId, int value) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyUpdateDeviceStatus(moduleId, value);
        }
    }

    final public void notifyScanBroadcastSourceBIS(AgentPartnerEnum role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            // These four broadcast calls reach default methods, so a listener that does not
            // override them receives nothing. Roles are converted with getId() as in notifyFwInfo.
            listener.notifyScanBroadcastSourceBIS(role.getId(), status);
        }
    }

    final public void notifySelectLeAudioBroadcastSource(AgentPartnerEnum role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifySelectLeAudioBroadcastSource(role.getId(), status);
        }
    }

    final public void notifyPlayLeAudioBisSubGroup(AgentPartnerEnum role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyPlayLeAudioBisSubGroup(role.getId(), status);
        }
    }

    final public void notifyStopLeAudioBis(AgentPartnerEnum role, byte status) {
        for (LorvevelMmiListener158x listener : mListenerMap.values()) {
            listener.notifyStopLeAudioBis(role.getId(), status);
        }
    }
}
