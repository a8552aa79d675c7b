/*
 * Describes one key binding, made of a key type, key ID, 16-bit action code and 32-bit state, and
 * converts it to and from an 8-byte record written as 16 hex characters. ToStruct splits a hex
 * string into such records and builds one instance from each, and ToString writes an instance back
 * in the same layout. Two static lists, gGotGestureSetting and gToSetGestureSetting, hold
 * LorvevelGestureInfo entries shared by every caller through static accessors.
 */
package com.lorvevel.libmmi158x.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {
    private static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    /**
     * Stores the given list itself rather than a copy, so later add and clear calls change the
     * caller's list.
     */
    public static void setGotGestureSetting(List<LorvevelGestureInfo> data){gGotGestureSetting = data;}
    public static List<LorvevelGestureInfo> getGotGestureSetting(){
        return gGotGestureSetting;
    }
    public static void addGotGestureSetting(LorvevelGestureInfo data){ gGotGestureSetting.add(data); }
    public static void clearGotGestureSetting(){
        gGotGestureSetting.clear();
    }

    /**
     * Works like the list above: set replaces the reference, add appends and clear empties it in
     * place.
     */
    private static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();
    public static void setToSetGestureSetting(List<LorvevelGestureInfo> data){gToSetGestureSetting = data;}
    public static List<LorvevelGestureInfo> getToSetGestureSetting(){
        return gToSetGestureSetting;
    }
    public static void addToSetGestureSetting(LorvevelGestureInfo data){ gToSetGestureSetting.add(data); }
    public static void clearToSetGestureSetting(){ gToSetGestureSetting.clear();}

    /**
     * keyID is static and not final. Parsing a hex entry overwrites it for all instances. Each
     * instance also keeps its own ID, taken from keyID when built or from the parsed entry, and
     * ToString writes that. It starts at 0x18, the same value as
     * POWER_OFF.
     */
    public static byte keyID = (byte)0x18;  public static final short POWER_OFF = 0x18;
    private byte instanceKeyID = keyID;
    public byte keyType;
    public short keyEvent;
    public int keyState;

    /**
     * Action codes are 16-bit values; ToString writes one as two bytes, low byte first, so
     * AVRCP_PLAY becomes 53 00.
     */
    public static final short ACTION_NONE = 0x0000;
    //playback control
    public static final short AVRCP_PLAY    = 0x0053;
    public static final short AVRCP_PAUSE   = 0x0055;
    public static final short AVRCP_FORWARD = 0x005A;
    public static final short AVRCP_BACKWARD= 0x005B;
    public static final short VOICE_UP      = 0x000A;
    public static final short VOICE_DN      = 0x000B;

    //Voice Assistance
    public static final short WAKE_UP_VOICE_ASSISTANT = 0x0020;
    public static final short WAKE_UP_VOICE_ASSISTANT_CONFIRM = 0x0021;
    public static final short WAKE_UP_VOICE_ASSISTANT_NOTIFY = 0x0022;
    public static final short GSOUND_PRESS = 0x0100;
    public static final short GSOUND_RELEASE = 0x0101;
    public static final short GSOUND_NOTIFY = 0x0102;
    public static final short GSOUND_VOICE_QUERY = 0x0103;
    public static final short GSOUND_CANCEL = 0x0104;
    public static final short AMA_START = 0x0105;
    public static final short AMA_START_NOTIFY = 0x0106;
    public static final short AMA_LONG_PRESS_TRIGGER_START = 0x011A;
    public static final short AMA_LONG_PRESS_TRIGGER_STOP = 0X011B;
    //ANC
    public static final short ANC = 0x0091;
    public static final short PASSTHROUGH = 0x0090;
    public static final short AMBIENT_AWARE = 0x0094;
    public static final short SWITCH_ANC_AND_PASSTHROUGH = 0x0092;

    //EQ
    public static final short SWITCH_EQ = 0x0113;

    //Voice Assistance
    public static final short XIAOAI_START = 0x010F;
    public static final short XIAOAI_START_NOTIFY = 0x0110;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_START = 0x0115;
    public static final short XIAOAI_LONG_PRESS_TRIGGER_STOP = 0X0116;

    public static final short XIAOWEI_START = 0x0120;
    public static final short XIAOWEI_START_NOTIFY = 0x0121;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_START = 0x0123;
    public static final short XIAOWEI_LONG_PRESS_TRIGGER_STOP = 0X0124;

    //Share Mode
    public static final short SHARE_MODE_SWITCH = (short)0x0130;
    public static final short SHARE_MODE_FOLLOWER_SWITCH = (short)0x0131;

    //Key event types
    public static byte NONE = 0x00;
    /**
     * Shares 0x00 with NONE, so a type byte of 0 cannot tell the two apart.
     */
    public static byte RELEASE = 0x00;
    public static byte SHORT_CLICK = 0x01;	//SHORT_CLICK
    public static byte DOUBLE_CLICK = 0x02;	//DOUBLE_CLICK
    public static byte TRIPLE_CLICK = 0x03;	//TRIPLE_CLICK
    public static byte LONG_PRESS_1 = 0x04;	//LONG_PRESS
    public static byte LONG_PRESS_2 = 0x05;	//LONG_PRESS
    public static byte LONG_PRESS_3 = 0x06;	//LONG_PRESS
    public static byte SLONG = 0x07;     //SLONG
    public static byte REPEAT = 0x08;     //REPEAT
    public static byte PRESS = 0x09;     //PRESS
    public static byte LONG_PRESS_RELEASE_1 = 0x0A;	//LONG_PRESS_RELEASE
    public static byte LONG_PRESS_RELEASE_2 = 0x0B;	//LONG_PRESS_RELEASE
    public static byte LONG_PRESS_RELEASE_3 = 0x0C;	//LONG_PRESS_RELEASE
    public static byte SLONG_RELEASE = 0x0D;  //SLONG_RELEASE
    public static byte DLONG = 0x0E;  //DLONG
    public static byte DLONG_RELEASE = 0x0F;  //DLONG_RELEASE
    public static byte INVALID = 0x10;    //INVALID

    //Device states
    public static byte BT_OFF = 0x00;
    public static byte DISCONNECTED = 0x01;
    public static byte CONNECTABLE = 0x02;
    public static byte CONNECTED = 0x03;
    public static byte HFP_INCOMING = 0x04;
    public static byte HFP_OUTGOING = 0x05;
    public static byte HFP_CALLACTIVE = 0x06;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO = 0x07;
    public static byte HFP_TWC_INCOMING = 0x08;
    public static byte HFP_TWC_OUTGOING = 0x09;
    public static byte HFP_MULTITPART_CALL = 0x0A;
    public static byte WIRED_MUSIC_PLAY = 0x10;
    public static byte A2DP_PLAYING = 0x18;
    public static byte STATE_HELD_ACTIVE = 0x19;//state held active
    public static byte STATE_FIND_ME = 0x1A;//state find me
    public static byte STATE_VA = 0x1B;//state VA
    public static byte ULTRA_LOW_LATENCY_PLAYING = 0x1C;//Ultra low latency playing



    public KeyActionInfo(byte keyType, short keyEvent){
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        // getState ignores its argument and returns 0, so instances built this way start with
        // state 0.
        this.keyState = getState(this.keyEvent);
    }
    /**
     * Stores lastSetting directly as keyState instead of computing it.
     */
    public KeyActionInfo(byte keyType, short keyEvent, int lastSetting){
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = lastSetting;
    }
    public KeyActionInfo(String hexRawData){
        // If the decoded array has fewer than 8 bytes, an index exception propagates to the
        // caller, since nothing here catches it.
        byte[] rawData = Converter.hexStrToBytes(hexRawData);
        keyType = rawData[0];
        keyID = rawData[1];
        instanceKeyID = rawData[1];
        // Passes index 3 before index 2, the reverse of the order in which ToString writes the low
        // and high bytes.
        keyEvent = Converter.bytesToShort(rawData[3], rawData[2]);
        // Bytes 4 to 7 are passed in stored order, while ToString writes keyState low byte first
        // at index 4.
        keyState = Converter.bytesToInt32(new byte[]{rawData[4], rawData[5], rawData[6], rawData[7]});
    }
    public final int getState(short keyEvent){
        return 0;
    }

    public final String ToString(){
        // Fixed 8-byte layout: type, ID, event in 2 bytes and state in 4, each multi-byte value
        // low byte first.
        byte[] buffer = new byte[8];
        buffer[0] = keyType;
        // Uses the per-instance ID, so a later parse that overwrites the shared keyID cannot
        // change what this writes.
        buffer[1] = instanceKeyID;
        // Example: keyType 0x01, ID 0x18, keyEvent 0x0053 and state 0 give the bytes 01 18 53 00
        // 00 00 00 00.
        buffer[2] = (byte) (keyEvent&0x00FF);
        buffer[3] = (byte) ((keyEvent>> 8) &0x00FF);
        buffer[4] = (byte) (keyState&0x000000FF);
        buffer[5] = (byte) ((keyState>> 8) &0x000000FF);
        buffer[6] = (byte) ((keyState>> 16) &0x000000FF);
        buffer[7] = (byte) ((keyState>> 24) &0x000000FF);

        return Converter.bytes2HexStrWithoutSeparator(buffer);
    }

    // each entry is 8 bytes, i.e. 16 hex characters
    public static List<KeyActionInfo> ToStruct(String hexRawData){
        List<KeyActionInfo> result = new ArrayList<>();
        // Integer division drops a trailing partial entry: 40 characters give 2 entries and the
        // last 8 are ignored, and a string under 16 characters gives an empty list.
        int dataSet = hexRawData.length()/16;

        for(int i=0; i< dataSet; i++){
            String rawData = hexRawData.substring(i*16, (i+1)*16);
            // Each construction overwrites the static keyID, so after the loop it holds the ID of
            // the last entry.
            KeyActionInfo data = new KeyActionInfo(rawData);
            result.add(data);
        }

        return result;
    }
}
