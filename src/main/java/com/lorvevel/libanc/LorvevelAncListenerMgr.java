/*
 * Keeps a registry of ANC listeners keyed by a string tag, and passes each device event to every
 * registered listener by calling the matching LorvevelAncListener method with the arguments
 * unchanged. addListener, removeListener and clearListener change the registry while holding a
 * lock on the instance. The notify methods read the map without that lock. Each event walks the
 * map's values view once, so listeners hear it in hash-map order, not in the order they were
 * added. A listener that throws ends the loop, and listeners not yet reached miss that event.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class LorvevelAncListenerMgr {

    private static final String TAG = "LorvevelAncListenerMgr";
    /**
     * Maps each tag to its listener. A ConcurrentHashMap lets the notify loops iterate while
     * another thread adds or removes without a ConcurrentModificationException. A change made
     * during a broadcast may or may not be seen by that broadcast.
     */
    private ConcurrentHashMap<String, LorvevelAncListener> mAddrListenerMap = new ConcurrentHashMap<>();
    /**
     * Shared logger fetched once when the manager is built. The notify methods from
     * notifyEnvironmentDetectionInfo onward log the event name before passing it on.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    public LorvevelAncListenerMgr() {
    }

    /**
     * Add an lorvevel listener
     *
     * @param tag Listener tag
     * @param l   Listener object
     */
    public final void addListener(String tag, LorvevelAncListener l) {
        synchronized (this) {
            // ConcurrentHashMap rejects null keys and values, so this early return keeps put from
            // throwing. A null tag or listener is dropped without any log.
            if (tag == null || l == null) {
                return;
            }
            // The first registration for a tag wins. A second add with the same tag is ignored,
            // even with a different listener, so a caller must remove the tag before swapping
            // listeners. The check and the put share the lock, so two racing adds with one tag
            // cannot both land.
            if (mAddrListenerMap.containsKey(tag)) {
                return;
            }
            gLogger.d(TAG, "addListener: tag = " + tag);
            mAddrListenerMap.put(tag, l);
        }
    }

    /**
     * Remove an lorvevel listener
     *
     * @param tmpAddr Listener tag
     */
    public final void removeListener(String tmpAddr) {
        // Logged before the null check, so a call with null still writes "tag = null".
        gLogger.d(TAG, "removeListener: tag = " + tmpAddr);
        synchronized (this) {
            if (tmpAddr == null) {
                return;
            }
            // Removing a tag that was never added changes nothing, yet "removed" is still logged
            // below.
            mAddrListenerMap.remove(tmpAddr);
            gLogger.d(TAG, "removed");
        }
    }

    /**
     * Remove all listeners
     */
    public final void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            // Drops every registration at once. A broadcast already iterating may still reach
            // listeners removed here.
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }
    }

    /**
     * To notify the app listeners to execute the "OnRespSuccess" function
     *
     * @param cmd You can determine what does the message responding to.
     */
    public final void notifyAppListenersSuccess(String cmd) {
        // Every notify method below repeats this loop: each non-null value gets the call, in map
        // order, on the caller's thread.
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.OnRespSuccess(cmd);
            }
        }
    }

    /**
     * Passes on a device response timeout with no arguments and no logging.
     */
    public final void onResponseTimeout() {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.onResponseTimeout();
            }
        }
    }

    /**
     * The stage name is passed through unchanged to each listener's onStopped.
     */
    public final void onStopped(String stageName) {
        // Logged once per event, not once per listener.
        gLogger.d(TAG, "onStopped: " + stageName);
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.onStopped(stageName);
            }
        }
    }

    public final void notifyUpdateDeviceStatus(int moduleId, int status) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyUpdateDeviceStatus(moduleId, status);
            }
        }
    }

    /**
     * Every listener gets the same data object reference, so a listener that changes it changes
     * what later listeners see.
     */
    public final void notifyUpdateDeviceData(int moduleId, Object dataObject) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyUpdateDeviceData(moduleId, dataObject);
            }
        }
    }

    public final void notifyAncUserTriggerResult(AncUserTriggerSettings result) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncUserTriggerResult(result);
            }
        }
    }

    public final void notifyAncUserTriggerState(String result) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncUserTriggerState(result);
            }
        }
    }

    public final void notifyAncStatus(byte control, short gain) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAncStatus(control, gain);
            }
        }
    }

    public final void notifySetAncPassThruGain(short gain) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifySetAncPassThruGain(gain);
            }
        }
    }

    public final void notifyEarCanalCompensationStatus(byte updateStatus, byte earCanalStatus, byte rampHighToLowStatus) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEarCanalCompensationStatus(updateStatus, earCanalStatus, rampHighToLowStatus);
            }
        }
    }

    /**
     * Calls OnAncTurnOn, whose name differs from this method's, and passes the byte unchanged as
     * the switch type.
     */
    public final void notifyAncTurnOn(byte status) {
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.OnAncTurnOn(status);
            }
        }
    }

    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "notifyEnvironmentDetectionInfo");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEnvironmentDetectionInfo(environmentDetectionInfo);
            }
        }
    }

    public final void notifyEnvironmentDetectionStatus(byte detectionStatus, byte environmentType) {
        gLogger.d(TAG, "notifyEnvironmentDetectionStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyEnvironmentDetectionStatus(detectionStatus, environmentType);
            }
        }
    }

    public final void notifyAdaptiveEqStatus(byte status, byte environmentType) {
        gLogger.d(TAG, "notifyAdaptiveEqStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqStatus(status, environmentType);
            }
        }
    }

    public final void notifyAdaptiveEqDetectionStatus(byte status, byte environmentType) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqDetectionStatus(status, environmentType);
            }
        }
    }

    public final void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte environmentType) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionRuntimeStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqDetectionRuntimeStatus(status, environmentType);
            }
        }
    }

    /**
     * Passes the AgentPartnerEnum through as given. This manager does no mapping between it and
     * the byte environment types used by the methods above.
     */
    public final void notifyAdaptiveEqIndex(AgentPartnerEnum environmentType, byte index) {
        gLogger.d(TAG, "notifyAdaptiveEqIndex");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqIndex(environmentType, index);
            }
        }
    }

    public final void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum environmentType, byte status) {
        gLogger.d(TAG, "notifyAdaptiveEqOutOfEarDetectionStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqOutOfEarDetectionStatus(environmentType, status);
            }
        }
    }

    public final void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte moduleType) {
        gLogger.d(TAG, "notifyAdaptiveEqSuspendUpdateStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyAdaptiveEqSuspendUpdateStatus(status, moduleType);
            }
        }
    }

    public final void notifyFullAdaptiveAncStatus(byte STATUS, FullAdaptiveAncInfo fullAdaptiveInfo) {
        gLogger.d(TAG, "notifyFullAdaptiveAncStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyFullAdaptiveAncStatus(STATUS, fullAdaptiveInfo);
            }
        }
    }

    /**
     * The byte array is not copied here, so each listener receives the same instance and a write
     * by one listener shows up for those called after it.
     */
    public final void notifyFullAdaptiveAncReport(byte type, byte[] data) {
        gLogger.d(TAG, "notifyFullAdaptiveAncReport");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyFullAdaptiveAncReport(type, data);
            }
        }
    }

    public final void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum environmentType, byte type, byte[] data) {
        gLogger.d(TAG, "notifyFullAdaptiveAncPerformanceData");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyFullAdaptiveAncPerformanceData(environmentType, type, data);
            }
        }
    }

    public final void notifyWindInfo(byte type, byte[] data) {
        gLogger.d(TAG, "notifyWindInfo");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyWindInfo(type, data);
            }
        }
    }

    /**
     * Last of the notify methods. Like the others, it returns nothing and gives no sign of whether
     * any listener was registered.
     */
    public final void notifyWindDetectionStatus(byte status, byte mode) {
        gLogger.d(TAG, "notifyWindDetectionStatus");
        for (LorvevelAncListener l : mAddrListenerMap.values()) {
            if (l != null) {
                l.notifyWindDetectionStatus(status, mode);
            }
        }
    }
}
