/*
 * Keeps one listener per address and fans each device event out to every registered listener.
 * addListener and removeListener guard the address-keyed ConcurrentHashMap under this object's
 * monitor. The notify methods do not take that lock and walk the map's live values view, so a
 * listener added or removed during a dispatch may or may not be called. No order among listeners
 * is defined. A few notify methods turn a raw status byte into a boolean or an enum into its id,
 * and a few log the event before dispatch.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.AntennaInfo;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LorvevelMmiListenerMgr{
    private final static String TAG = "LorvevelMmiListenerMgr";
    /**
     * Shared logger instance, used only by the share-mode, pairing-mode and link notifications to
     * log before dispatch.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Keyed by address, so each address holds at most one listener; ConcurrentHashMap also rejects
     * null keys and values, which the null checks in addListener and removeListener avoid.
     */
    private ConcurrentHashMap<String, LorvevelMmiListener> mAddrListenerMap = new ConcurrentHashMap<>();

    final public void addListener(String addr, LorvevelMmiListener mmiListener) {
        // The lock makes the containsKey check and the put one step, so two callers racing with
        // the same address cannot both register.
        synchronized (this) {
            if (addr == null || mmiListener == null)
                return;
            // The first listener for an address wins: a second add with the same address is
            // ignored, not swapped in, so callers must remove the old one first to replace it.
            if(mAddrListenerMap.containsKey(addr)) {
               return;
            }
            mAddrListenerMap.put(addr, mmiListener);
        }
    }

    final public void removeListener(String addr) {
        synchronized (this) {
            if (addr == null)
                return;
            // Removing an address that was never added does nothing.
            mAddrListenerMap.remove(addr);
        }
    }

    final public void notifyAppListenersSuccess(String para) {
        // Listeners are called on the caller's thread one after another; if one throws, the
        // exception ends the loop and later listeners are skipped for this event.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.OnRespSuccess(para);
        }
    }

    final public void notifyGameModeStatueChanged(boolean gameModeEnabled) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.OnGameModeStateChanged(gameModeEnabled);
        }
    }

    final public void notifyPartnerExisting(boolean isExisting) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyPartnerIsExisting(isExisting);
        }
    }

    final public void notifyGameModeState(byte status) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyGameModeState(status);
        }
    }

    final public void onResponseTimeout() {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.onResponseTimeout();
        }
    }

    final public void onStopped(String stop_reason) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.onStopped(stop_reason);
        }
    }

    final public void notifyGetAntennaInfo(byte role, AntennaInfo info) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyGetAntennaInfo(role, info);
        }
    }

    final public void notifyAncStatus(byte status, short ancGain) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyAncStatus(status, ancGain);
        }
    }

    final public void notifySetAncPassThruGain(short value) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifySetAncPassThruGain(value);
        }
    }

    final public void notifyAncTurnOff(byte result) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.OnAncTurnOff(result);
        }
    }

    final public void notifyPassThrough(byte result) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.OnPassThrough(result);
        }
    }

    final public void notifyAncTurnOn(byte result) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.OnAncTurnOn(result);
        }
    }

    final public void notifyGetPassThruGain(short gain) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyGetPassThruGain(gain);
        }
    }

    final public void notifyDeviceType(boolean isTws) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyDeviceType(isTws);
        }
    }

    final public void notifyAgentIsRight(boolean isRight) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyAgentIsRight(isRight);
        }
    }

    final public void notifyDeviceName(byte result, boolean r_l_both, boolean partner, String deviceName) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyDeviceName(result,r_l_both,partner,deviceName);
        }
    }

    /**
     * With no listeners the enum is never touched; with at least one, a null r_l_both throws a
     * NullPointerException at getId().
     */
    final public void notifyFwVersion(AgentPartnerEnum r_l_both, String fw_version_str) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            // Listeners receive the enum's numeric id, not the enum itself.
            if (listener != null)
                listener.notifyFwVersion(r_l_both.getId(),fw_version_str);
        }
    }

    final public void notifyFwInfo(AgentPartnerEnum r_l_both, String fw_info_str, String fw_bt_addr) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyFwInfo(r_l_both.getId(), fw_info_str, fw_bt_addr);
        }
    }

    /**
     * Same conversion as notifySetKeyMap, notifyReloadNv and notifySetVaIndex: a status byte of 0
     * becomes true and any other value, such as 1 or 0xFF, becomes false.
     */
    final public void notifySetDeviceName(byte r_l_both, byte bSuccess) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener == null)
                continue;
            if(bSuccess == 0) {
                listener.notifySetDeviceName(r_l_both, true);
            }
            else {
                listener.notifySetDeviceName(r_l_both, false);
            }

        }
    }

    /**
     * Every listener gets the same list object, so a change made by one listener is seen by the
     * ones called after it.
     */
    final public void notifyGetKeyMap(byte r_l_both, boolean partner, List<LorvevelGestureInfo> keyStructs) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
	        if (listener != null)
	            listener.notifyGetKeyMap(r_l_both,partner,keyStructs);
        }
    }

    /**
     * bSuccess 0 is reported as success; every non-zero byte is reported as failure.
     */
    final public void notifySetKeyMap(byte r_l_both, byte bSuccess) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener == null)
                continue;
            if(bSuccess == 0) {
                listener.notifySetKeyMap(r_l_both, true);
            }
            else {
                listener.notifySetKeyMap(r_l_both, false);
            }

        }
    }

    /**
     * A zero status becomes true for the listener and every non-zero value becomes false.
     */
    final public void notifyReloadNv(byte r_l_both, byte bSuccess) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener == null)
                continue;
            if(bSuccess == 0) {
                listener.notifyReloadNv(r_l_both, true);
            }
            else {
                listener.notifyReloadNv(r_l_both, false);
            }
        }
    }

    final public void notifyGetVaIndex(byte r_l_both, boolean isValid, byte vaIndex) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyGetVaIndex(r_l_both,isValid, vaIndex);
        }
    }

    /**
     * Follows the zero-means-success rule used by the other set notifications.
     */
    final public void notifySetVaIndex(byte r_l_both, byte bSuccess) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener == null)
                continue;
            if(bSuccess == 0) {
                listener.notifySetVaIndex(r_l_both, true);
            }
            else {
                listener.notifySetVaIndex(r_l_both, false);
            }

        }
    }
    /**
     * The same byte array is handed to every listener in turn.
     */
    final public void notifyReadAncNv(byte[] data){
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyReadAncNv(data);
        }
    }

//leakage detection
    final public void notifyLeakageDetectionStatus(byte errCode, byte side_type, byte[] result, AgentPartnerEnum info_type) {
        // The result array and the info_type enum are passed through unchanged; only this method's
        // caller decides how side_type and info_type relate.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyLeakageDetectionStatus(errCode,side_type, result, info_type);
        }
    }

    final public void notifyBattery(byte r_l_both, byte value) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.OnBattery(r_l_both, value);
        }
    }

    final public void notifyIrOnOff(byte onOff) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyIrOnOff(onOff);
        }
    }

    /**
     * The response bytes go to each listener as they are; any change one listener makes to the
     * array is visible to the next.
     */
    final public void notifyCustomResp(byte[] data) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyCustomResp(data);
        }
    }

    final public void notifyA2dpInfo(A2dpInfo info){
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyA2dpInfo(info);
        }
    }

    final public void notifyFieldTrialRelatedNV(byte r_l_both, FieldTrialRelatedNV nv) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyFieldTrialRelatedNV(r_l_both, nv);
        }
    }

    final public void notifyUpdateDeviceStatus(int deviceId, int status) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyUpdateDeviceStatus(deviceId, status);
        }
    }

    final public void notifyUpdateDeviceData(int deviceId, Object data){
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyUpdateDeviceData(deviceId, data);
        }
    }

    final public void notifySetShareModeStatus(byte result) {
        // The log line is written even when no listener is registered; byte2HexStr shows the
        // status in hex, so 0x01 and 1 look the same in the log.
        gLogger.d(TAG, "notifySetShareModeStatus: status= " + Converter.byte2HexStr(result));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifySetShareModeStatus(result);
        }
    }

    final public void notifyShareModeState(byte status) {
        gLogger.d(TAG, "notifyShareModeState: state= " + Converter.byte2HexStr(status));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyShareModeState(status);
        }
    }

    final public void notifyPairingModeState(byte status) {
        gLogger.d(TAG, "notifyPairingModeState: state= " + Converter.byte2HexStr(status));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null)
                listener.notifyPairingModeState(status);
        }
    }

    /**
     * Only the count is logged, not the entries; total_count is passed as given and is not checked
     * against historyList.size().
     */
    final public void notifyLinkHistory(int total_count, List<byte[]> historyList){
        gLogger.d(TAG, "notifyLinkHistory: count= " + total_count);
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyLinkHistory(total_count, historyList);
        }
    }

    final public void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] addr, byte[] name){
        // Both status bytes are logged in hex before dispatch; addr and name are not logged.
        gLogger.d(TAG, "notifyLinkDeviceStatus: oldStatus= " + Converter.byte2HexStr(oldStatus) + ", newStatus= " + Converter.byte2HexStr(newStatus));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if(listener != null)
                listener.notifyLinkDeviceStatus(oldStatus, newStatus, addr, name);
        }
    }
}
