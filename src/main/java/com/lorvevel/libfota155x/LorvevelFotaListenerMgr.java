package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMsg;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements the listener of FOTA process.
 */
public class LorvevelFotaListenerMgr {
    private final static String TAG = "LorvevelFotaListenerMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Keyed by tag. Notifications iterate without the add/remove lock, so a listener added or
     * removed mid-dispatch may or may not get that event. Callbacks may remove themselves without
     * a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, LorvevelFotaListener> mAddrListenerMap = new ConcurrentHashMap<>();

    /**
     * Add a FOTA process listener.
     * @param tag  Note that a tag is related to a listener,
     *             which replace the listener that added previously.
     * @param listener For processing FOTA.
     */
    public final void addListener(String tag, LorvevelFotaListener listener) {
        // The lock keeps the check and the put of concurrent add calls from interleaving. Dispatch
        // never takes this lock.
        synchronized (this) {
            if (null == tag || null == listener || mAddrListenerMap.contains(tag)) {
                return;
            }
            // put overwrites any listener already stored under the same tag, so a tag maps to at
            // most one listener.
            mAddrListenerMap.put(tag, listener);
        }
    }

    /**
     * Remove a FOTA process listener.
     *
     * @param tag address
     */
    public final void removeListener(String tag) {
        synchronized (this) {
            if (null == tag) {
                return;
            }
            // Removing a tag that was never added does nothing.
            mAddrListenerMap.remove(tag);
        }
    }

    final void notifyRho(byte rho) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                // The byte widens to int with sign extension, so a device value of 0xF0 reaches
                // the listener as -16, not 240.
                myListener.onRhoNotification(rho);
            }
        }
    }

    final void notifyAgentIsRight(boolean agentIsRight) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onAgentChannelReceived(agentIsRight);
            }
        }
    }

    /**
     * Notify that the FOTA process has successfully completed.
     *
     * @param reason Prompt message
     */
    public final void notifyAppListenerCompleted(String reason) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyCompleted(reason);
            }
        }
    }

    /**
     * Notifies that an error occurred in the FOTA process.
     *
     * @param stageEnum   {@link FotaStageEnum}
     * @param errorEnum      {@link FotaErrorEnum}
     */
    public final void notifyAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum, String reason) {
        gLogger.d(TAG, "notifyAppListenerError: " + reason);
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                // Stage and error reach listeners as enum ordinals, so reordering either enum
                // changes the numbers clients receive.
                myListener.notifyError(stageEnum.ordinal(), errorEnum.ordinal(), reason);
            }
        }
    }
    public final void notifyAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum) {
        // The prompt message is looked up from the error enum, so callers without their own text
        // still send one.
        this.notifyAppListenerError(stageEnum, errorEnum, FotaErrorMsg.findErrorMsg(errorEnum));
    }

    /**
     * Notifies that the FOTA process has been interrupted.
     */
    final void notifyAppListenerInterrupted(String reason) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyInterrupted(reason);
            }
        }
    }

    final void notifyAppListenerUnexpectedlyDisconnected() {
        // An unexpected disconnect goes to listeners through notifyError with stage None, never
        // through notifyInterrupted.
        this.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    /**
     * Notifies FOTA process information message.
     *
     * @param message prompt message
     */
    public final void notifyAppListenerStatus(String message) {
        // Every status message is logged, even when no listener is registered.
        gLogger.d(TAG, message);
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyStatus(message);
            }
        }
    }

    /**
     * Notifies that the battery level is low.
     */
    public final void notifyBatteryLevelLow() {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyBatterLevelLow();
            }
        }
    }

    /**
     * Notifies the available dual device action.
     *
     * @param dualAction the value of dual device action
     */
    public final void notifyDualAction(FotaDualActionEnum dualAction) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onAvailableDualActionUpdated(dualAction);
            }
        }
    }

    /**
     * Notifies the available single device action.
     *
     * @param singleAction the value of single device action
     */
    public final void notifySingleAction(FotaSingleActionEnum singleAction) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onAvailableSingleActionUpdated(singleAction);
            }
        }
    }

    /**
     * Notifies that a event occurred in FOTA process
     *
     * @param role    the AgentPartnerEnum id of the device whose state this is
     */
    public final void notifyStageEnum(byte role, String state,int fotaState) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyStateEnum(role, state,fotaState);
            }
        }
    }

    /**
     * Notifies the device model name.
     *
     * @param modelName for FOTA version tool
     */
    public final void notifyModelName(String modelName) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onModelNameReceived(modelName);
            }
        }
    }

    /**
     * Notifies the battery status of the device.
     */
    public final void notifyBatteryStatus(byte role, int batteryLevel) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onBatteryStatusReceived(role, batteryLevel);
            }
        }
    }

    /**
     * A noticing method for FOTA process about current upgrading progress.
     */
    public final void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount,
                                        int completedTaskCount, int totalTaskCount, int totalProgress) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                // The values pass through unchanged, with no scaling or range check applied here.
                myListener.onProgressUpdated(stageName, completedStageCount, totalStageCount,
                        completedTaskCount, totalTaskCount, totalProgress);
            }
        }
    }

    /**
     * Notifies the version received from the device.
     *
     * @param role       the AgentPartnerEnum id of the device the version belongs to
     * @param version    receives the version from the device
     */
    public final void notifyVersion(byte role, String version) {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onVersionReceived(role, version);
            }
        }
    }

    /**
     * Indicates to the FOTA listener that the partner has completed firmware transmission.
     */
    public final void notifyPartnerTransferComplete() {
        for (LorvevelFotaListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.notifyPartnerTransferComplete();
            }
        }
    }
}
