/*
 * Keeps app listeners in a concurrent map keyed by address and forwards each FOTA event to every
 * registered listener. Adding, removing and clearing take the instance lock. The notify loops
 * iterate the map without that lock, so a listener added or removed during a broadcast may or may
 * not receive it. notifyDualAction and notifySingleAction both clear the shared
 * FotaStage.gIsDoingCommit flag, the first before calling listeners and the second after.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMsg;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class Lorvevel1562FotaListenerMgr {
    private final static String TAG = "Airoha1562FotaListenerMgr";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Being concurrent, the map can be iterated safely by the notify loops while the register
     * methods hold the lock.
     */
    private ConcurrentHashMap<String, Lorvevel1562FotaListener> mAddrListenerMap = new ConcurrentHashMap<>();

    public Lorvevel1562FotaListenerMgr() {
    }

    public final void addListener(String address, Lorvevel1562FotaListener fotaListener) {
        synchronized (this) {
            // A null address or listener is ignored; ConcurrentHashMap would otherwise throw on a
            // null key or value.
            if (address == null || fotaListener == null)
                return;

            // The first registration for an address wins; a later listener for the same address is
            // dropped, not swapped in.
            if(mAddrListenerMap.containsKey(address))
                return;

            mAddrListenerMap.put(address, fotaListener);
        }
    }

    public final void removeListener(String address) {
        synchronized (this) {
            if (address == null)
                return;
            // Removing an unknown address does nothing.
            mAddrListenerMap.remove(address);
        }
    }

    public final void clear() {
        synchronized (this) {
            mAddrListenerMap.clear();
        }
    }

    final void notifyAppListenerUnexpectedlyDisconnected() {
        // Sends stage None with ABNORMALLY_DISCONNECTED, and the message text comes from
        // FotaErrorMsg.
        notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    public final void notifyAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum) {
        // Looks up the message text for the error in FotaErrorMsg, then delegates to the
        // three-argument overload.
        notifyAppListenerError(stageEnum, errorEnum, FotaErrorMsg.findErrorMsg(errorEnum));
    }

    public final void notifyAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum, String errorMsg) {
        gLogger.d(TAG, "notifyAppListenerError: "+errorMsg);

        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                // Enums cross to listeners as ordinals, so a listener must map them back by
                // position.
                lorvevelFotaListener.notifyError(stageEnum.ordinal(), errorEnum.ordinal(), errorMsg);
            }
        }
    }

    public final void notifyAppListenerCompleted(String msg) {

        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.notifyCompleted(msg);
            }
        }
    }

    public final void notifyAppListenerInterrupted(String msg) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.notifyInterrupted(msg);
            }
        }
    }

    /**
     * Logs the text and then forwards it unchanged to every listener's notifyStatus.
     */
    public final void notifyAppListnerStatus(String msg) {
        gLogger.d(TAG, msg);

        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.notifyStatus(msg);
            }
        }
    }

    public final void notifyBatteryStatusReceived(byte role, int batteryLevel) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onBatteryStatusReceived(role, batteryLevel);
            }
        }
    }

    protected final void notifyDualAction(FotaDualActionEnum fotaDualActionEnum) {
        // The flag is cleared before listeners run, so a listener that reads it sees false.
        if (FotaStage.gIsDoingCommit) {
            FotaStage.gIsDoingCommit = false;
        }

        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onAvailableDualActionUpdated(fotaDualActionEnum);
            }
        }
    }

    public final void onDualFotaInfoUpdated(FotaDualInfo fotaDualInfo) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onDualFotaInfoUpdated(fotaDualInfo);
            }
        }
    }

    public final void notifySingleAction(FotaSingleActionEnum fotaSingleActionEnum) {
        gLogger.d(TAG, "notifySingleAction: "+fotaSingleActionEnum);
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onAvailableSingleActionUpdated(fotaSingleActionEnum);
            }
        }

        // Here the flag is cleared only after every listener has been called, so during those
        // callbacks it still holds its earlier value.
        if (FotaStage.gIsDoingCommit) {
            FotaStage.gIsDoingCommit = false;
        }
    }

    public final void onSingleFotaInfoUpdated(FotaSingleInfo fotaSingleInfo) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onSingleFotaInfoUpdated(fotaSingleInfo);
            }
        }
    }

    public final void onProgressUpdated(String stageName, int completedStageCount, int totalStageCount, int completedTaskCount, int totalTaskCount) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onProgressUpdated(stageName, completedStageCount, totalStageCount, completedTaskCount, totalTaskCount);
            }
        }
    }

    public final void onFileSystemTypeReceived(boolean isNeedToUpdateFileSystem) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onFileSystemTypeReceived(isNeedToUpdateFileSystem);
            }
        }
    }

    /**
     * The role is passed as the enum itself here, unlike the battery callback, which gets a byte.
     */
    public final void onFileSystemVersionReceived(AgentPartnerEnum role, String fsVersion) {
        for (Lorvevel1562FotaListener lorvevelFotaListener : mAddrListenerMap.values()) {
            if (lorvevelFotaListener != null) {
                lorvevelFotaListener.onFileSystemVersionReceived(role, fsVersion);
            }
        }


    }
}
