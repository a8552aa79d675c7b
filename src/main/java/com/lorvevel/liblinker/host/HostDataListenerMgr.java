package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keyed registry of data listeners. Each key is unique and null keys or listeners are rejected.
 */
class HostDataListenerMgr {
    static final String TAG = "HostDataListenerMgr";
    private ConcurrentHashMap<String, HostDataListener> mNameListenerMap;
    private LorvevelLogger gLogger;

    public HostDataListenerMgr() {
        gLogger = LorvevelLogger.getInstance();
        mNameListenerMap = new ConcurrentHashMap<String, HostDataListener>();
    }

    public final boolean addListener(String key, HostDataListener listener) {
        synchronized (this) {
            if (key == null || listener == null) {
                return false;
            } else if (mNameListenerMap.containsKey(key)) {
                return false;
            }

            mNameListenerMap.put(key, listener);
            gLogger.d(TAG, "state = Listener added: " + key);
            return true;
        }
    }

    public final boolean removeListener(String key) {
        synchronized (this) {
            if (key == null) {
                return false;
            } else if (!mNameListenerMap.containsKey(key)) {
                return false;
            }

            mNameListenerMap.remove(key);
            gLogger.d(TAG, "state = Listener removed: " + key);
            return true;
        }
    }

    public final boolean clearAllListener() {
        gLogger.d(TAG, "function = clearAllListener()");

        synchronized (this) {
            mNameListenerMap.clear();
        }

        return true;
    }

    public final void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    /**
     * Listeners are tried in map order until one consumes the packet. The "LorvevelMmiMgr" listener
     * is skipped in the loop and gets the packet last, and only if no other listener consumed it.
     * The key match is case-insensitive in the loop but exact in the final lookup.
     */
    public final void onHostPacketReceived(byte[] data) {

        try {
            // must make sure LorvevelMmiMgr will be called at the last one
            for (Map.Entry<String, HostDataListener> entry : mNameListenerMap.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("LorvevelMmiMgr"))
                    continue;

                boolean isConsumed = entry.getValue().onHostPacketReceived(data);

                if (isConsumed) {
                    return;
                }
            }

            if (mNameListenerMap.containsKey("LorvevelMmiMgr")) {
                mNameListenerMap.get("LorvevelMmiMgr").onHostPacketReceived(data);
            }

        } catch (Exception exception) {
            gLogger.e(exception);
        }
    }

    /**
     * A timeout goes to every listener, and none of them can consume it.
     */
    public final void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) {
        gLogger.d(TAG, "function = onHostScheduleTimeout()");

        synchronized (this) {
            for (Map.Entry<String, HostDataListener> entry : mNameListenerMap.entrySet()) {
                entry.getValue().onHostScheduleTimeout(scheduledData);
            }
        }
    }
}
