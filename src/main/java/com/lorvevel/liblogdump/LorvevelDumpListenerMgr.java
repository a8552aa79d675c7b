/*
 * Keeps listeners in a ConcurrentHashMap keyed by a caller-chosen string and forwards each
 * notification by looping over the map's values on the caller's thread. Adding and removing lock
 * the instance, but the notify methods do not. They iterate the concurrent map's weakly consistent
 * view, so a listener added or removed during a fan-out may or may not be called, and no
 * ConcurrentModificationException arises. The order of calls among listeners follows the map, not
 * the order of registration.
 */
package com.lorvevel.liblogdump;

import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans out dump events to every registered LorvevelDumpListener, synchronously on the caller's
 * thread, like LorvevelMmiListenerMgr.
 */
public class LorvevelDumpListenerMgr {
    private static final String TAG = "LorvevelDumpListenerMgr";
    /**
     * One listener per key: adding with a key already present replaces the earlier listener.
     */
    private ConcurrentHashMap<String, LorvevelDumpListener> mListenerMap = new ConcurrentHashMap<>();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public final void addListener(String key, LorvevelDumpListener listener) {
        synchronized (this) {
            // Null keys or listeners are ignored rather than rejected; ConcurrentHashMap itself
            // would throw on a null key or value.
            if (key == null) return;
            if (listener == null) return;
            gLogger.d(TAG, "addListener: tag = " + key);
            mListenerMap.put(key, listener);
        }
    }

    public final void removeListener(String key) {
        // This logs before the null check, so a null key is logged and then ignored.
        gLogger.d(TAG, "removeListener: tag = " + key);
        synchronized (this) {
            if (key == null) return;
            mListenerMap.remove(key);
        }
    }

    /**
     * Clears every listener; later notifications reach no one until addListener is called again.
     */
    public final void removeAllListener() {
        synchronized (this) {
            mListenerMap.clear();
        }
    }

    /**
     * Same effect as notifyRespSuccess: both forward onRespSuccess to every listener.
     */
    public final void notifyAppListenersSuccess(String stageName) {
        // An exception thrown by a listener leaves this loop, so listeners later in the map are
        // not told; the same holds in every notify method.
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onRespSuccess(stageName);
        }
    }

    public final void notifyRespSuccess(String stageName) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onRespSuccess(stageName);
        }
    }

    public final void notifyRespError(String stageName, String message) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onRespError(stageName, message);
        }
    }

    /**
     * Although it is named like the listener callback, this is the fan-out: it forwards onStopped
     * to each listener.
     */
    public final void onStopped(String stageName) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onStopped(stageName);
        }
    }

    public final void notifyResponseTimeout(String stageName) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onResponseTimeout(stageName);
        }
    }

    /**
     * Also a fan-out despite its name, passing item and status on unchanged.
     */
    public final void onUpdateStatus(String item, byte status) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.onUpdateStatus(item, status);
        }
    }

    public final void notifyUpdateLog(String log) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyUpdateLog(log);
        }
    }

    public final void notifyUpdateOnlineLog(String log) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyUpdateOnlineLog(log);
        }
    }

    public final void notifyUpdateLogCount() {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyUpdateLogCount();
        }
    }

    public final void notifyBootReason(String reason) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyBootReason(reason);
        }
    }

    public final void notifyUpdateModuleInfo(byte[] moduleInfo, boolean isLast) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyUpdateModuleInfo(moduleInfo, isLast);
        }
    }

    public final void notifyCpuFilterInfo(byte cpuId, byte onOff, byte level) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyCpuFilterInfo(cpuId, onOff, level);
        }
    }

    public final void notifyOfflineLogStatus(byte status) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyOfflineLogStatus(status);
        }
    }

    public final void notifyExceptionStatus(byte status) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyExceptionStatus(status);
        }
    }

    public final void notifyOfflineLogRegion(int start, int length, DumpTypeEnum type) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyOfflineLogRegion(start, length, type);
        }
    }

    /**
     * Arguments go out in the same order, length before addr.
     */
    public final void notifyUpdateDumpAddrLength(int length, int addr, DumpTypeEnum type, int regionIdx) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyUpdateDumpAddrLength(length, addr, type, regionIdx);
        }
    }

    public final void notifySystemLogPort(byte port) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifySystemLogPort(port);
        }
    }

    public final void notifySystemLogSettingDone() {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifySystemLogSettingDone();
        }
    }

    public final void notifyDumpCompatibleStatus(boolean isCompatible) {
        for (LorvevelDumpListener listener : mListenerMap.values()) {
            listener.notifyDumpCompatibleStatus(isCompatible);
        }
    }

}
