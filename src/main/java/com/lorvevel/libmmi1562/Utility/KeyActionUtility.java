/*
 * Converts between a key-map NV string and gesture/action pairs, in both directions. parseKeyMap
 * splits the NV into KeyActionInfo records, parseKeyStruct gives each of the four key types an
 * action id, and getGestureId turns key types into side-specific gesture ids. genKeyStruct goes
 * the other way: it keeps only gestures for one side and turns each one into a hex record.
 * Everything is kept in static fields shared by all callers without locking, and results depend on
 * the flags last given to setParam.
 */
package com.lorvevel.libmmi1562.Utility;

import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyActionUtility {

    /**
     * Holds the records from the last parseKeyMap call; the two containKeySetting methods search
     * only this list.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    /**
     * Maps key type to action id for the last parse; it is rebuilt on every parseKeyMap call.
     */
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<>();
    /**
     * Both flags start false and stay at the last setParam values, so gesture ids and
     * genKeyStruct's side filter follow whichever caller set them last.
     */
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;


    public static void setParam(boolean isRelay, boolean isAgentRight) {
        mIsRelay = isRelay;
        mIsAgentRight = isAgentRight;
    }

    public static List<LorvevelGestureInfo> genDefaultResult() {
        List<LorvevelGestureInfo> default_actions = new ArrayList<>();
        // With relay off and agent on the right this gives gesture ids 2, 4, 6 and 8, each paired
        // with 209, the same value parseKeyStruct gives a key with no known setting.
        byte[] keys = new byte[] {KeyActionInfo.TAP, KeyActionInfo.DOUBLE_CLICK,KeyActionInfo.LONGPRESS, KeyActionInfo.TRIPLE_CLICK};

        for(int i = 0; i< keys.length; i++) {
            default_actions.add(new LorvevelGestureInfo(getGestureId(keys[i]), 209));
        }
        return default_actions;
    }

    public static List<LorvevelGestureInfo> parseKeyMap(String nvStr) {

        mResultList = new ArrayList<>();
        mParseResultMap = new HashMap<>();
        List<LorvevelGestureInfo> result = new ArrayList<>();

        // Upper-casing the input lets lower-case hex parse the same way; a null nvStr throws here.
        mResultList = KeyActionInfo.ToStruct(nvStr.toUpperCase());

        parseKeyStruct();

        if(mParseResultMap == null ||  mParseResultMap.size() == 0) {
            return result;
        }
        // Entries come out in HashMap order, not in TAP, double, long, triple order, so callers
        // should match on gesture id and not on list position.
        for (Map.Entry<Byte, Integer> entry : mParseResultMap.entrySet()) {
            result.add(new LorvevelGestureInfo(getGestureId(entry.getKey()), entry.getValue()));
        }
        return result;
    }

    // Odd gesture ids belong to the left side, even ids to the right side
    private static int getGestureId(byte keyType) {
        // Relay mode flips the side: relay on with agent right gives agentIsRight false, so TAP
        // maps to 1, not 2.
        boolean agentIsRight;
        if(mIsRelay)
            agentIsRight = !mIsAgentRight;
        else
            agentIsRight = mIsAgentRight;


        if(keyType == KeyActionInfo.TAP) return agentIsRight?2:1;
        if(keyType == KeyActionInfo.DOUBLE_CLICK) return agentIsRight?4:3;
        if(keyType == KeyActionInfo.LONGPRESS) return agentIsRight?6:5;
        if(keyType == KeyActionInfo.TRIPLE_CLICK) return agentIsRight?8:7;

        // Any key type other than the four handled gives -1, which genKeyStruct's odd/even test
        // never selects, because -1 % 2 is -1 in Java.
        return -1;
    }

    // Maps the key events found in the NV to action ids; keys without a known setting get 209
    private static void parseKeyStruct() {

        if(mParseResultMap == null)
            mParseResultMap = new HashMap<>();
        mParseResultMap.clear();

        byte[] keyValue = new byte[] {KeyActionInfo.TAP, KeyActionInfo.DOUBLE_CLICK,KeyActionInfo.LONGPRESS, KeyActionInfo.TRIPLE_CLICK};

        for(int i = 0; i< keyValue.length; i++) {
            // Only the "none" setting is also matched on keyState; the other checks below look at
            // key type and event alone.
            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.ACTION_NONE, KeyActionInfo.getState(KeyActionInfo.ACTION_NONE))) {
                mParseResultMap.put(keyValue[i], 0);
            }

            // The checks run in a fixed order and each match overwrites the one before, so if one
            // key has several events the last one checked wins: VOICE_UP and AVRCP_PLAY on one key
            // give 8, not 1.
            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.VOICE_UP)){
                mParseResultMap.put(keyValue[i], 1);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.VOICE_DN)) {
                mParseResultMap.put(keyValue[i], 2);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.ANC_SWITCH)) {
                mParseResultMap.put(keyValue[i], 3);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.AIROTHRU)) {
                mParseResultMap.put(keyValue[i], 5);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.AVRCP_FORWARD)) {
                mParseResultMap.put(keyValue[i], 6);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.AVRCP_BACKWARD)) {
                mParseResultMap.put(keyValue[i], 7);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH)) {
                mParseResultMap.put(keyValue[i], 10);
            }

            // AVRCP_PLAY is checked after SWITCH_ANC_AND_PASSTHROUGH, so a key with both ends up
            // as 8, not 10.
            if (KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.AVRCP_PLAY)) {
                mParseResultMap.put(keyValue[i], 8);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.SET_VOICE_RECOGNITION)) {
                mParseResultMap.put(keyValue[i], 160);
            }

            if(KeyActionUtility.containKeySetting(keyValue[i], KeyActionInfo.PEQ_GROUP_CHANGE)) {
                mParseResultMap.put(keyValue[i], 208);
            }
        }

        // Second pass: any of the four key types that got no action above is collected here and
        // then set to 209, so each of them ends up with an entry.
        List<Byte> list = new ArrayList<>();
        for(int i =0;i<4;i++) {
            boolean found = false;
            for (Map.Entry<Byte, Integer> entry : mParseResultMap.entrySet()) {
                if (entry.getKey().byteValue() == keyValue[i]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(keyValue[i]);
            }
        }
        for(int i =0;i<list.size();i++) {
            mParseResultMap.put(list.get(i), 209);
        }

    }

    /**
     * Linear scan over the parsed records; a null or empty list always means no match.
     */
    private static boolean containKeySetting(byte keyType, short keyEvent) {
        if(mResultList == null || mResultList.size() == 0)
            return false;

        for (int i = 0; i < mResultList.size(); i++) {
            if(mResultList.get(i).keyType == keyType && mResultList.get(i).keyEvent == keyEvent) {
                return true;
            }
        }

        return false;
    }

    private static boolean containKeySetting(byte keyType, short keyEvent, int keyState) {
        if(mResultList == null || mResultList.size() == 0)
            return false;

        for (int i = 0; i < mResultList.size(); i++) {
            if(mResultList.get(i).keyType == keyType && mResultList.get(i).keyEvent == keyEvent && mResultList.get(i).keyState == keyState) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps gestures for one side only: relay off with agent right keeps even ids, relay off with
     * agent left keeps odd ids, and relay on swaps these.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> setData) {
        String nvValue = "";
        for(int i = 0; i< setData.size(); i++) {
            LorvevelGestureInfo current = setData.get(i);
            if(!mIsRelay) {
                // For example, with relay off and agent left, gestures (1, action 1) and (2,
                // action 8) keep only id 1, giving one VOICE_UP record for TAP.
                if((mIsAgentRight && current.getGestureId() % 2 == 0) || (!mIsAgentRight && current.getGestureId() % 2 == 1)) {
                    nvValue += getGeneralKeyStruct(current.getGestureId(), current.getActionId());
                }
            }
            else {
                if((!mIsAgentRight && current.getGestureId() % 2 == 0) || (mIsAgentRight && current.getGestureId() % 2 == 1)) {
                    nvValue += getGeneralKeyStruct(current.getGestureId(), current.getActionId());
                }
            }
        }

        // If nothing was kept, or every kept gesture had an action that makes no record (209, for
        // example), a single NONE/ACTION_NONE record with state 0 is written so the result is
        // never empty.
        if (nvValue.isEmpty()) {
            KeyActionInfo keyActionInfo = new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE, 0);
            nvValue += keyActionInfo.ToString();
        }
        return Converter.hexStrToBytes(nvValue);
    }

    // Converts an action id back to the key event written to the NV
    private static String getGeneralKeyStruct(int gestureId, int actionId){
        String keyStr = "";
        byte keyType = getKeyType(gestureId);
        // Action ids follow the same values parseKeyStruct gives (0xa0 is 160 and 0xd0 is 208), so
        // a parse followed by a build keeps the same events; ids not listed here, such as 4, 9 or
        // 209, give an empty string and no record.
        switch(actionId) {
            case 0x00:
                KeyActionInfo keyActionInfo = new KeyActionInfo(keyType, KeyActionInfo.ACTION_NONE);
                keyStr += keyActionInfo.ToString();
                break;
            case 0x01:
                KeyActionInfo voiceUp = new KeyActionInfo(keyType, KeyActionInfo.VOICE_UP);
                keyStr += voiceUp.ToString();
                break;
            case 0x02:
                KeyActionInfo voiceDown = new KeyActionInfo(keyType, KeyActionInfo.VOICE_DN);
                keyStr += voiceDown.ToString();
                break;
            case 0x03:
                KeyActionInfo ancSwitch = new KeyActionInfo(keyType, KeyActionInfo.ANC_SWITCH);
                keyStr += ancSwitch.ToString();
                break;
            case 0x05:
                KeyActionInfo airoThru = new KeyActionInfo(keyType, KeyActionInfo.AIROTHRU);
                keyStr += airoThru.ToString();
                break;
            case 0x06:
                KeyActionInfo avrcpForward = new KeyActionInfo(keyType, KeyActionInfo.AVRCP_FORWARD);
                keyStr += avrcpForward.ToString();
                break;
            case 0x07:
                KeyActionInfo avrcpBackward = new KeyActionInfo(keyType, KeyActionInfo.AVRCP_BACKWARD);
                keyStr += avrcpBackward.ToString();
                break;
            case 0x08:
                KeyActionInfo avrcpPlay = new KeyActionInfo(keyType, KeyActionInfo.AVRCP_PLAY);
                keyStr += avrcpPlay.ToString();
                break;
            case 0x0a:
                KeyActionInfo switchAncAndPassthrough = new KeyActionInfo(keyType, KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH);
                keyStr += switchAncAndPassthrough.ToString();
                break;
            case 0xa0:
                KeyActionInfo voiceRecognition = new KeyActionInfo(keyType, KeyActionInfo.SET_VOICE_RECOGNITION);
                keyStr += voiceRecognition.ToString();
                break;
            case 0xd0:
                KeyActionInfo peqGroupChange = new KeyActionInfo(keyType, KeyActionInfo.PEQ_GROUP_CHANGE);
                keyStr += peqGroupChange.ToString();
                break;
        }

        return keyStr;
    }


    /**
     * Gesture ids pair up by key type, odd and even alike, so the side is set only by
     * genKeyStruct's filter; any id outside 1 to 8 returns -1.
     */
    private static byte getKeyType(int gestureId) {
        switch (gestureId){
            case 1:
            case 2:
                return KeyActionInfo.TAP;

            case 3:
            case 4:
                return KeyActionInfo.DOUBLE_CLICK;

            case 5:
            case 6:
                return KeyActionInfo.LONGPRESS;

            case 7:
            case 8:
                return KeyActionInfo.TRIPLE_CLICK;

            default:
                return -1;
        }
    }
}
