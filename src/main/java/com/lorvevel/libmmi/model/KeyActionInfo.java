/*
 * Models one key binding as a type byte, a key ID, a 16-bit event code and a 32-bit state mask,
 * and converts it to and from a 16-hex-character record. ToStruct splits a longer hex string into
 * such records by running each slice through the string constructor. When only the event is given,
 * getState builds the mask by setting bit n for each state code n allowed for that event. Two
 * static lists, shared by all callers, hold gesture settings, one named as received and one as to
 * be set. The static keyID is overwritten by each instance parsed from hex and copied into every
 * instance created after that.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {
    /**
     * Event codes stored in keyEvent; getState switches on them to choose which device states the
     * action is allowed in.
     */
    public static final short ACTION_NONE = 0;

    public static final short VOICE_UP = 10;
    public static final short VOICE_DN = 11;

    public static final short ANC = (short) 145;
    public static final short PASSTHROUGH = (short) 144;
    public static final short SWITCH_ANC_AND_PASSTHROUGH = (short) 146;
    public static final short AMBIENT_AWARE = (short) 148;

    public static final short AVRCP_PLAY = (short) 83;
    public static final short AVRCP_PAUSE = (short) 85;
    public static final short AVRCP_FORWARD = 90;
    public static final short AVRCP_BACKWARD = 91;
    public static final short POWER_OFF = (short) 24;

    public static final short WAKE_UP_VOICE_ASSISTANT = (short) 32;
    public static final short WAKE_UP_VOICE_ASSISTANT_CONFIRM = (short) 33;
    public static final short WAKE_UP_VOICE_ASSISTANT_NOTIFY = (short) 34;

    public static final short GSOUND_PRESS =(short)0x100;
    public static final short GSOUND_RELEASE = (short)0x101;
    public static final short GSOUND_NOTIFY = (short)0x102;
    public static final short GSOUND_VOICE_QUERY = (short)0x103;
    public static final short GSOUND_CANCEL = (short)0x104;
    public static final short AMA_START = (short)0x105;
    public static final short AMA_START_NOTIFY = (short)0x106;
    public static final short AMA_LONG_PRESS_TRIGGER_START = (short)0x11A;
    public static final short AMA_LONG_PRESS_TRIGGER_STOP = (short)0x11B;
    public static final short XIAOAI_START = (short) 0x10F;
    public static final short XIAOAI_START_NOTIFY = (short) 0x110;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_START = (short)0x115;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_STOP = (short)0x116;
    public static final short XIAOWEI_START = (short) 0x120;
    public static final short XIAOWEI_START_NOTIFY = (short) 0x121;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_START = (short)0x123;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_STOP = (short)0x124;

    public static final short SWITCH_EQ = (short)0x113;

    public static final short SHARE_MODE_SWITCH = (short)0x130;
    public static final short SHARE_MODE_FOLLOWER_SWITCH = (short)0x131;

    /**
     * Static and shared by every caller; set stores the given list itself, so later add and clear
     * calls change the caller's own list, and get returns that live list.
     */
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();

    public static void setGotGestureSetting(List<LorvevelGestureInfo> gGotGestureSetting) {
        KeyActionInfo.gGotGestureSetting = gGotGestureSetting;
    }
    public static List<LorvevelGestureInfo> getGotGestureSetting() {
        return gGotGestureSetting;
    }
    public static void addGotGestureSetting(LorvevelGestureInfo lorvevelGestureInfo) {
        KeyActionInfo.gGotGestureSetting.add(lorvevelGestureInfo);
    }
    public static void clearGotGestureSetting() {
        KeyActionInfo.gGotGestureSetting.clear();
    }

    /**
     * Same reference rules as the received list: the passed list is kept as is and later changed
     * in place by add and clear.
     */
    public static void setToSetGestureSetting(List<LorvevelGestureInfo> gToSetGestureSetting) {
        KeyActionInfo.gToSetGestureSetting = gToSetGestureSetting;
    }
    public static List<LorvevelGestureInfo> getToSetGestureSetting() {
        return gToSetGestureSetting;
    }
    public static void addToSetGestureSetting(LorvevelGestureInfo lorvevelGestureInfo) {
        KeyActionInfo.gToSetGestureSetting.add(lorvevelGestureInfo);
    }
    public static void clearToSetGestureSetting() {
        KeyActionInfo.gToSetGestureSetting.clear();
    }

//------------------------------------Instant action key------------------------------------//
    public static byte keyID = 24;
    /**
     * Field initializers run before the constructor body, so each instance captures whatever the
     * static keyID holds when it is created: 24 at first, or the key ID of the instance most
     * recently parsed from hex.
     */
    private byte instanceKeyID = keyID;

    /**
     * In the hex record keyType takes one byte, keyEvent two bytes and keyState four bytes.
     */
    public byte keyType;
    public short keyEvent;
    public int keyState;

    /**
     * Press-type codes; NONE and RELEASE share the value 0, so the two cannot be told apart once
     * stored.
     */
    public static byte NONE = 0;
    public static byte RELEASE = 0;
    public static byte SHORT_CLICK = 1;
    public static byte DOUBLE_CLICK = 2;
    public static byte TRIPLE_CLICK = 3;
    public static byte LONG_PRESS_1 = 4;
    public static byte LONG_PRESS_2 = 5;
    public static byte LONG_PRESS_3 = 6;
    public static byte SLONG = 7;
    public static byte REPEAT = 8;
    public static byte PRESS = 9;
    public static byte LONG_PRESS_RELEASE_1 = 10;
    public static byte LONG_PRESS_RELEASE_2 = 11;
    public static byte LONG_PRESS_RELEASE_3 = 12;
    public static byte SLONG_RELEASE = 13;
    public static byte DLONG = 14;
    public static byte DLONG_RELEASE = 15;
    public static byte INVALID = 16;

    /**
     * Device-state codes that getState uses as bit positions in keyState, e.g. CONNECTED = 3 sets
     * bit 3 (0x8); the largest, 28, still fits in an int.
     */
    public static byte BT_OFF = 0;
    public static byte DISCONNECTED = 1;
    public static byte CONNECTABLE = 2;
    public static byte CONNECTED = 3;
    public static byte HFP_INCOMING = 4;
    public static byte HFP_OUTGOING = 5;
    public static byte HFP_CALLACTIVE = 6;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO = 7;
    public static byte HFP_TWC_INCOMING = 8;
    public static byte HFP_TWC_OUTGOING = 9;
    public static byte HFP_MULTITPART_CALL = 10;
    public static byte WIRED_MUSIC_PLAY = 16;
    public static byte A2DP_PLAYING = 24;
    public static byte STATE_HELD_ACTIVE = 25;
    public static byte STATE_FIND_ME = 26;
    public static byte STATE_VA = 27;
    public static byte ULTRA_LOW_LATENCY_PLAYING = 28;

    public KeyActionInfo(byte keyType, short keyEvent) {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        // Derives the mask from the event through getState; use the three-argument constructor to
        // keep a mask that is already known.
        this.keyState = getState(keyEvent);
    }

    /**
     * Takes the mask as given, without checking it against the states getState would allow for the
     * event.
     */
    public KeyActionInfo(byte keyType, short keyEvent, int keyState) {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = keyState;
    }

    public KeyActionInfo(String strKeyTypeInfo) {
        // Reads byte 0 as type, byte 1 as key ID, bytes 2-3 as event and bytes 4-7 as state, the
        // layout ToString writes; a buffer shorter than 8 bytes makes these index reads throw
        // ArrayIndexOutOfBoundsException.
        byte[] keyTypeInfoBuf = Converter.hexStrToBytes(strKeyTypeInfo);
        this.keyType = keyTypeInfoBuf[0];
        // Also overwrites the static keyID, which later instances copy into instanceKeyID, so
        // parsing changes the key ID of objects built afterwards with the other constructors.
        KeyActionInfo.keyID = keyTypeInfoBuf[1];
        this.instanceKeyID = keyTypeInfoBuf[1];
        // Bytes are passed index 3 first and then index 2, matching ToString, which writes the low
        // byte of keyEvent at index 2 and the high byte at index 3.
        this.keyEvent = Converter.bytesToShort(keyTypeInfoBuf[3], keyTypeInfoBuf[2]);
        this.keyState = Converter.bytesToInt32(new byte[]{keyTypeInfoBuf[4], keyTypeInfoBuf[5], keyTypeInfoBuf[6], keyTypeInfoBuf[7]});
    }

    /**
     * Serializes to the 16-character hex record that the string constructor reads, with each
     * multi-byte field least significant byte first; e.g. keyEvent 0x0105 becomes bytes 05 01.
     */
    public final String ToString() {
        byte[] keyTypeInfoBuf = new byte[8];
        keyTypeInfoBuf[0] = this.keyType;
        keyTypeInfoBuf[1] = this.instanceKeyID;
        // Masking after the shift keeps only the wanted byte, so negative event or state values
        // still give the correct bytes.
        keyTypeInfoBuf[2] = (byte)(this.keyEvent & 0xff);
        keyTypeInfoBuf[3] = (byte)((this.keyEvent >> 8) & 0xff);
        keyTypeInfoBuf[4] = (byte)(this.keyState & 0xff);
        keyTypeInfoBuf[5] = (byte)((this.keyState >> 8) & 0xff);
        keyTypeInfoBuf[6] = (byte)((this.keyState >> 16) & 0xff);
        keyTypeInfoBuf[7] = (byte)((this.keyState >> 24) & 0xff);

        return Converter.bytes2HexStrWithoutSeparator(keyTypeInfoBuf);
    }

    // Each entry is 8 bytes, i.e. 16 hex characters.
    public static List<KeyActionInfo> ToStruct(String strKeyTypeInfo) {
        List<KeyActionInfo> keyTypeInfoList = new ArrayList<>();
        // Integer division ignores a trailing partial record: 40 characters give 2 entries and the
        // last 8 characters are dropped; an empty string gives an empty list.
        int infoCnt = strKeyTypeInfo.length() / 16;
        for (int i = 0; i < infoCnt; i++) {
            String keyTypeInfoHex = strKeyTypeInfo.substring(16 * i, 16 * (i + 1));
            // Each entry goes through the string constructor, so afterwards the static keyID holds
            // the key ID of the last entry.
            keyTypeInfoList.add(new KeyActionInfo(keyTypeInfoHex));
        }
        return keyTypeInfoList;
    }

    // Builds a bit mask of the device states in which the key event applies.
    public final int getState(short keyEvent) {
        byte[] stateCode = null;

        // Events that share a case share one allowed-state list; ACTION_NONE skips the list and
        // returns at once.
        switch (keyEvent){
            case ACTION_NONE:
                // All 32 bits set, which is -1 as an int, so no action is bound to every state,
                // including codes not defined in this class.
                return 0xffffffff;
            case VOICE_UP:
            case VOICE_DN:
                // Call, playback and connected states; HFP_CALLACTIVE_WITHOUT_SCO is left out of
                // this list.
                stateCode = new byte[]{
                        CONNECTED,
                        HFP_INCOMING,
                        HFP_OUTGOING,
                        HFP_CALLACTIVE,
                        HFP_TWC_INCOMING,
                        HFP_TWC_OUTGOING,
                        HFP_MULTITPART_CALL,
                        A2DP_PLAYING,
                        STATE_HELD_ACTIVE,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case AVRCP_PLAY:
                stateCode = new byte[]{
                        BT_OFF,
                        DISCONNECTED,
                        CONNECTABLE,
                        CONNECTED,
                };
                break;
            case AVRCP_FORWARD:
            case AVRCP_BACKWARD:
            case SWITCH_EQ:
            case AVRCP_PAUSE:
                // Playback states only: A2DP_PLAYING (24), ULTRA_LOW_LATENCY_PLAYING (28) and
                // WIRED_MUSIC_PLAY (16) give 0x01000000 | 0x10000000 | 0x00010000 = 0x11010000.
                stateCode = new byte[]{
                        A2DP_PLAYING,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case POWER_OFF:
                // Every state code defined here except BT_OFF and STATE_VA.
                stateCode = new byte[]{
                        DISCONNECTED,
                        CONNECTABLE,
                        CONNECTED,
                        HFP_INCOMING,
                        HFP_OUTGOING,
                        HFP_CALLACTIVE,
                        HFP_CALLACTIVE_WITHOUT_SCO,
                        HFP_TWC_INCOMING,
                        HFP_TWC_OUTGOING,
                        HFP_MULTITPART_CALL,
                        A2DP_PLAYING,
                        STATE_HELD_ACTIVE,
                        STATE_FIND_ME,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case WAKE_UP_VOICE_ASSISTANT:
            case WAKE_UP_VOICE_ASSISTANT_CONFIRM:
            case WAKE_UP_VOICE_ASSISTANT_NOTIFY:
            case XIAOAI_START:
            case XIAOAI_START_NOTIFY:
            case XIAOWEI_START:
                stateCode = new byte[]{
                        CONNECTED,
                        A2DP_PLAYING,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case GSOUND_PRESS:
            case GSOUND_NOTIFY:
            case GSOUND_VOICE_QUERY:
            case GSOUND_CANCEL:
            case AMA_START:
            case AMA_START_NOTIFY:
            case AMA_LONG_PRESS_TRIGGER_START:
            case AMA_LONG_PRESS_TRIGGER_STOP:
            case XIAOWEI_START_NOTIFY:
                stateCode = new byte[]{
                        CONNECTED,
                        A2DP_PLAYING,
                        DISCONNECTED,
                        CONNECTABLE,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case GSOUND_RELEASE:
                // The same states as GSOUND_PRESS plus all seven HFP call states, from
                // HFP_INCOMING through HFP_MULTITPART_CALL.
                stateCode = new byte[]{
                        CONNECTED,
                        A2DP_PLAYING,
                        DISCONNECTED,
                        CONNECTABLE,
                        HFP_CALLACTIVE,
                        HFP_CALLACTIVE_WITHOUT_SCO,
                        HFP_INCOMING,
                        HFP_OUTGOING,
                        HFP_TWC_INCOMING,
                        HFP_TWC_OUTGOING,
                        HFP_MULTITPART_CALL,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case ANC:
            case PASSTHROUGH:
            case SWITCH_ANC_AND_PASSTHROUGH:
            case AMBIENT_AWARE:
                // Every state code defined here except STATE_FIND_ME and STATE_VA.
                stateCode = new byte[]{
                        BT_OFF,
                        DISCONNECTED,
                        CONNECTABLE,
                        CONNECTED,
                        HFP_CALLACTIVE,
                        HFP_MULTITPART_CALL,
                        A2DP_PLAYING,
                        STATE_HELD_ACTIVE,
                        HFP_INCOMING,
                        HFP_OUTGOING,
                        HFP_CALLACTIVE_WITHOUT_SCO,
                        HFP_TWC_INCOMING,
                        HFP_TWC_OUTGOING,
                        ULTRA_LOW_LATENCY_PLAYING,
                        WIRED_MUSIC_PLAY,
                };
                break;
            case XIAOAI_LONG_PRESS_TRIGGER_STOP:
                // Allowed only in STATE_VA (27), which gives the mask 1 << 27 = 0x08000000.
                stateCode = new byte[]{
                        STATE_VA
                };
                break;
            case XIAOAI_LONG_PRESS_TRIGGER_START:
            case SHARE_MODE_SWITCH:
                stateCode = new byte[]{
                        CONNECTED,
                        A2DP_PLAYING
                };
                break;
            case XIAOWEI_LONG_PRESS_TRIGGER_STOP:
                stateCode = new byte[]{
                        STATE_VA
                };
                break;
            case XIAOWEI_LONG_PRESS_TRIGGER_START:
            case SHARE_MODE_FOLLOWER_SWITCH:
                stateCode = new byte[]{
                        CONNECTABLE,
                        DISCONNECTED,
                        CONNECTED,
                        A2DP_PLAYING
                };
                break;
            default:
                break;
        }

        // ORs in one bit per listed code, so order does not matter and a repeated code adds
        // nothing; e.g. AVRCP_PLAY lists codes 0 to 3, giving 0b1111 = 0xF.
        int state = 0;
        for (byte code:stateCode) {
            state |= (1 << (int)code);
        }

        return state;
    }

}
