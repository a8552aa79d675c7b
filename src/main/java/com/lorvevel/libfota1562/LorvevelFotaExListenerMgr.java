/*
 * Holds extended FOTA listeners in a concurrent map keyed by an address tag and sends each event
 * to every listener: agent side, failure, transfer completion, reboot, progress and completion.
 * Adding, removing and clearing run under the instance lock and are logged, while broadcasts
 * iterate without the lock. Stage, error and role enums reach listeners as ordinals.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMsg;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class LorvevelFotaExListenerMgr {
    private final static String TAG = "LorvevelFotaExListenerMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private ConcurrentHashMap<String, LorvevelFotaExListener1562> mAddrListenerMap = new ConcurrentHashMap<>();

    public LorvevelFotaExListenerMgr() {
    }

    public final void addListener(String address, LorvevelFotaExListener1562 fotaExListener) {
        synchronized (this) {
            // A null tag or listener is ignored, which avoids the exception ConcurrentHashMap
            // throws on null keys or values.
            if (address == null || fotaExListener == null)
                return;

            // A duplicate tag keeps the listener already registered.
            if(mAddrListenerMap.containsKey(address))
                return;

            gLogger.d(TAG, "addListener: tag = "+address);
            mAddrListenerMap.put(address, fotaExListener);
        }
    }

    public final void removeListener(String address) {
        synchronized (this) {
            if (address == null)
                return;
            mAddrListenerMap.remove(address);
            gLogger.d(TAG, "removeListener: tag = "+address);
        }
    }

    public final void clearAllListener() {
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "clearAllListener");
        }
    }

    /**
     * Passes the flag to every listener's onAgentChannelReceived exactly as given.
     */
    final void notifyAgentIsRight(boolean isRight) {
        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onAgentChannelReceived(isRight);
            }
        }
    }

    /**
     * Takes ordinals the caller has already computed, unlike the enum overload below.
     */
    final void notifyError(int stageEnum, int errorEnum) {
        gLogger.d(TAG, "notifyError(), stageEnum= "+stageEnum +", errorEnum= "+errorEnum);

        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onFailed(stageEnum, errorEnum);
            }
        }
    }

    final void notifyError(FotaErrorEnum errorEnum) {
        gLogger.d(TAG, "notifyError: "+FotaErrorMsg.findErrorMsg(errorEnum));

        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                // No stage is known here, so the Unknown stage ordinal is sent together with the
                // error ordinal.
                lorvevelFotaListener.onFailed(FotaStageEnum.Unknown.ordinal(), errorEnum.ordinal());
            }
        }
    }

    final void notifyTransferCompleted() {
        gLogger.d(TAG, "TransferCompleted");
        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onTransferCompleted();
            }
        }
    }

    final void notifyAppListenerRebooted() {
        gLogger.d(TAG, "notifyAppListenerRebooted");
        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onDeviceRebooted();
            }
        }
    }

    /**
     * The role reaches listeners as its AgentPartnerEnum ordinal; percent is passed unchanged,
     * with no range check here.
     */
    final void notifyProgressChanged(AgentPartnerEnum role, int percent) {
        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onProgressChanged(role.ordinal(), percent);
            }
        }
    }

    final void notifyCompleted() {
        gLogger.d(TAG, "notifyCompleted");
        for (LorvevelFotaExListener1562 lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onCompleted();
            }
        }
    }
}
