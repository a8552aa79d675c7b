package com.lorvevel.libfota155x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMsg;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements the listener of FOTA process,
 * transmitting the message to the application client.
 */
public class LorvevelFotaExListenerMgr {
    private final static String TAG = "LorvevelFotaExListenerMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Keyed by tag. The notify methods iterate this concurrent map without taking the lock used by
     * add/remove, so a listener added or removed during a dispatch may or may not receive that
     * event. A callback may also remove its own listener without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, LorvevelFotaExListener> mAddrListenerMap = new ConcurrentHashMap<>();

    /**
     * Add a FOTA process listener.
     * @param tag  Note that a tag is related to a listener,
     *             which replace the listener that added previously.
     * @param listener For processing FOTA.
     */
    public final void addListener(String tag, LorvevelFotaExListener listener) {
        // The lock keeps the check and the put of concurrent add calls from interleaving. Dispatch
        // never takes this lock.
        synchronized (this) {
            if (null == tag || null == listener || mAddrListenerMap.contains(tag)) {
                return;
            }
            gLogger.d(TAG, "addListener: tag = " + tag);
            // put overwrites any listener already stored under the same tag, so a tag maps to at
            // most one listener.
            mAddrListenerMap.put(tag, listener);
        }
    }

    /**
     * Remove a FOTA process listener
     * @param tag address
     */
    public final void removeListener(String tag) {
        synchronized (this) {
            if (null == tag) {
                return;
            }

            mAddrListenerMap.remove(tag);
            gLogger.d(TAG, "removeListener: tag = " + tag);
        }
    }

    /**
     * Clear all FOTA process listeners.
     */
    public final void clearListener() {
        synchronized (this) {
            // A dispatch already iterating may still reach listeners cleared here, because the
            // map's iteration is weakly consistent.
            mAddrListenerMap.clear();
            gLogger.d(TAG, "ListenerMap: cleared");
        }
    }

    final void notifyAgentIsRight(boolean agentIsRight) {
        for (LorvevelFotaExListener listener : mAddrListenerMap.values()) {
            if (null != listener) {
                listener.onAgentChannelReceived(agentIsRight);
            }
        }
    }

    /**
     * Transmit the error occurred at specific FOTA process stage.
     *
     * @param stageEnum One of {@link FotaStageEnum}.
     * @param errorEnum One of {@link FotaErrorEnum}
     */
    final void notifyError(int stageEnum, int errorEnum) {
        gLogger.d(TAG, "notifyError(), stageEnum= " + stageEnum + ", errorEnum= " + errorEnum);
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onFailed(stageEnum, errorEnum);
            }
        }
    }

    final void notifyError(FotaErrorEnum errorEnum) {
        gLogger.d(TAG, "notifyError: " + FotaErrorMsg.findErrorMsg(errorEnum));
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                // This overload carries no stage, so listeners always receive the
                // FotaStageEnum.Unknown ordinal. Both values arrive as ordinals, so reordering
                // either enum changes the numbers clients see.
                myListener.onFailed(FotaStageEnum.Unknown.ordinal(), errorEnum.ordinal());
            }
        }
    }

    /**
     * Transmit when the firmware transmission is accomplished.
     */
    final void notifyTransferCompleted() {
        gLogger.d(TAG, "TransferCompleted");
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onTransferCompleted();
            }
        }
    }

    /**
     * Transmit the RHO ID to FOTA listener.
     *
     * @param rhoId RHO notification number
     */
    final void notifyRhoNotification(int rhoId) {
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onRhoNotification(rhoId);
            }
        }
    }

    /**
     * Transmit the message that device has rebooted.
     */
    final void notifyAppListenerRebooted() {
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onDeviceRebooted();
            }
        }
    }

    /**
     * Transmit FOTA progress change message.
     * @param agentPartner {@link AgentPartnerEnum}
     * @param progress current FOTA progress
     */
    final void notifyProgressChanged(AgentPartnerEnum agentPartner, int progress) {
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                // The stage is sent as the AgentPartnerEnum ordinal. A null agentPartner is only
                // dereferenced when at least one listener is registered.
                myListener.onProgressChanged(agentPartner.ordinal(), progress);
            }
        }
    }

    /**
     * Transmit when FOTA is completed.
     */
    final void notifyCompleted() {
        for (LorvevelFotaExListener myListener : mAddrListenerMap.values()) {
            if (null != myListener) {
                myListener.onCompleted();
            }
        }
    }
}
