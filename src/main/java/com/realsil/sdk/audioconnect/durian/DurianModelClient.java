/*
 * Keeps one DurianDeviceInfo in step with the connected earbuds by parsing event packets, and
 * turns command acknowledgements into operation-complete notifications. initialize creates a
 * single shared client and getInstance reads it; the device info object is created lazily, and the
 * same instance is handed to every listener. getVersion asks for the AVP_RWS_VER status, and its
 * reply sets the product and spec versions that setLongPressMmi and the feature checks branch on,
 * so long-press events decoded before that reply use the spec-version-0 layout. Each handled event
 * updates one group of fields, then calls onDeviceInfoChanged on every registered callback with
 * the matching INDICATOR constant.
 */
package com.realsil.sdk.audioconnect.durian;

import android.content.Context;

import com.realsil.sdk.bbpro.core.BeeError;
import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.bbpro.internal.ModelClient;
import com.realsil.sdk.bbpro.profile.GetStatusReq;
import com.realsil.sdk.core.logger.ZLogger;

import java.nio.charset.StandardCharsets;

/**
 * Model client that keeps {@link DurianDeviceInfo} in sync with the connected device.
 */
public class DurianModelClient extends ModelClient<DurianModelCallback> {

    /**
     * Volatile so that the double-checked locking in initialize does not hand another thread a
     * partly constructed client.
     */
    public static volatile DurianModelClient instance = null;

    /**
     * Null until getDurianDeviceInfo first runs, so read it through that method rather than
     * directly.
     */
    public DurianDeviceInfo durianDeviceInfo;

    public DurianModelClient(final Context context) {
        super(context);
    }

    /**
     * @return the shared DurianModelClient, or null if {@link #initialize(Context)} has not been called.
     */
    public static DurianModelClient getInstance() {
        // This only logs, so callers get null back and must check for it.
        if (instance == null) {
            ZLogger.w("please call setup(Context, BeeProManager) first");
        }
        return instance;
    }

    /**
     * Creates the shared DurianModelClient once.
     */
    public static void initialize(Context context) {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two racing threads from both constructing one. Later calls keep the
        // first client whatever context they pass. The application context is stored so that the
        // singleton does not hold on to a shorter-lived context.
        if (instance == null) {
            synchronized (DurianModelClient.class) {
                if (instance == null) {
                    instance = new DurianModelClient(context.getApplicationContext());
                }
            }
        }
    }

    public DurianDeviceInfo getDurianDeviceInfo() {
        // Created on first use with default values, e.g. specVersion 0 and both bud locations
        // UNKNOWN, so callers never get null from this method.
        if (durianDeviceInfo == null) {
            durianDeviceInfo = new DurianDeviceInfo();
        }
        return durianDeviceInfo;
    }

    /**
     * Get AV Profile version from DUT.
     */
    public BeeError getVersion() {
        // Only sends the request; the version arrives later through processEventPacket under key
        // AVP_RWS_VER.
        return sendAppReq(new GetStatusReq.Builder(DurianConstants.StatusIndex.AVP_RWS_VER).build());
    }

    public boolean isMultiLinkDataSyncSupported() {
        // Spec version stays 0 until the version status is parsed, so this returns false before
        // then, whatever the vendor info says about multi-link.
        if (getDurianDeviceInfo().getSpecVersion() <= 0) {
            return false;
        }
        return getVendorDeviceInfo().isMultiLinkSupported();
    }

    @Override
    public boolean processAckPacket(AckPacket packet) {
        // Returns true for acks of command ids 0x1100 to 0x1104, which are consumed here, and
        // false for any other ack.
        short ackId = packet.getToAckId();
        byte status = packet.getStatus();

        if (ackId == 0x1100) {
            // Status 1 or 2 is treated as not supported; this failure path is the only one that
            // reports SET_EAR_DETECTION_STATE.
            if (status == 2 || status == 1) {
                ZLogger.w("CMD_AVP_LD_EN not supported");
                notifyOperationComplete(DurianConstants.Operation.SET_EAR_DETECTION_STATE, status);
            } else {
                // On success nothing is reported for spec version 1 and above; for spec 0,
                // listeners get an INDICATOR_EAR_DETECTION_STATE change instead of an operation
                // result.
                if (getDurianDeviceInfo().getSpecVersion() < 1) {
                    // Before spec version 1 the ear detection result is reported as a device info change.
                    if (mCallbacks != null && mCallbacks.size() > 0) {
                        for (DurianModelCallback callback : mCallbacks) {
                            callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_EAR_DETECTION_STATE, getDurianDeviceInfo());
                        }
                    } else {
                        ZLogger.v(VDBG, "no callback registered");
                    }
                }
            }
            return true;
        } else if (ackId == 0x1101) {
            // Unlike 0x1100, this ack and the ones after it notify for every status, success
            // included; statuses 1 and 2 are only logged first.
            if (status == 2 || status == 1) {
                ZLogger.w("CMD_AVP_ANC_CYCLE_SET not supported");
            }
            // Command id 0x1101 is the one that SetAncCycleModeReq sends.
            notifyOperationComplete(DurianConstants.Operation.SET_ANC_APT_CYCLE_MODE, status);
            return true;
        } else if (ackId == 0x1102) {
            if (status == 2 || status == 1) {
                ZLogger.w("CMD_AVP_CLICK_SET not supported");
            }
            notifyOperationComplete(DurianConstants.Operation.SET_DURIAN_PRO_KEY_MAP, status);
            return true;
        } else if (ackId == 0x1103) {
            if (status == 2 || status == 1) {
                ZLogger.w("CMD_AVP_CONTROL_SETTINGS not supported");
            }
            notifyOperationComplete(DurianConstants.Operation.SET_DURIAN_2_KEY_MAP, status);
            return true;
        } else if (ackId == 0x1104) {
            if (status == 2 || status == 1) {
                ZLogger.w("CMD_AVP_ANC_SETTINGS not supported");
            }
            notifyOperationComplete(DurianConstants.Operation.SET_ANC_SETTINGS, status);
            return true;
        }

        return false;
    }

    @Override
    public int getVendorCmd() {
        return 0;
    }

    @Override
    public boolean processEventPacket(TransportLayerPacket packet) {
        // Status events (0x0019) carry a key byte first, while the 0x21xx events carry their
        // values from params[0]. Each handled id returns true even when its data is too short to
        // apply.
        short eventId = packet.getOpcode();
        byte[] params = packet.getParameters();
        packet.getPayload();

        if (eventId == 0x0019) {
            byte key = params[0];

            if (key == DurianConstants.StatusIndex.AVP_RWS_VER) {
                byte durianVersion = 0;
                // Missing bytes leave 0: e.g. params {AVP_RWS_VER, 0x03} gives durianVersion PRO
                // (3) with specVersion 0, and {AVP_RWS_VER, 0x03, 0x02} gives spec 2.
                if (params.length >= 2) {
                    durianVersion = params[1];
                }

                byte specVersion = 0;
                if (params.length >= 3) {
                    specVersion = params[2];
                }
                getDurianDeviceInfo().setDurianVersion(durianVersion, specVersion);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_DURIAN_VERSION, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_MULTI_LINK_STATE) {
                // Only 0x01 enables multi-link; any other byte disables it.
                byte multiLinkState = params[1];
                getDurianDeviceInfo().setMultiLinkState(multiLinkState);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_MULTI_LINK_STATE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_PROFILE_CONNECT) {
                byte state = params[1];
                // Only 1 counts as connected; every other value clears the flag.
                getDurianDeviceInfo().setIosConnected(state == 1);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_MULTI_LINK_IOS_CONNECTION_STATE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_CONTROL_SET) {
                // Byte 1 goes to the right bud and byte 2 to the left, matching
                // setDoubleClickMmi(rch, lch).
                getDurianDeviceInfo().setDoubleClickMmi(params[1], params[2]);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_DOUBLE_MMI, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_CLICK_SET) {
                // Bit 0 is the right bud and bit 1 the left, whatever the spec version; e.g. 0x02
                // gives right 0 and left 1.
                getDurianDeviceInfo().setLongPressMmi(
                        (byte) ((params[1] & (byte) 0x01)),
                        (byte) ((params[1] & (byte) 0x02) >> 1));

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_LONG_PRESS_MMI, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_ANC_APT_CYCLE) {
                getDurianDeviceInfo().setAncCycleMode(params[1]);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_ANC_CYCLE_MODE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            } else if (key == DurianConstants.StatusIndex.AVP_BUD_LOCAL) {
                // A shorter event is consumed without updating anything or notifying listeners.
                if (params.length >= 3) {
                    getDurianDeviceInfo().setBudLocation(params[1], params[2]);

                    if (mCallbacks != null && mCallbacks.size() > 0) {
                        for (DurianModelCallback callback : mCallbacks) {
                            callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_BUD_LOCATION, getDurianDeviceInfo());
                        }
                    } else {
                        ZLogger.v(VDBG, "no callback registered");
                    }
                }
            } else if (key == DurianConstants.StatusIndex.ANC_MODE) {
                // As with bud location, a one-byte event changes nothing and notifies no one.
                if (params.length >= 2) {
                    getDurianDeviceInfo().setListeningMode(params[1]);

                    if (mCallbacks != null && mCallbacks.size() > 0) {
                        for (DurianModelCallback callback : mCallbacks) {
                            callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_LISTENING_MODE, getDurianDeviceInfo());
                        }
                    } else {
                        ZLogger.v(VDBG, "no callback registered");
                    }
                }
            }
            // Any 0x0019 event counts as handled, including keys not matched above.
            return true;
        } else if (eventId == 0x2100) {
            if (params != null && params.length >= 2) {
                // params[0] is the right bud and params[1] the left.
                getDurianDeviceInfo().setBudLocation(params[0], params[1]);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_BUD_LOCATION, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2101) {
            if (params != null && params.length >= 1) {
                getDurianDeviceInfo().setListeningMode(params[0]);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_LISTENING_MODE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2102) {
            if (params != null && params.length >= 1) {
                byte iosMobileConnectionState = params[0];
                // A value of 1 means connected; anything else clears the flag.
                getDurianDeviceInfo().setIosConnected(iosMobileConnectionState == 1);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_MULTI_LINK_IOS_CONNECTION_STATE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2103) {
            if (params != null && params.length >= 1) {
                // The whole parameter block is decoded as UTF-8, trimmed, and stored as the BR/EDR
                // name in the vendor client's device info. DurianDeviceInfo.legacyName is not
                // changed here, so listeners of INDICATOR_LEGACY_NAME read the name from the
                // vendor info.
                String name = new String(params, 0, params.length, StandardCharsets.UTF_8);
                getVendorClient().getDeviceInfo().setBrEdrName(name.trim());

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_LEGACY_NAME, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2104) {
            if (params != null && params.length >= 2) {
                // params[0] goes to the right bud and params[1] to the left.
                getDurianDeviceInfo().setDoubleClickMmi(params[0], params[1]);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_DOUBLE_MMI, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2105) {
            if (params != null && params.length >= 1) {
                // Decoding depends on the stored versions: e.g. with spec 1, 0x21 gives right 1
                // and left 2; with spec 0 only bits 0 and 1 are used. Listeners are notified even
                // when setLongPressMmi logged the data as too short and kept the old values.
                getDurianDeviceInfo().setLongPressMmi(params);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_LONG_PRESS_MMI, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        } else if (eventId == 0x2106) {
            if (params != null && params.length >= 1) {
                byte ancCycleModeStatus = params[0];
                getDurianDeviceInfo().setAncCycleMode(ancCycleModeStatus);

                if (mCallbacks != null && mCallbacks.size() > 0) {
                    for (DurianModelCallback callback : mCallbacks) {
                        callback.onDeviceInfoChanged(DurianDeviceInfo.INDICATOR_ANC_CYCLE_MODE, getDurianDeviceInfo());
                    }
                } else {
                    ZLogger.v(VDBG, "no callback registered");
                }
            }
            return true;
        }
        // Unrecognised event ids return false.
        return false;
    }

    @Override
    public int getVendorEvent() {
        return 0;
    }
}
