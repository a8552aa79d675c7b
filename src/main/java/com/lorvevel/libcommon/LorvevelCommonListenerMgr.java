/*
 * Keeps at most one listener per tag and fans each notification out to all of them. The map is
 * concurrent, so listeners may be added or removed while a notification runs without a
 * ConcurrentModificationException; one added mid-loop may or may not be called. Call order is
 * unspecified.
 */
package com.lorvevel.libcommon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands each report of LorvevelCommonMgr and its stages to every listener registered by tag. */
public class LorvevelCommonListenerMgr {
    private final Map<String, LorvevelCommonListener> mListeners = new ConcurrentHashMap<>();

    public final void addListener(String tag, LorvevelCommonListener listener) {
        // Null tags or listeners are dropped silently; reusing a tag replaces the listener
        // registered under it.
        if (tag != null && listener != null) {
            mListeners.put(tag, listener);
        }
    }

    public final void removeListener(String tag) {
        // Removing an unknown tag does nothing.
        if (tag != null) {
            mListeners.remove(tag);
        }
    }

    public final void clearListener() {
        mListeners.clear();
    }

    public final void notifyAppListenersSuccess(String stageName) {
        // An exception thrown by one listener propagates and skips the listeners not yet called,
        // here and in every notify method.
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.OnRespSuccess(stageName);
        }
    }

    public final void onStopped(String stageName) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onStopped(stageName);
        }
    }

    public final void onResponseTimeout() {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onResponseTimeout();
        }
    }

    public final void notifyReadChipName(boolean result, String chipName) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onNotifyReadChipName(result, chipName);
        }
    }

    public final void notifyReadDeviceType(byte linkType, byte subType) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onNotifyReadDeviceType(linkType, subType);
        }
    }

    public final void notifyReadDeviceRole(boolean isSucc, byte role) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onNotifyReadDeviceRole(isSucc, role);
        }
    }

    public final void notifyAvailableDstId(byte dstType, byte dstId) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onNotifyAvailableDstId(dstType, dstId);
        }
    }

    public final void notifyReadNvdmVersion(boolean isSuccess, byte version) {
        for (LorvevelCommonListener listener : mListeners.values()) {
            listener.onNotifyReadNvdmVersion(isSuccess, version);
        }
    }
}
