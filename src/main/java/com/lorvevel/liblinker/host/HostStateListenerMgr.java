/*
 * Keeps a registry of HostStateListener objects keyed by a caller-chosen name and passes each host
 * state event (connected, disconnected, initialized, error, waiting connectable) to every
 * registered listener. Adding, removing, clearing and every broadcast all synchronize on the
 * manager instance, so these methods never change the set of listeners while a broadcast is
 * running. Listener callbacks run on the thread that reported the event, with that lock held. Each
 * name maps to one listener, and the first registration under a name holds until it is removed.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostStateListenerMgr {

    static final String TAG = "HostStateListenerMgr";
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * ConcurrentHashMap does not keep insertion order, so broadcasts reach listeners in no fixed
     * order.
     */
    private ConcurrentHashMap<String, HostStateListener> mNameListenerMap = new ConcurrentHashMap<>();

    /**
     * Returns false for a null name or listener, or when the name is already taken, and the
     * existing entry is not replaced. For example, addListener("ui", a) followed by
     * addListener("ui", b) returns true and then false, and a stays registered.
     */
    public final boolean addListener (String name, HostStateListener listener) {
        synchronized (this) {
            if (name == null || listener == null) {
                return false;
            }
            if (mNameListenerMap.containsKey(name)) {
                return false;
            }
            mNameListenerMap.put(name, listener);
            gLogger.d(TAG, "state = Listener added: " + name);
            gLogger.d(TAG, "state = Listener cnt: " + mNameListenerMap.entrySet().size());
            return true;
        }
    }

    /**
     * Returns false when the name is null or not registered, and true once the entry is gone.
     */
    public final boolean removeListener (String name) {
        synchronized (this) {
            if (name == null) {
                return false;
            }
            if (!mNameListenerMap.containsKey(name)) {
                return false;
            }

            mNameListenerMap.remove(name);
            gLogger.d(TAG, "state = Listener removed: " + name);
            return true;
        }
    }

    public final boolean clearAllListener () {
        gLogger.d(TAG, "function = clearAllListener()");
        synchronized (this) {
            mNameListenerMap.clear();
            return true;
        }
    }

    /**
     * Not synchronized; later log calls from any method use the new logger.
     */
    public final void setLogger (LorvevelLogger gLogger) {
        this.gLogger = gLogger;
    }

    /**
     * A listener that calls addListener or removeListener from inside its callback re-enters the
     * lock, because Java monitors are reentrant. The map's weakly consistent iterator tolerates
     * that change and does not throw ConcurrentModificationException.
     */
    public final void onHostConnected () {
        gLogger.d(TAG, "function = onHostConnected()");
        synchronized(this) {
            for (Map.Entry<String, HostStateListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostConnected();
            }
        }
    }

    public final void onHostDisconnected () {
        gLogger.d(TAG, "function = onHostDisconnected()");
        synchronized(this) {
            for (Map.Entry<String, HostStateListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostDisconnected();
            }
        }
    }

    public final void onHostInitialized () {
        gLogger.d(TAG, "function = onHostInitialized()");
        synchronized(this) {
            for (Map.Entry<String, HostStateListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostInitialized();
            }
        }
    }

    /**
     * The error code is passed unchanged to every listener.
     */
    public final void onHostError (int errorType) {
        gLogger.d(TAG, "function = onHostError: " + errorType);
        synchronized(this) {
            for (Map.Entry<String, HostStateListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostError(errorType);
            }
        }
    }

    public final void onHostWaitingConnectable() {
        gLogger.d(TAG, "function = onHostWaitingConnectable()");
        synchronized(this) {
            for (Map.Entry<String, HostStateListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostWaitingConnectable();
            }
        }
    }
}
