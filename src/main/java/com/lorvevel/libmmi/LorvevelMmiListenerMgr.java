/*
 * Keeps keyed LorvevelMmiListener registrations and relays device MMI events to all of them.
 * addListener, removeListener and clearListener change the map under this object's monitor, while
 * each notify method walks the map's values without that lock, so a listener added or removed
 * mid-relay may or may not be reached. Most notify methods forward arguments unchanged; some
 * convert first: a status byte becomes a success flag, an AgentPartnerEnum becomes its byte id,
 * voice-prompt language bytes become hex strings. No notify method catches exceptions, so one
 * thrown by a listener stops the relay for the rest.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fans out MMI events to every registered LorvevelMmiListener. Each notify method calls the
 * listeners synchronously on the caller's thread, in map iteration order, which is not
 * registration order.
 */
public class LorvevelMmiListenerMgr {
    private static final String TAG = "LorvevelMmiListenerMgr";
    /**
     * Keys are caller-chosen strings; ConcurrentHashMap rejects null keys and values, which is why
     * addListener filters nulls before put.
     */
    private ConcurrentHashMap<String, LorvevelMmiListener> mAddrListenerMap = new ConcurrentHashMap<>();
    /**
     * Shared logger singleton, used only for the debug traces in this class.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * A null key or a null listener is ignored silently rather than reported to the caller.
     */
    public final void addListener(String key, LorvevelMmiListener listener) {
        synchronized (this) {
            if (key == null) return;
            if (listener == null) return;
            if (mAddrListenerMap.contains(key)) return;
            gLogger.d(TAG, "addListener: tag = " + key);
            mAddrListenerMap.put(key, listener);
        }

    }

    /**
     * The first trace is written outside the lock, so it appears even for a null key; removing a
     * key that isn't registered changes nothing.
     */
    public final void removeListener(String key) {
        gLogger.d(TAG, "removeListener: tag = " + key);
        synchronized (this) {
            if (key == null) return;
            mAddrListenerMap.remove(key);
            gLogger.d(TAG, "removed");

        }
    }

    /**
     * Drops every registration at once; notify calls made afterwards reach no one until listeners
     * are added again.
     */
    public final void clearListener() {
        gLogger.d(TAG, "clearListener");
        synchronized (this) {
            mAddrListenerMap.clear();
            gLogger.d(TAG, "cleared");
        }
    }

    /**
     * Notify whether agent is right
     */
    public final void notifyAgentIsRight(boolean isRight) {
        // Walks the live values view and calls each listener once; with no listeners registered
        // the call does nothing.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyAgentIsRight(isRight);
            }
        }
    }

    /**
     * The boolean form goes to onGameModeStateChanged, while notifyGameModeState below passes the
     * raw byte to the listener's byte-taking method.
     */
    public final void notifyGameModeStatueChanged(boolean isEnabled) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.onGameModeStateChanged(isEnabled);
            }
        }
    }

    public final void notifyGameModeState(byte isEnabled) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGameModeState(isEnabled);
            }
        }
    }

    /**
     * Notify response of partner existing
     */
    public final void notifyPartnerExisting(boolean isExisting) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyPartnerIsExisting(isExisting);
            }
        }
    }

    /**
     * Notify the response of pass through gain
     */
    public final void notifyGetPassThruGain(short passThroughGain) {
        // Gain values pass through untouched; no range check or unit conversion is done here or in
        // the two setter relays below.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGetPassThruGain(passThroughGain);
            }
        }
    }

    /**
     * Notify the response of setting ANC pass through gain
     */
    public final void notifySetAncPassThruGain(short passThroughGain) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifySetAncPassThruGain(passThroughGain);
            }
        }
    }

    /**
     * Notify the response of setting ANC pass through pure gain only
     */
    public final void notifySetAncPassThruPureGainOnly(short passThroughGain) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifySetAncPassThruPureGainOnly(passThroughGain);
            }
        }
    }

    /**
     * notify app listeners success
     */
    public final void notifyAppListenersSuccess(String message) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnRespSuccess(message);
            }
        }
    }

    /**
     * notify app listeners find me state
     */
    public final void notifyFindMeState(byte status) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnFindMeState(status);
            }
        }
    }

    /**
     * notify app listeners Battery
     */
    public final void notifyBattery(byte level, byte levelOther) {
        // Both battery bytes are forwarded in the same order; level and levelOther are not
        // combined or checked here.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnBattery(level, levelOther);
            }
        }
    }

    /**
     * notify app listeners turn ANC on
     */
    public final void notifyAncTurnOn(byte driver) {
        // The byte named driver here arrives as the listener's status argument; notifyPassThrough
        // and notifyAncTurnOff do the same.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnAncTurnOn(driver);
            }
        }
    }

    /**
     * notify app listeners set pass through mode on
     */
    public final void notifyPassThrough(byte driver) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnPassThrough(driver);
            }
        }
    }

    /**
     * notify app listeners turn ANC off
     */
    public final void notifyAncTurnOff(byte driver) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.OnAncTurnOff(driver);
            }
        }
    }

    /**
     * notify response of query voice prompt language
     */
    public final void notifyQueryVpLanguage(byte[] langCode) {
        // Expects langCode to hold two-byte codes with the low byte first; each pair is swapped
        // before being turned into a hex string.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                // The list is rebuilt inside the loop, so each listener gets its own list and
                // changing it does not affect the others.
                List<String> langList = new ArrayList<>();
                // Steps two bytes at a time: an empty array yields an empty list, while an odd
                // length makes langCode[i + 1] run past the end and throw
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < langCode.length; i = i + 2) {
                    byte[] byteLanguage = new byte[2];
                    // For input {0x09, 0x04} the pair becomes {0x04, 0x09}, so the hex string is
                    // built from 0x04 followed by 0x09.
                    byteLanguage[0] = langCode[i + 1];
                    byteLanguage[1] = langCode[i];
                    langList.add(Converter
                            .bytes2HexStrWithoutSeparator(byteLanguage));
                }
                listener.notifyQueryVpLanguage(langList);
            }
        }
    }

    /**
     * notify response of query voice prompt index
     */
    public final void notifyQueryVpIndex(byte index) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGetVpIndex(index);
            }
        }
    }

    /**
     * notify response of set voice prompt index
     */
    public final void notifySetVpIndex(byte status) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                // Status 0 means success; any other value, such as 1 or a negative byte, reports
                // failure. notifySetVaIndex, notifySetKeyMap, notifyReloadNv and
                // notifySetDeviceName use the same mapping.
                if (status == 0) {
                    listener.notifySetVpIndex(true);
                } else {
                    listener.notifySetVpIndex(false);
                }
            }
        }
    }

    /**
     * notify ANC status
     */
    public final void notifyAncStatus(byte enable, short gain) {
        // Each overload calls the listener overload with the same parameters, so a listener
        // receives the three-argument form only when the caller supplies ancStatus.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyAncStatus(enable, gain);
            }
        }
    }

    /**
     * notify ANC status
     */
    public final void notifyAncStatus(byte enable, short gain,
                                      byte ancStatus) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyAncStatus(enable, gain,
                        ancStatus);
            }
        }
    }

    /**
     * notify response of on audio path changed
     */
    public final void notifyAudioPath(byte audioPath) {
        // The audioPath byte fills the partnerId parameter of the listener's onAudioPathChanged.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.onAudioPathChanged(audioPath);
            }
        }
    }

    /**
     * notify response of set Audio path
     */
    public final void notifySetAudioPath(byte partnerId) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifySetAudioPath(partnerId);
            }
        }
    }

    /**
     * notify response of get voice assistant index
     */
    public final void notifyGetVaIndex(byte partnerId,
                                       boolean isSupportEnable, byte vaIndex) {
        // isSupportEnable and vaIndex are forwarded as received; only the set responses convert a
        // status byte.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGetVaIndex(partnerId, isSupportEnable, vaIndex);
            }
        }
    }

    /**
     * notify response of set voice assistant index
     */
    public final void notifySetVaIndex(byte partnerId, byte status) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                // Status 0 maps to true and any other value to false, with partnerId passed
                // through unchanged.
                if (status == 0) {
                    listener.notifySetVaIndex(partnerId, true);
                } else {
                    listener.notifySetVaIndex(partnerId, false);
                }
            }
        }
    }

    /**
     * notify response of get key map
     */
    public final void notifyGetKeyMap(byte partnerId,
                                      boolean isSupportUserAdjust, List<LorvevelGestureInfo> mLorvevelGestureInfoList) {
        // The same list instance goes to every listener, so a change one listener makes is seen by
        // the next.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGetKeyMap(partnerId, isSupportUserAdjust,
                        mLorvevelGestureInfoList);
            }
        }
    }

    /**
     * notify response of set key map
     */
    public final void notifySetKeyMap(byte partnerId, byte status) {
        // Status byte converted as in notifySetVpIndex, with partnerId passed through unchanged.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                if (status == 0) {
                    listener.notifySetKeyMap(partnerId, true);
                } else {
                    listener.notifySetKeyMap(partnerId, false);
                }
            }
        }
    }

    /**
     * notify response of reload nv
     */
    public final void notifyReloadNv(byte partnerId, byte status) {
        // Same status-to-flag conversion as the other set responses; partnerId passes through.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                if (status == 0) {
                    listener.notifyReloadNv(partnerId, true);
                } else {
                    listener.notifyReloadNv(partnerId, false);
                }
            }
        }
    }

    /**
     * notify response of get antenna info
     */
    public final void notifyGetAntennaInfo(byte partnerId, AntennaInfo antennaInfo) {
        // The same AntennaInfo object is handed to every listener in turn.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyGetAntennaInfo(partnerId,
                        antennaInfo);
            }
        }
    }

    /**
     * notify response of A2dp info
     */
    public final void notifyA2dpInfo(A2dpInfo a2dpInfo) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyA2dpInfo(a2dpInfo);
            }
        }
    }

    /**
     * notify response of get FieldTrialRelatedNV
     */
    public final void notifyFieldTrialRelatedNV(byte partnerId, FieldTrialRelatedNV fieldTrialRelatedNV) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyFieldTrialRelatedNV(partnerId, fieldTrialRelatedNV);
            }
        }
    }

    /**
     * notify response timeout
     */
    public final void onResponseTimeout() {
        // Carries no arguments, so listeners cannot tell from this call alone which request timed
        // out.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.onResponseTimeout();
            }
        }
    }

    /**
     * notify response of leakage detection status
     */
    public final void notifyLeakageDetectionStatus(byte status, byte direction,
                                                   byte[] leakageData, AgentPartnerEnum agentPartnerEnum) {
        // Unlike notifyFwInfo, the AgentPartnerEnum is passed on as an enum instead of being
        // turned into its id.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyLeakageDetectionStatus(status, direction, leakageData, agentPartnerEnum);
            }
        }

    }

    /**
     * notify response of fw info
     */
    public final void notifyFwInfo(AgentPartnerEnum partnerId, String spiAddr, String fwVer) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                // partnerId.getId() supplies the byte the listener takes; a null enum throws only
                // once a listener is registered, since the call sits inside the loop.
                listener.notifyFwInfo(partnerId.getId(), spiAddr, fwVer);
            }
        }

    }

    /**
     * notify response of fw version
     */
    public final void notifyFwVersion(AgentPartnerEnum partnerId, String fwVer) {
        // Same enum-to-id conversion as notifyFwInfo.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyFwVersion(partnerId.getId(), fwVer);
            }
        }

    }

    /**
     * The stage name is logged before the relay, so the trace appears even with no listeners.
     */
    public final void onStopped(String stageName) {
        gLogger.d(TAG, "onStopped: " + stageName);
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.onStopped(stageName);
            }
        }
    }

    /**
     * notify response of SDK version
     */
    public final void notifySdkVersion(String sdkVersion) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifySdkVersion(sdkVersion);
            }
        }
    }

    /**
     * notify response of Device Name
     */
    public final void notifyDeviceName(byte partnerId, boolean isSuccess,
                                       boolean fromCache, String devName) {
        // fromCache is what arrives as the listener's isCache argument.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyDeviceName(partnerId, isSuccess, fromCache, devName);
            }
        }
    }

    /**
     * notify response of Set device name result
     */
    public final void notifySetDeviceName(byte partnerId, byte status) {
        // Status 0 maps to success and any other value to failure; partnerId passes through.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener == null) {
                continue;
            }
            if (listener != null) {
                if (status == 0) {
                    listener.notifySetDeviceName(partnerId, true);
                } else {
                    listener.notifySetDeviceName(partnerId, false);
                }
            }
        }
    }

    /**
     * notify response of device address
     */
    public final void notifyDeviceAddr(byte partnerId, boolean isSuccess,
                                       String deviceAddr) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyDeviceAddr(partnerId, isSuccess, deviceAddr);
            }
        }
    }

    /**
     * notify response of AncNv
     */
    public final void notifyReadAncNv(byte[] ancNv) {
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                // The same array instance goes to every listener, so changes one listener makes
                // are visible to the next. The same holds for the leakage-detection data and the
                // custom response.
                listener.notifyReadAncNv(ancNv);
            }
        }
    }

    /**
     * notify device status
     */
    public final void notifyUpdateDeviceStatus(int deviceId, int status) {
        // deviceId and status are plain ints forwarded without validation.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyUpdateDeviceStatus(deviceId, status);
            }
        }
    }

    /**
     * notify device data
     */
    public final void notifyUpdateDeviceData(int deviceId, Object data) {
        // data is an untyped Object handed on as is; listeners must cast it themselves.
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyUpdateDeviceData(deviceId, data);
            }
        }
    }

    public final void notifyIrOnOff(byte value) {
        // The hex trace is written before the relay, whether or not any listener is registered.
        gLogger.d(TAG, "notifyIrOnOff: " + Converter.byte2HexStr(value));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyIrOnOff(value);
            }
        }
    }

    public final void notifyTouchOnOff(byte value) {
        // Same trace-then-relay order as notifyIrOnOff.
        gLogger.d(TAG, "notifyTouchOnOff: " + Converter.byte2HexStr(value));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyTouchOnOff(value);
            }
        }
    }

    public final void notifyCustomResp(byte[] value) {
        // Uses the array overload of Converter.byte2HexStr to trace the whole response before
        // relaying it.
        gLogger.d(TAG, "notifyCustomResp: " + Converter.byte2HexStr(value));
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyCustomResp(value);
            }
        }
    }

    public final void notifyRhoDone(boolean status, int agentChannel) {
        // Both values are logged first, then forwarded unchanged to each listener's notifyRhoDone.
        gLogger.d(TAG, "notifyRhoDone: status= " + status + ", agentChannel= " + agentChannel);
        for (LorvevelMmiListener listener : mAddrListenerMap.values()) {
            if (listener != null) {
                listener.notifyRhoDone(status, agentChannel);
            }
        }
    }
}
