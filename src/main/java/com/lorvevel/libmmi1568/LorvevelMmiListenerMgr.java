/*
 * Listeners live in a ConcurrentHashMap, so they can be added or removed from any thread while
 * events are being delivered. Each notify method loops over the current values and forwards its
 * arguments unchanged to the matching LorvevelMmiListener1568 method. With no listeners, a call
 * does nothing. Listeners run on the caller's thread in the map's iteration order, not in
 * registration order. A listener that throws stops delivery to those after it in the loop.
 */
package com.lorvevel.libmmi1568;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans the 1568 MMI manager's events out to every registered listener (keyed by a tag; the first
 * listener of a tag stays until it is removed).
 */
public class LorvevelMmiListenerMgr {
    /**
     * Keyed by tag, so a listener is removed by its tag, never by instance.
     */
    private final ConcurrentHashMap<String, LorvevelMmiListener1568> mListenerMap = new ConcurrentHashMap<>();

    final public void addListener(String tag, LorvevelMmiListener1568 listener) {
        // Nulls are dropped here because ConcurrentHashMap throws NullPointerException on a null
        // key or value.
        if (tag == null || listener == null)
            return;
        // putIfAbsent means a second listener under a tag already in use is dropped without
        // notice. Call removeListener first to replace it.
        mListenerMap.putIfAbsent(tag, listener);
    }

    final public void removeListener(String tag) {
        if (tag == null)
            return;
        // Removing a tag that is not registered does nothing.
        mListenerMap.remove(tag);
    }

    final public void clearListener() {
        // After this, events reach no one until addListener is called again.
        mListenerMap.clear();
    }

    final public void notifyAppListenersSuccess(String stageName) {
        // values() of a ConcurrentHashMap is weakly consistent, so this loop never throws
        // ConcurrentModificationException. A listener added or removed during delivery may or may
        // not be called.
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.OnRespSuccess(stageName);
        }
    }

    final public void onResponseTimeout() {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.onResponseTimeout();
        }
    }

    final public void onStopped(String stageName) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.onStopped(stageName);
        }
    }

    final public void notifyAdvancedPassthroughOnOff(byte status) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyAdvancedPassthroughOnOff(status);
        }
    }

    /**
     * Mode and minutes are passed through without any range check.
     */
    final public void notifyAutoPowerOffStatus(byte mode, int minutes) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyAutoPowerOffStatus(mode, minutes);
        }
    }

    final public void notifySetAutoPowerOffStatus(byte status) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifySetAutoPowerOffStatus(status);
        }
    }

    final public void notifyGameChatMixRatio(byte ratio) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyGameChatMixRatio(ratio);
        }
    }

    final public void notifyGameMicVolume(byte volume) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyGameMicVolume(volume);
        }
    }

    final public void notifyIrOnOff(byte onOff) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyIrOnOff(onOff);
        }
    }

    final public void notifyLeAudioState(byte state) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyLeAudioState(state);
        }
    }

    /**
     * Every listener gets the same array reference, so a listener that changes it changes what
     * later listeners see.
     */
    final public void notifyReadAncNv(byte[] nvData) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyReadAncNv(nvData);
        }
    }

    final public void notifySetShareModeStatus(byte status) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifySetShareModeStatus(status);
        }
    }

    final public void notifyShareModeState(byte state) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyShareModeState(state);
        }
    }

    /**
     * The level is a short here, while the other values are single bytes.
     */
    final public void notifySidetoneLevel(short level) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifySidetoneLevel(level);
        }
    }

    final public void notifySidetoneState(byte state) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifySidetoneState(state);
        }
    }

    final public void notifyTouchOnOff(byte onOff) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyTouchOnOff(onOff);
        }
    }

    /**
     * The same data object goes to every listener, so none of them should change it in place.
     */
    final public void notifyUpdateDeviceData(int moduleId, Object data) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyUpdateDeviceData(moduleId, data);
        }
    }

    /**
     * Both values are plain ints, passed through as given.
     */
    final public void notifyUpdateDeviceStatus(int moduleId, int status) {
        for (LorvevelMmiListener1568 listener : mListenerMap.values()) {
            listener.notifyUpdateDeviceStatus(moduleId, status);
        }
    }
}
