/*
 * Models one key binding as a type byte, a key id, an event code and an int state. It converts the
 * binding to and from a 16-hex-character record and derives, for each event, a bitmask of the
 * system states where the event applies. Two static lists, the got and to-set gesture settings,
 * are shared by all callers. The key id lives in a static field, so creating an instance from a
 * string changes it for every instance that has no parsed id of its own.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {

    /**
     * getState returns -1 for this event rather than an empty mask.
     */
    public static final short ACTION_NONE = 0;

    public static final short POWER_OFF = 24;

    public static final short VOICE_UP = 10;
    public static final short VOICE_DN = 11;
    public static final short PEQ_GROUP_CHANGE = 97;
    public static final short SWITCH_ANC_AND_PASSTHROUGH = 189;

    public static final short ANC_SWITCH = (short)148;

    public static final short SET_VOICE_RECOGNITION = 51;

    public static final short AVRCP_PLAY = 83;
    public static final short AVRCP_FORWARD = 90;
    public static final short AVRCP_BACKWARD = 91;

    public static final short AIROTHRU = 139;

    public static final short ACPCALL = 59;

    /**
     * The setters swap in the caller's list itself, so later add and clear calls change that list.
     */
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();

    public static void setGotGestureSetting(List<LorvevelGestureInfo> gestureList)
    {
        gGotGestureSetting = gestureList;
    }

    public static List<LorvevelGestureInfo> getGotGestureSetting()
    {
        return gGotGestureSetting;
    }

    public static void addGotGestureSetting(LorvevelGestureInfo gestureInfo)
    {
        gGotGestureSetting.add(gestureInfo);
    }

    public static void clearGotGestureSetting()
    {
        gGotGestureSetting.clear();
    }

    public static void setToSetGestureSetting(List<LorvevelGestureInfo> gestureList)
    {
        gToSetGestureSetting = gestureList;
    }

    public static List<LorvevelGestureInfo> getToSetGestureSetting()
    {
        return gToSetGestureSetting;
    }

    public static void addToSetGestureSetting(LorvevelGestureInfo gestureInfo)
    {
        gToSetGestureSetting.add(gestureInfo);
    }

    public static void clearToSetGestureSetting()
    {
        gToSetGestureSetting.clear();
    }

    public byte keyType;
    public short keyEvent;
    /**
     * Bitmask of system states, with bit n set for state value n.
     */
    public int keyState;

    /**
     * The state mask is derived from the event by getState.
     */
    public KeyActionInfo(byte keyType, short keyEvent)
    {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = getState(keyEvent);
    }

    public KeyActionInfo(byte keyType, short keyEvent, int keyState)
    {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = keyState;
    }

    /**
     * Needs at least 8 decoded bytes or indexing fails. Byte 1 goes both to the static keyID and
     * to this instance's parsedKeyID, the event comes from bytes 3 and 2 in that order, and the
     * state from bytes 4 to 7.
     */
    public KeyActionInfo(String keyStr)
    {
        byte[] info = Converter.hexStrToBytes(keyStr);

        keyType  = info[0];
        keyID    = info[1];
        parsedKeyID = info[1];
        keyEvent = Converter.bytesToShort(info[3] , info[2]);
        keyState = Converter.bytesToInt32(new byte[] {info[4],info[5],info[6],info[7]});
    }

    /**
     * Writes the event and state low byte first, using parsedKeyID when the string constructor set
     * it and the static keyID otherwise: type 1, id 0, event 83 and state 8 give bytes 01 00 53 00
     * 08 00 00 00.
     */
    public final String ToString()
    {
        short e = keyEvent;
        int s = keyState;

        byte[] raw = {
            keyType, parsedKeyID != null ? parsedKeyID : keyID, (byte)(e & 0xFF),
                (byte)((e >> 8) & 0xFF),
                (byte)(s & 0xFF),
                (byte)((s >> 8) & 0xFF),
                (byte)((s >> 16) & 0xFF),
                (byte)((s >> 24) & 0xFF)
        };

        return Converter.bytes2HexStrWithoutSeparator(raw);
    }

    /**
     * Cuts the string into 16-character records and ignores leftovers: 40 characters give two
     * items and drop the last 8. Each item also overwrites the static keyID, leaving the last
     * item's id there.
     */
    public static List<KeyActionInfo> ToStruct(String keyStrs)
    {
        List<KeyActionInfo> keyActionInfos = new ArrayList<>();

        int itemCount = keyStrs.length() / 16;
        for (int i = 0; i < itemCount; i++) {
            String tmp = keyStrs.substring(i*16, (i+1) * 16);

            keyActionInfos.add(new KeyActionInfo(tmp));
        }

        return keyActionInfos;
    }

    // Key Action Profiles.
    // For Event.
    public static byte keyID = 0x00;
    /**
     * Null for both numeric constructors, which makes ToString fall back to the static keyID.
     */
    private Byte parsedKeyID;

    // For KeyState begins.
    public static byte NONE = 0x00;
    /**
     * TAP shares value 0 with NONE.
     */
    public static byte TAP = 0x00;
    public static byte PRESS = 0x01;
    public static byte PRESS_RELEASE = 0x02;
    public static byte LONGPRESS = 0x03;
    public static byte LONGPRESS_RELEASE = 0x04;
    public static byte DOUBLE_CLICK = 0x05;
    public static byte TRIPLE_CLICK = 0x06;
    public static byte LONGLONGPRESS = 0x07;
    public static byte LONGLONGPRESS_RELEASE = 0x08;
    public static byte EXTREMELY_LONGPRESS = 0x09;
    public static byte EXTREMELY_LONGPRESS_RELEASE = 0x0A;
    public static byte REPEAT = 0x0B;
    public static byte DOWN = 0x0C;
    public static byte UP = 0x0D;
    public static byte ACTION_NUM = 0x0E;
    public static byte BUTTON_SEQUENCE1_TIMEOUT = 0x0F;

    // For KeyState ends.

    // For system status begins.
    public static byte OFF = 0;
    /**
     * These values are bit positions in getState's mask, so CONNECTED (3) becomes 0x08.
     */
    public static byte CONDISCABLE = 1;
    public static byte CONNECTABLE = 2;
    public static byte CONNECTED = 3;
    public static byte HFP_INCOMING = 4;
    public  static byte HFP_OUTGOING = 5;
    public static byte HFP_CALLACTIVE = 6;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO = 7;
    public static byte HFP_CAIMG = 8;
    public static byte HFP_CAOGG = 9;
    public static byte HFP_CAMULTY = 10;
    public static byte FAKEON = 11;
    public static byte FAKEOFF = 12;
    public static byte DETACHING_LINK = 13;
    public static byte TEST_MODE = 14;
    public static byte FM = 15;
    public static byte LINE_IN = 16;
    public static byte UPDATING = 17;
    public static byte UPDATED_OK = 18;
    public static byte UPDATED_FAIL = 19;
    public static byte VOICE_PROMPT_LANG_SELECT = 20;

    public static byte AWS_PAIRING = 21;
    public static byte INQUIRY = 22;
    public static byte MP_STATE = 23;
    public static byte MP3 = 24;

    public static byte TOTAL_STATE_NO = 31;
    // For system status ends.

    public static int getState(short event)
    {
        byte[] states;

        // ACTION_NONE yields -1, while any other unlisted event yields 0.
        if (ACTION_NONE == event) {
            return -1;
        }

        switch (event) {
            // Volume keys cover states 3, 4, 5, 6, 8, 9, 10, 16 and 24, giving 0x1010778.
            case VOICE_UP:
            case VOICE_DN:
                states = new byte[] {CONNECTED, HFP_INCOMING, HFP_OUTGOING, HFP_CALLACTIVE,
                                    HFP_CAIMG, HFP_CAOGG, HFP_CAMULTY, LINE_IN, MP3};
                break;

            case PEQ_GROUP_CHANGE:
                states = new byte[] {CONNECTED};
                break;

            // States 1 through 10 give mask 0x7FE.
            case AIROTHRU:
            case ANC_SWITCH:
            case SWITCH_ANC_AND_PASSTHROUGH:
                states = new byte[] {CONDISCABLE, CONNECTABLE, CONNECTED,
                                        HFP_INCOMING, HFP_OUTGOING,
                                        HFP_CALLACTIVE, HFP_CALLACTIVE_WITHOUT_SCO,
                                        HFP_CAIMG, HFP_CAOGG, HFP_CAMULTY};
                break;

            case SET_VOICE_RECOGNITION:
            case AVRCP_PLAY:
                states = new byte[] {CONNECTED};
                break;

            case AVRCP_FORWARD:
            case AVRCP_BACKWARD:
                states = new byte[] {CONNECTED};
                break;

            default:
                // Any event not listed leaves states empty.
                states = new byte[0];
                break;
        }

        // Each listed state sets its own bit; a repeated state would change nothing, since the
        // bits are ORed.
        int val = 0;
        for (int i = 0; i < states.length; i++) {
            val |= (1 << states[i]);
        }

        return val;
    }
}
