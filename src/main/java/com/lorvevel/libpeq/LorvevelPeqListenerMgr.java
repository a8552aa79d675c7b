/*
 * Keeps one PEQ listener per address string and fans every PEQ event out to all registered
 * listeners. Registration, removal and each broadcast all lock on this manager. A broadcast
 * therefore sees a fixed set of listeners, and add or remove calls from other threads wait until
 * it finishes. Event methods pass their argument through unchanged, and the manager holds no event
 * state of its own.
 */
package com.lorvevel.libpeq;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LorvevelPeqListenerMgr {

    private static final String TAG = "LorvevelPeqListenerMgr";

    /**
     * Keyed by address, so there is at most one listener per address; iteration follows the hash
     * map's order, not the order of registration.
     */
    private ConcurrentHashMap<String, LorvevelPeqListener> mAddrListenerMap = new ConcurrentHashMap<String, LorvevelPeqListener>();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public final void addListener(String address, LorvevelPeqListener lorvevelPeqListener) {
        synchronized (this) {
            if (address == null || lorvevelPeqListener == null) {
                return;
            }
            // An existing address keeps its first listener and a second add for the same address
            // is dropped, so remove it first to replace it.
            if (mAddrListenerMap.containsKey(address)) {
                return;
            }
            gLogger.d(TAG, "addListener: tag = " + address);
            mAddrListenerMap.put(address, lorvevelPeqListener);
        }
    }

    public final void removeListener(String address) {
        // Logs before the null check, so a null address is still logged but changes nothing.
        gLogger.d(TAG, "removeListener: tag = " + address);
        synchronized (this) {
            if (address == null) {
                return;
            }
            mAddrListenerMap.remove(address);
            gLogger.d(TAG, "removed");
        }
    }

    public final void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }
    }

    public final void OnActionCompleted(LorvevelPeqMgr.Action action) {
        synchronized (this) {
            // Listeners run while the lock is held, so a slow or blocking listener delays every
            // later listener and any other thread waiting to register.
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                entry.getValue().OnActionCompleted(action);
            }
        }
    }

    public final void OnActionError(LorvevelPeqMgr.Action action) {
        synchronized (this) {
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                entry.getValue().OnActionError(action);
            }
        }
    }

    public final void OnLoadPeqUiData(PeqUiDataStru peqUiDataStru) {
        synchronized (this) {
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                entry.getValue().OnLoadPeqUiData(peqUiDataStru);
            }
        }
    }

    public final void OnLoadPeqUiExtData(PeqUiExtDataStru peqUiExtDataStru) {
        synchronized (this) {
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                entry.getValue().OnLoadPeqUiExtData(peqUiExtDataStru);
            }
        }
    }

    public final void OnResponseTimeout(String stageName) {
        synchronized (this) {
            // Every listener receives the timeout, whatever address it was registered under.
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                if (entry != null)  {
                    entry.getValue().OnResponseTimeout(stageName);
                }
            }
        }
    }

    /**
     * Carries no data; each listener is only told that the event occurred.
     */
    public final void OnLoadBackupPeqSubContent() {
        synchronized (this) {
            for (Map.Entry<String, LorvevelPeqListener> entry : mAddrListenerMap.entrySet()) {
                entry.getValue().OnLoadBackupPeqSubContent();
            }
        }
    }

}
