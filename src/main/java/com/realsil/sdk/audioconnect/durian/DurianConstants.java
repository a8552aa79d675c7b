/*
 * Byte and int codes shared by the model client and the device info: earbud locations, product
 * versions, long-press and double-click actions, ANC cycle modes, status keys and operation ids.
 * DurianModelClient matches the first byte of a status event against StatusIndex and reports
 * acknowledgements with Operation ids, while DurianDeviceInfo compares its stored version with
 * DurianVersion to decide which features exist. wrapperMmi turns a raw long-press value from the
 * device into a LongPress code, picking the table by spec version first and then by platform.
 */
package com.realsil.sdk.audioconnect.durian;

public final class DurianConstants {
    /**
     * Same numbers as BtAvpBudLocation, except that value 2 is named OUT_OF_CASE here and IN_AIR
     * there.
     */
    public static final byte BT_AVP_BUD_UNKNOWN = 0;
    public static final byte BT_AVP_BUD_IN_EAR = 1;
    public static final byte BT_AVP_BUD_OUT_OF_CASE = 2;
    public static final byte BT_AVP_BUD_IN_CASE = 3;

    public static final byte APP_MMI_MUTI_LINK  = (byte)0x96;

    /**
     * Compared with DurianDeviceInfo.durianVersion, which comes from the second byte of the
     * AVP_RWS_VER status event; NA (0) is also what gets stored when that byte is missing.
     */
    public static final class DurianVersion {
        public static final byte NA    = 0;
        public static final byte ONE   = 1;
        public static final byte TWO   = 2;
        public static final byte PRO   = 3;
        public static final byte MAX   = 4;
        public static final byte FOUR  = 5;
        public static final byte BEATS = 6;
        public static final byte BEATS_FIT = 7;
        public static final byte PRO2 = 8;
    }

    /**
     * Targets of wrapperMmi; the same action has a different number here than in DoubleClick, e.g.
     * PLAY_PAUSE is 6 here but 2 there.
     */
    public static final class LongPress {
        public static final byte SIRI = 0;
        public static final byte NOISE_CONTROL = 1;
        public static final byte VOICE_RECOGNITION = 2;
        public static final byte ANC = 3;
        public static final byte VOL_DOWN = 4;
        public static final byte VOL_UP = 5;
        public static final byte PLAY_PAUSE = 6;
        public static final byte FORWARD = 7;
        public static final byte BACKWARD = 8;

        //Products with Version 1 and Version 2 spec adopt different AVP MMI values, need to make codes compatible with it.
        public static byte wrapperMmi(byte platform, int specVersion, byte mmi) {
            //Spec version 1 and earlier use the version 1 values.
            if (specVersion <= 1) {
                // Since SIRI is 0 and NOISE_CONTROL is 1, this branch returns every input
                // unchanged; e.g. mmi 5 stays 5, which reads as VOL_UP.
                if (mmi == 0) {
                    return SIRI;
                } else if (mmi == 1) {
                    return NOISE_CONTROL;
                } else {
                    return mmi;
                }
            } else {
                // The Durian 2 numbering starts at 1, so values move to their LongPress slots: 1
                // to SIRI (0), 2 to PLAY_PAUSE (6), 3 to FORWARD (7), 4 to BACKWARD (8); 0 and
                // values above 4 pass through.
                if (platform == DurianVersion.TWO) {
                    if (mmi == 1) {
                        return SIRI;
                    } else if (mmi == 2) {
                        return PLAY_PAUSE;
                    } else if (mmi == 3) {
                        return FORWARD;
                    } else if (mmi == 4) {
                        return BACKWARD;
                    } else {
                        return mmi;
                    }
                } else if (platform == DurianVersion.PRO ||
                            platform == DurianVersion.BEATS_FIT ||
                            platform == DurianVersion.PRO2) {
                    // e.g. PRO with mmi 1 returns ANC (3) and mmi 3 returns VOL_UP (5); 4 and
                    // above pass through as they are.
                    if (mmi == 0) {
                        return VOICE_RECOGNITION;
                    } else if (mmi == 1) {
                        return ANC;
                    } else if (mmi == 2) {
                        return VOL_DOWN;
                    } else if (mmi == 3) {
                        return VOL_UP;
                    } else {
                        return mmi;
                    }
                } else {
                    if (mmi == 0) {
                        return SIRI;
                    } else if (mmi == 1) {
                        return NOISE_CONTROL;
                    } else {
                        return mmi;
                    }
                }
            }
        }
    }

    public static final class DoubleClick {
        public static final byte NONE = 0;
        public static final byte SIRI = 1;
        public static final byte PLAY_PAUSE = 2;
        public static final byte FORWARD = 3;
        public static final byte BACKWARD = 4;
    }

    /**
     * Stored per bud in DurianDeviceInfo, where both buds start at UNKNOWN until a location event
     * arrives.
     */
    public static final class BtAvpBudLocation {
        public static final byte UNKNOWN = 0;
        public static final byte IN_EAR = 1;
        public static final byte IN_AIR = 2;
        public static final byte IN_CASE = 3;
    }

    public static final class AncCycleMode {
        public static final byte CLOSE = 1;
        public static final byte OPEN = 2;
        public static final byte TRANSPARENCY = 4;
    }

    /**
     * Keys read from params[0] of status event 0x0019 in DurianModelClient.processEventPacket;
     * AVP_RWS_VER is also the key that getVersion requests.
     */
    public static final class StatusIndex {
        public static final byte AVP_BUD_LOCAL = (byte) 0xAA;
        public static final byte ANC_MODE = (byte) 0xAB;
        public static final byte AVP_CLICK_SET = (byte) 0xA8;
        public static final byte AVP_CONTROL_SET = (byte) 0xA7;
        public static final byte AVP_PROFILE_CONNECT = (byte) 0xA6;
        public static final byte AVP_MULTI_LINK_STATE = (byte) 0xA5;
        public static final byte AVP_RWS_VER = (byte) 0xA4;
        public static final byte AVP_ANC_APT_CYCLE = (byte) 0xA9;
    }

    /**
     * Ids passed to notifyOperationComplete; processAckPacket uses the first five for acks of
     * commands 0x1100 to 0x1104, in that order.
     */
    public interface Operation {
        int SET_EAR_DETECTION_STATE = 1;
        int SET_ANC_APT_CYCLE_MODE = 2;
        int SET_DURIAN_PRO_KEY_MAP = 3;
        int SET_DURIAN_2_KEY_MAP = 4;
        int SET_ANC_SETTINGS = 5;
        int SET_MULTI_LINK_STATE = 6;
        int GET_ON_OFF = 7;
        int GET_TOOL_EXTEND = 8;
        int GET_ANC_APT = 9;
    }

}
