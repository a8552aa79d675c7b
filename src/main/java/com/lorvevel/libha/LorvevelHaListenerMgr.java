/*
 * Holds HA listeners in a ConcurrentHashMap keyed by a string the caller chooses, and forwards
 * each event to all of them on the calling thread. Adding, removing and clearing are serialised on
 * this object. The notify methods iterate without a lock and rely on the map's weakly consistent
 * iteration, so a listener added or removed during a broadcast may or may not receive that event.
 * Listeners are called in no fixed order, because ConcurrentHashMap iteration order is
 * unspecified.
 */
package com.lorvevel.libha;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans out HA events to every registered LorvevelHaListener, synchronously on the caller's
 * thread, like LorvevelMmiListenerMgr.
 */
public class LorvevelHaListenerMgr {
    private static final String TAG = "LorvevelHaListenerMgr";
    /**
     * Holds one listener per key; a listener registered under two keys receives every event twice.
     */
    private ConcurrentHashMap<String, LorvevelHaListener> mAddrListenerMap = new ConcurrentHashMap<>();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * A null key or null listener is ignored silently, since ConcurrentHashMap would throw on
     * either.
     */
    public final void addListener(String key, LorvevelHaListener listener) {
        synchronized (this) {
            if (key == null) return;
            if (listener == null) return;
            gLogger.d(TAG, "addListener: tag = " + key);
            // put replaces any listener already stored under this key.
            mAddrListenerMap.put(key, listener);
        }
    }

    public final void removeListener(String key) {
        // Logged before the lock and before the null check, so even a null key shows up in the
        // log.
        gLogger.d(TAG, "removeListener: tag = " + key);
        synchronized (this) {
            // This check keeps ConcurrentHashMap.remove from throwing on a null key.
            if (key == null) return;
            mAddrListenerMap.remove(key);
        }
    }

    public final void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
        }
    }

    /**
     * No lock is held: iterating values() never throws ConcurrentModificationException, but an
     * exception thrown by one listener stops the rest from being called.
     */
    public final void notifyAppListenersSuccess(String stageName) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.OnRespSuccess(stageName);
        }
    }

    public final void onStopped(String stageName) {
        // Logged once per event, not once per listener.
        gLogger.d(TAG, "onStopped: " + stageName);
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.onStopped(stageName);
        }
    }

    public final void onResponseTimeout() {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.onResponseTimeout();
        }
    }

    /**
     * data is passed through uncast; each listener must know the type that belongs to a module.
     */
    public final void notifyUpdateDeviceData(int module, Object data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyUpdateDeviceData(module, data);
        }
    }

    /**
     * Like every notifyHa* method below, this forwards its arguments unchanged to the callback of
     * the same name; arrays are shared, not copied, so a listener that changes one changes what
     * later listeners see.
     */
    public final void notifyHaAeaSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaAeaSetting(side, data);
        }
    }

    public final void notifyHaAfcSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaAfcSetting(side, data);
        }
    }

    /**
     * agentPartnerId travels with the side so listeners can tell which device the audiogram came
     * from.
     */
    public final void notifyHaAudiogram(int agentPartnerId, byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaAudiogram(agentPartnerId, side, data);
        }
    }

    public final void notifyHaBeamformingSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaBeamformingSetting(side, data);
        }
    }

    public final void notifyHaHowlingDetectionSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaHowlingDetectionSetting(side, data);
        }
    }

    public final void notifyHaInearDetectionSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaInearDetectionSwitch(side, value);
        }
    }

    public final void notifyHaInrSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaInrSetting(side, data);
        }
    }

    public final void notifyHaLevelIndex(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaLevelIndex(side, data);
        }
    }

    public final void notifyHaLevelModeMaxCount(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaLevelModeMaxCount(side, data);
        }
    }

    public final void notifyHaLevelSyncSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaLevelSyncSwitch(side, value);
        }
    }

    public final void notifyHaMicControlChannel(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaMicControlChannel(side, value);
        }
    }

    public final void notifyHaMixModeSetting(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaMixModeSetting(side, data);
        }
    }

    public final void notifyHaModeIndex(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaModeIndex(side, value);
        }
    }

    public final void notifyHaMpoAdjustment(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaMpoAdjustment(side, data);
        }
    }

    /**
     * Both ears' mute bytes go out together in one call to each listener.
     */
    public final void notifyHaMute(byte side, byte leftStatus, byte rightStatus) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaMute(side, leftStatus, rightStatus);
        }
    }

    public final void notifyHaPuretoneGenerator(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaPuretoneGenerator(side, data);
        }
    }

    public final void notifyHaRestoreSetting(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaRestoreSetting(side, value);
        }
    }

    public final void notifyHaSpeakerRefTable(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaSpeakerRefTable(side, data);
        }
    }

    /**
     * The table and its modeIndex stay paired in a single call.
     */
    public final void notifyHaSpecificModeTable(byte side, byte modeIndex, byte[] table) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaSpecificModeTable(side, modeIndex, table);
        }
    }

    public final void notifyHaSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaSwitch(side, value);
        }
    }

    public final void notifyHaTestModeSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaTestModeSwitch(side, value);
        }
    }

    public final void notifyHaTuningModeStatus(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaTuningModeStatus(side, value);
        }
    }

    public final void notifyHaUserEQGain(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaUserEQGain(side, data);
        }
    }

    /**
     * The left and right switch bytes are forwarded as given, even when side names only one ear.
     */
    public final void notifyHaUserEQSwitch(byte side, byte leftOnOff, byte rightOnOff) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaUserEQSwitch(side, leftOnOff, rightOnOff);
        }
    }

    public final void notifyHaVolumeIndex(byte side, byte[] data) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaVolumeIndex(side, data);
        }
    }

    public final void notifyHaVolumeSyncSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaVolumeSyncSwitch(side, value);
        }
    }

    public final void notifyHaWnrSwitch(byte side, byte value) {
        for (LorvevelHaListener listener : mAddrListenerMap.values()) {
            listener.notifyHaWnrSwitch(side, value);
        }
    }

}
