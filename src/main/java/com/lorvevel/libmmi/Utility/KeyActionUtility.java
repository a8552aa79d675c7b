/*
 * Translates between a device's key-mapping records and per-gesture action ids, in both
 * directions. parseKeyMap turns a hex record string into KeyActionInfo entries. parseKeyStruct
 * matches those entries against single events and multi-event combinations to pick one action id
 * per key type, and getGestureId turns each key type into a side-specific gesture id. genKeyStruct
 * and genPeerKeyStruct go the other way: they filter gestures by side and expand each action id
 * into hex records through getGeneralKeyStruct. All methods share static state, so setParam's side
 * flags should be set before the parse and generate calls.
 */
package com.lorvevel.libmmi.Utility;

import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeyActionUtility {
    /**
     * Records parsed from the last parseKeyMap input; containKeySetting searches this list, so it
     * must be filled before parseKeyStruct runs.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    /**
     * Key type to action id, rebuilt on each parseKeyStruct call; after a parse it holds one entry
     * for each of the five key types.
     */
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<>();
    /**
     * Together with mIsAgentRight decides which side counts as local; getGestureId shows how the
     * two combine.
     */
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;
    /**
     * Set by getGeneralKeyStruct when it expands action id 0xA2, 0xA3 or 0xA4, and read by
     * genKeyStruct to append the extra GSOUND press and release records.
     */
    private static boolean is_contain_gsound = false;

    /**
     * Should be called before the other public methods, since gesture ids and side filtering read
     * these flags; until then both are false, which makes the local side the left one (odd ids).
     */
    public static void setParam(boolean isRelay, boolean isAgentRight){
        mIsRelay = isRelay;
        mIsAgentRight = isAgentRight;
    }

    /**
     * Builds one gesture per supported key type, all on the local side and all with action id
     * 0xD1, which is the same value (209) that parseKeyStruct assigns to key types with no
     * recognized action.
     */
    public static List<LorvevelGestureInfo> genDefaultResult(){
        List<LorvevelGestureInfo> gestureInfoList = new ArrayList<>();
        // Same five key types, in the same order, that parseKeyStruct fills; LONG_PRESS_1 is
        // absent because its combinations are reported under LONG_PRESS_2.
        byte[] keyTypeArray = new byte[]{
                KeyActionInfo.SHORT_CLICK,
                KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2,
                KeyActionInfo.TRIPLE_CLICK,
                KeyActionInfo.DLONG
        };
        for (int i = 0; i < keyTypeArray.length; i++) {
            gestureInfoList.add(new LorvevelGestureInfo(getGestureId(keyTypeArray[i]), 0xD1));
        }
        return gestureInfoList;
    }


    // Gesture ids: odd values are the left side, even values the right side
    private static int getGestureId(byte keyType){
        // Relay mode flips the agent's side. Example: mIsRelay true and mIsAgentRight false give
        // isRight true, so DOUBLE_CLICK yields 4; with mIsRelay false it would yield 3.
        boolean isRight = (mIsRelay) ? (!mIsAgentRight) : mIsAgentRight ;
        if(keyType == KeyActionInfo.SHORT_CLICK){
            return (isRight) ? 2 : 1;
        }
        else if(keyType == KeyActionInfo.DOUBLE_CLICK){
            return (isRight) ? 4 : 3;
        }
        else if(keyType == KeyActionInfo.LONG_PRESS_1 || keyType == KeyActionInfo.LONG_PRESS_2){
            return (isRight) ? 6 : 5;
        }
        else if(keyType == KeyActionInfo.TRIPLE_CLICK){
            return (isRight) ? 8 : 7;
        }
        else if(keyType == KeyActionInfo.DLONG){
            return (isRight) ? 10 : 9;
        }
        // Any other key type yields -1, which getKeyType does not map back to a key type.
        return -1;
    }

    /**
     * Parses a hex record string into gestures for the local side. The input is upper-cased first,
     * so lower-case hex is accepted, and a null string throws. The result holds one gesture per
     * key type in HashMap iteration order, not in key-type order.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String rawData){
        List<LorvevelGestureInfo> gestureInfoList = new ArrayList<>();
        // Replaces the shared record list; parseKeyStruct reads it through containKeySetting, so
        // this assignment has to come first.
        mResultList = KeyActionInfo.ToStruct(rawData.toUpperCase());
        parseKeyStruct();
        if(mParseResultMap != null && mParseResultMap.size() != 0){
            for(HashMap.Entry<Byte,Integer> item : mParseResultMap.entrySet()){
                gestureInfoList.add(new LorvevelGestureInfo(getGestureId(item.getKey()), item.getValue()));
            }
        }
        return gestureInfoList;
    }

    /**
     * Chooses one action id per key type from mResultList. Checks run in a fixed order and each
     * match overwrites the earlier entry for that key, so the last matching check wins: single
     * events first, then multi-event combinations, then 209 for key types that nothing matched.
     */
    private static void parseKeyStruct(){
        if(mParseResultMap == null) mParseResultMap = new HashMap<Byte, Integer>();
        mParseResultMap.clear();
        byte[] keyActionTypeArray = new byte[]{KeyActionInfo.SHORT_CLICK,
                KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2,
                KeyActionInfo.TRIPLE_CLICK,
                KeyActionInfo.DLONG};
        for(int i = 0; i < keyActionTypeArray.length; i++){
            // Within this loop a later match replaces an earlier one; for example, a key with both
            // VOICE_UP and ANC records ends with 0x03.
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.ACTION_NONE)){
                mParseResultMap.put(keyActionTypeArray[i], 0x00);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.VOICE_UP)){
                mParseResultMap.put(keyActionTypeArray[i], 0x01);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.VOICE_DN)){
                mParseResultMap.put(keyActionTypeArray[i], 0x02);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.ANC)){
                mParseResultMap.put(keyActionTypeArray[i], 0x03);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.PASSTHROUGH)){
                mParseResultMap.put(keyActionTypeArray[i], 0x05);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.AVRCP_FORWARD)){
                mParseResultMap.put(keyActionTypeArray[i], 0x06);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.AVRCP_BACKWARD)){
                mParseResultMap.put(keyActionTypeArray[i], 0x07);
            }
            // Play and pause count only as a pair; a key with just one of the two gets no entry
            // from this check.
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.AVRCP_PLAY)
                    && containKeySetting(keyActionTypeArray[i], KeyActionInfo.AVRCP_PAUSE)){
                mParseResultMap.put(keyActionTypeArray[i], 0x08);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH)){
                mParseResultMap.put(keyActionTypeArray[i], 0x0A);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.WAKE_UP_VOICE_ASSISTANT)){
                mParseResultMap.put(keyActionTypeArray[i], 0xA0);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.SWITCH_EQ)){
                mParseResultMap.put(keyActionTypeArray[i], 0xD0);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.SHARE_MODE_SWITCH)){
                mParseResultMap.put(keyActionTypeArray[i], 0xD2);
            }
            if(containKeySetting(keyActionTypeArray[i], KeyActionInfo.SHARE_MODE_FOLLOWER_SWITCH)){
                mParseResultMap.put(keyActionTypeArray[i], 0xD3);
            }
        }

        //XEVENT
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)){
            // Combinations span several key types and overwrite any single-event result from the
            // loop; this one stores 0xA1 under LONG_PRESS_2 only when all three records, including
            // the LONG_PRESS_3 power-off one, are present.
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA1);
        }
        // DLONG variants need only two records, the release event and the hold event, with no
        // power-off record.
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM) &&
                containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA1);
        }
        if(containKeySetting(KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.GSOUND_CANCEL)){
            mParseResultMap.put(KeyActionInfo.TRIPLE_CLICK, 0xA2);
        }
        if(containKeySetting(KeyActionInfo.DOUBLE_CLICK, KeyActionInfo.GSOUND_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DOUBLE_CLICK, 0xA3);
        }
        // A GSOUND voice query on LONG_PRESS_1 is filed under LONG_PRESS_2, and only when
        // LONG_PRESS_3 carries ACTION_NONE; that is the pair getGeneralKeyStruct writes for 0xA4
        // on a long press.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.GSOUND_VOICE_QUERY)){
            if(containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)) {
                mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA4);
            }
        }
        // On DLONG one record is enough for 0xA4, matching the single record getGeneralKeyStruct
        // writes for that key.
        if(containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.GSOUND_VOICE_QUERY)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA4);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.AMA_START) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.AMA_START_NOTIFY) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA5);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_START) &&
                containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.AMA_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA5);
        }
        // Trigger-style combinations start on LONG_PRESS_1 and stop on a plain RELEASE record, and
        // are stored under LONG_PRESS_2.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START) &&
                containKeySetting(KeyActionInfo.RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA6);
        }
        if(containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START) &&
                containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA6);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOWEI_START) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOWEI_START_NOTIFY) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA7);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_START) &&
                containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA7);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START) &&
                containKeySetting(KeyActionInfo.RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA8);
        }
        if(containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START) &&
                containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA8);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOAI_START) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOAI_START_NOTIFY) &&
                containKeySetting(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xA9);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_START) &&
                containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xA9);
        }
        // Unlike the two trigger checks above, this one does not look at LONG_PRESS_3.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START)
                && containKeySetting(KeyActionInfo.RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2, 0xAA);
        }
        if(containKeySetting(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START)
                && containKeySetting(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG, 0xAA);
        }

        // Collects key types that got no action id from any check above.
        List<Byte> restKeyTypeList = new ArrayList<>();
        for(int i = 0; i < keyActionTypeArray.length; i++){
            boolean isContain = false;
            for(HashMap.Entry<Byte,Integer> item : mParseResultMap.entrySet()){
                // The Byte key unboxes to byte here, so this compares values, not object identity.
                if(item.getKey() == keyActionTypeArray[i]){
                    isContain = true;
                    break;
                }
            }
            if(isContain == false) restKeyTypeList.add(keyActionTypeArray[i]);
        }
        // Unmatched key types get 209 (0xD1), the id genDefaultResult uses; getGeneralKeyStruct
        // has no case for it, so such gestures write no records when sent back.
        for(int i = 0; i < restKeyTypeList.size(); i++) mParseResultMap.put(restKeyTypeList.get(i),209);
    }

    /**
     * True when any record pairs this key type with this event; an empty or null record list gives
     * false, so with no records every key type ends at 209.
     */
    private static boolean containKeySetting(byte keyType, short keyEvent){
        if(mResultList == null || mResultList.size() == 0) return false;
        for(int i = 0; i < mResultList.size(); i++){
           if(mResultList.get(i).keyType == keyType && mResultList.get(i).keyEvent == keyEvent){
               return true;
           }
        }
        return false;
    }

    /**
     * Builds the byte record for the local side. It keeps gestures whose side matches the one
     * getGestureId assigns and expands each through getGeneralKeyStruct. It appends GSOUND press
     * and release records if any expanded action needs them, and falls back to a single NONE
     * record when nothing was written.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> gestureList){
        // Reset here because getGeneralKeyStruct only ever sets the flag; without this, a GSOUND
        // action from an earlier build would add the extra records again.
        is_contain_gsound = false;
        String str = "";

        for(int i = 0; i < gestureList.size(); i++){
           LorvevelGestureInfo gestureInfo = gestureList.get(i);
           if(mIsRelay == false){
               // Without relay, a right agent keeps even ids and a left agent keeps odd ids; for
               // example, with the agent on the right, gesture 4 (double click) is kept and
               // gesture 3 is skipped.
               if( (mIsAgentRight && gestureInfo.getGestureId() % 2 == 0) ||
                       (mIsAgentRight == false && gestureInfo.getGestureId() % 2 == 1))
                   str += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
           }
           else{
               // In relay mode the parity is swapped, the same flip getGestureId applies.
               if( (mIsAgentRight == false && gestureInfo.getGestureId() % 2 == 0) ||
                       (mIsAgentRight && gestureInfo.getGestureId() % 2 == 1))
                   str += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
           }
        }
        // These records are added once per build, after all gestures, however many GSOUND actions
        // were expanded.
        if(is_contain_gsound){
            str += (new KeyActionInfo(KeyActionInfo.PRESS, KeyActionInfo.GSOUND_PRESS)).ToString();
            str += (new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.GSOUND_RELEASE)).ToString();
        }

        // Covers an empty list, gestures all on the other side, and gestures whose action ids have
        // no case in getGeneralKeyStruct, such as 209.
        if(str.isEmpty()) str += (new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE, 0)).ToString();

        // Records are concatenated as hex text and converted to bytes only at the end.
        return Converter.hexStrToBytes(str);
    }

    /**
     * Mirrors genKeyStruct for the opposite side, with the parity tests swapped; it appends no
     * GSOUND press and release records.
     */
    public static byte[] genPeerKeyStruct(List<LorvevelGestureInfo> gestureList){
        String str = "";

        for(int i = 0; i < gestureList.size(); i++){
            LorvevelGestureInfo gestureInfo = gestureList.get(i);
            if(mIsRelay == false){
                if( (mIsAgentRight == false && gestureInfo.getGestureId() % 2 == 0) ||
                        (mIsAgentRight && gestureInfo.getGestureId() % 2 == 1))
                    str += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
            else{
                if( (mIsAgentRight && gestureInfo.getGestureId() % 2 == 0) ||
                        (mIsAgentRight == false && gestureInfo.getGestureId() % 2 == 1))
                    str += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
        }
        // This fallback record uses the two-argument KeyActionInfo constructor, not the
        // three-argument one in genKeyStruct.
        if(str.isEmpty()) str += (new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE)).ToString();
        return Converter.hexStrToBytes(str);
    }


    /**
     * Inverse of getGestureId with the side dropped: both ids of a pair give one key type, so 5
     * and 6 both give LONG_PRESS_2. Ids outside 1 to 10 return -1.
     */
    private static byte getKeyType(int gestureId){
        switch(gestureId){
            case 1:
            case 2:
                return KeyActionInfo.SHORT_CLICK;
            case 3:
            case 4:
                return KeyActionInfo.DOUBLE_CLICK;
            case 5:
            case 6:
                return KeyActionInfo.LONG_PRESS_2;
            case 7:
            case 8:
                return KeyActionInfo.TRIPLE_CLICK;
            case 9:
            case 10:
                return KeyActionInfo.DLONG;
        }
        return -1;
    }



    /**
     * Expands one gesture's action id into concatenated hex records for its key type. Simple
     * actions write one record on the gesture's key type. Combination ids write fixed record sets
     * across several key types, which are the sets that the combination checks in parseKeyStruct
     * look for.
     */
    private static String getGeneralKeyStruct(int gestureId, int actionId){
        String str = "";

        // A gesture id outside 1 to 10 gives -1 here, and the records below are still built with
        // that value.
        byte keyType = getKeyType(gestureId);

        switch(actionId){
            case 0x00:
                str += (new KeyActionInfo(keyType, KeyActionInfo.ACTION_NONE)).ToString();
                break;
            case 0x01:
                str += (new KeyActionInfo(keyType, KeyActionInfo.VOICE_UP)).ToString();
                break;
            case 0x02:
                str += (new KeyActionInfo(keyType, KeyActionInfo.VOICE_DN)).ToString();
                break;
            case 0x03:
                str += (new KeyActionInfo(keyType, KeyActionInfo.ANC)).ToString();
                break;
            case 0x05:
                str += (new KeyActionInfo(keyType, KeyActionInfo.PASSTHROUGH)).ToString();
                break;
            case 0x06:
                str += (new KeyActionInfo(keyType, KeyActionInfo.AVRCP_FORWARD)).ToString();
                break;
            case 0x07:
                str += (new KeyActionInfo(keyType, KeyActionInfo.AVRCP_BACKWARD)).ToString();
                break;
            // Play/pause is written as two records on the same key, the pair parseKeyStruct
            // requires for 0x08.
            case 0x08:
                str += (new KeyActionInfo(keyType, KeyActionInfo.AVRCP_PLAY)).ToString();
                str += (new KeyActionInfo(keyType, KeyActionInfo.AVRCP_PAUSE)).ToString();
                break;
            case 0x0A:
                str += (new KeyActionInfo(keyType, KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH)).ToString();
                break;
            case 0xA0:
                str += (new KeyActionInfo(keyType, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT)).ToString();
                break;
            case 0xA1:
                // For 0xA1 only LONG_PRESS_2 and DLONG produce records; on other key types this
                // case writes nothing.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY)).ToString();
                }
                break;
            case 0xA2:
                str += (new KeyActionInfo(keyType, KeyActionInfo.GSOUND_CANCEL)).ToString();
                // Marks the build so genKeyStruct appends the GSOUND press and release records.
                is_contain_gsound = true;
                break;
            case 0xA3:
                str += (new KeyActionInfo(keyType, KeyActionInfo.GSOUND_NOTIFY)).ToString();
                is_contain_gsound = true;
                break;
            case 0xA4:
                // On a long press the query moves to LONG_PRESS_1 and LONG_PRESS_3 is cleared, the
                // pair that parseKeyStruct files back under LONG_PRESS_2.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                     str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.GSOUND_VOICE_QUERY)).ToString();
                     str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)).ToString();
                }
                else{
                    str += (new KeyActionInfo(keyType, KeyActionInfo.GSOUND_VOICE_QUERY)).ToString();
                }
                is_contain_gsound = true;
                break;
            case 0xA5:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.AMA_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.AMA_START_NOTIFY)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.AMA_START_NOTIFY)).ToString();
                }
                break;
            case 0xA6:
                // Trigger variants start on the hold event and stop on release; DLONG uses its own
                // release type instead of RELEASE.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP)).ToString();
                }
                break;
            case 0xA7:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOWEI_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOWEI_START_NOTIFY)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_START_NOTIFY)).ToString();
                }
                break;
            case 0xA8:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP)).ToString();
                }
                break;
            case 0xA9:
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOAI_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOAI_START_NOTIFY)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_START_NOTIFY)).ToString();
                }
                break;
            case 0xAA:
                // Unlike 0xA6 and 0xA8, no LONG_PRESS_3 record is written, matching the 0xAA check
                // in parseKeyStruct.
                if(keyType == KeyActionInfo.LONG_PRESS_2){
                    str += (new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)).ToString();
                }
                else if(keyType == KeyActionInfo.DLONG){
                    str += (new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START)).ToString();
                    str += (new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)).ToString();
                }
                break;
            case 0xD0:
                str += (new KeyActionInfo(keyType, KeyActionInfo.SWITCH_EQ)).ToString();
                break;
            case 0xD2:
                str += (new KeyActionInfo(keyType, KeyActionInfo.SHARE_MODE_SWITCH)).ToString();
                break;
            case 0xD3:
                str += (new KeyActionInfo(keyType, KeyActionInfo.SHARE_MODE_FOLLOWER_SWITCH)).ToString();
                break;
        }

        // Empty when the action id has no case, or when the combination does not apply to this key
        // type.
        return str;
    }
}
