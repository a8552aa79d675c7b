/*
 * Translates between a device key-map hex string and a list of LorvevelGestureInfo pairs of
 * gesture id and action id, in both directions. parseKeyMap decodes the string into KeyActionInfo
 * entries in mResultList, parseKeyStruct turns those entries into one action code per key type in
 * mParseResultMap, and getGestureId turns each key type into a left or right gesture id.
 * genKeyStruct and genPeerKeyStruct go the other way: they keep the gestures for one side, map
 * each back to a key type and action entries, and join the hex strings into bytes. All state is
 * static and shared, so setParam should run first because its two flags decide both the gesture
 * ids and the side filtering, and each parse replaces the previous one's list and map.
 */
package com.lorvevel.libmmi158x.Utility;

import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyActionUtility {

    /**
     * Decoded entries from the last parseKeyMap call; containKeySetting scans this list, so
     * parseKeyStruct reads whatever the latest parse left here.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    /**
     * Key type to action code, rebuilt from scratch by every parseKeyStruct call and then read by
     * parseKeyMap.
     */
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<>();
    /**
     * Together with mIsAgentRight this picks the side: getGestureId and both generators combine
     * the two flags, and both default to false until setParam is called.
     */
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;
    /**
     * Set by getGeneralKeyStruct whenever it emits a GSOUND action (codes 162, 163, 164) and read
     * by genKeyStruct to decide whether to append the GSOUND press and release entries.
     */
    private static boolean is_contain_gsound = false;
    /**
     * Must be called before parsing or generating, because the flags are read at call time and
     * change which gesture ids are produced and which are kept.
     */
    public static void setParam(boolean isRelaySupported, boolean isAgentRight){
        mIsRelay = isRelaySupported;
        mIsAgentRight = isAgentRight;
    }
    /**
     * Builds one entry per key type with action 209, the same code parseKeyStruct gives a key type
     * that has no recognized setting, so a default list and an unconfigured parse look alike. With
     * both flags false the ids are 1, 3, 5, 7 and 9.
     */
    public static List<LorvevelGestureInfo> genDefaultResult(){
        List<LorvevelGestureInfo> defaultResult = new ArrayList<>();
        byte[] typeArray = {KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};
        for(int i=0;i<5;i++){
            byte type = typeArray[i];
            // getGestureId uses the current side flags, so calling setParam later does not change
            // entries already built.
            defaultResult.add(new LorvevelGestureInfo(getGestureId(type), 209));
        }
        return defaultResult;
    }
    /**
     * Maps a key type to a gesture id where odd ids are the left side and even ids the right side,
     * in pairs 1/2 to 9/10 that getKeyType reverses.
     */
    private static int getGestureId(byte type){
        // Stays -1 for any type not listed below, and that -1 passes into the resulting
        // LorvevelGestureInfo unchanged.
        int gestureId = -1;
        // Works as an exclusive or of the two flags: false/false gives left, false/true right,
        // true/false right, true/true left. For example relay on and agent not right gives
        // SHORT_CLICK the id 2.
        boolean isRightSide = KeyActionUtility.mIsRelay?!KeyActionUtility.mIsAgentRight:KeyActionUtility.mIsAgentRight;
        if(type == KeyActionInfo.SHORT_CLICK){
            gestureId = isRightSide?2:1;
        }
        else if(type == KeyActionInfo.DOUBLE_CLICK){
            gestureId = isRightSide?4:3;
        }
        else if(type == KeyActionInfo.LONG_PRESS_1 || type == KeyActionInfo.LONG_PRESS_2){
            gestureId = isRightSide?6:5;
        }
        else if(type == KeyActionInfo.TRIPLE_CLICK){
            gestureId = isRightSide?8:7;
        }
        else if(type == KeyActionInfo.DLONG){
            gestureId = isRightSide?10:9;
        }
        return gestureId;
    }

    /**
     * The string is uppercased before ToStruct decodes it, so upper- and lowercase hex digits give
     * the same entries; a null string throws from toUpperCase.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String keyMap){
        List<LorvevelGestureInfo> gestureInfos = new ArrayList<>();
        mResultList = KeyActionInfo.ToStruct(keyMap.toUpperCase());
        // Fills mParseResultMap from the mResultList set on the line above, so these two steps
        // must stay in this order.
        parseKeyStruct();
        if(mParseResultMap == null || mParseResultMap.size() == 0){
            return gestureInfos;
        }
        // parseKeyStruct leaves exactly one entry for each of the five key types, so this yields
        // five gestures, in HashMap iteration order rather than the order of typeArray.
        for (Map.Entry<Byte, Integer> item : mParseResultMap.entrySet())
        {
            gestureInfos.add(new LorvevelGestureInfo(getGestureId(item.getKey()), item.getValue()));
        }
        return gestureInfos;
    }

    /**
     * Runs in three passes over the same map: single-entry actions per key type, then multi-entry
     * voice-assistant combinations, then 209 for any key type still missing. Because put replaces,
     * a later match overwrites an earlier one for the same key type.
     */
    private static void parseKeyStruct(){
        if(mParseResultMap == null)
        {
            mParseResultMap = new HashMap<Byte, Integer>();
        }
        mParseResultMap.clear();
        // Only these five key types ever become map keys; LONG_PRESS_1, LONG_PRESS_3 and the
        // release types are only read as parts of combinations.
        byte[] typeArray = {KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                            KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};
        for(int i=0; i<5; i++) {
            byte type = typeArray[i];

            // The checks below run in a fixed order and the last match wins: a key type holding
            // both VOICE_UP and ANC entries ends with code 3, not 1.
            if(containKeySetting(type,KeyActionInfo.ACTION_NONE)){
                mParseResultMap.put(type,0);
            }
            if(containKeySetting(type,KeyActionInfo.VOICE_UP)){
                mParseResultMap.put(type,1);
            }
            if(containKeySetting(type,KeyActionInfo.VOICE_DN)){
                mParseResultMap.put(type,2);
            }
            if(containKeySetting(type,KeyActionInfo.ANC)){
                mParseResultMap.put(type,3);
            }

            if(containKeySetting(type,KeyActionInfo.PASSTHROUGH)){
                mParseResultMap.put(type,5);
            }
            if(containKeySetting(type,KeyActionInfo.AVRCP_FORWARD)){
                mParseResultMap.put(type,6);
            }
            if(containKeySetting(type,KeyActionInfo.AVRCP_BACKWARD)){
                mParseResultMap.put(type,7);
            }

            // Code 8 needs both the play and the pause entry on the same key type, matching case 8
            // in getGeneralKeyStruct which writes both; either entry alone leaves this key type
            // unset here.
            if(containKeySetting(type,KeyActionInfo.AVRCP_PLAY) && containKeySetting(type,KeyActionInfo.AVRCP_PAUSE)){
                mParseResultMap.put(type,8);
            }
            if(containKeySetting(type,KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH)){
                mParseResultMap.put(type,10);
            }
            if(containKeySetting(type,KeyActionInfo.WAKE_UP_VOICE_ASSISTANT)){
                mParseResultMap.put(type,160);
            }
            if(containKeySetting(type,KeyActionInfo.SWITCH_EQ)){
                mParseResultMap.put(type,208);
            }
            if(containKeySetting(type,KeyActionInfo.SHARE_MODE_SWITCH)){
                mParseResultMap.put(type,210);
            }
            if(containKeySetting(type,KeyActionInfo.SHARE_MODE_FOLLOWER_SWITCH)){
                mParseResultMap.put(type,211);
            }

            if(containKeySetting(type,KeyActionInfo.GSOUND_CANCEL)){
                mParseResultMap.put(type,162);
            }
            if(containKeySetting(type,KeyActionInfo.GSOUND_NOTIFY)){
                mParseResultMap.put(type,163);
            }

        }
        // These combinations run after the loop so they replace any single-entry code on
        // LONG_PRESS_2 or DLONG. Each needs every entry that getGeneralKeyStruct writes for the
        // same code, for example code 161 on LONG_PRESS_2 needs the confirm on release, the notify
        // on the press and POWER_OFF on LONG_PRESS_3.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM) && containKeySetting(KeyActionInfo.LONG_PRESS_2,KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,161);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM) && containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG,161);
        }
        // The query entry sits on LONG_PRESS_1 but the result is stored under LONG_PRESS_2,
        // mirroring case 164, which writes LONG_PRESS_1 when asked for LONG_PRESS_2.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,KeyActionInfo.GSOUND_VOICE_QUERY) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.ACTION_NONE)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,164);
        }
        if(containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.GSOUND_VOICE_QUERY)){
            mParseResultMap.put(KeyActionInfo.DLONG,164);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,KeyActionInfo.AMA_START) && containKeySetting(KeyActionInfo.LONG_PRESS_2,KeyActionInfo.AMA_START_NOTIFY) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,165);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.AMA_START) && containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.AMA_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG,165);
        }
        // The stop entry is on the generic RELEASE key type, as case 166 writes it, not on a
        // long-press release type.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.RELEASE,KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.ACTION_NONE)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,166);
        }
        if(containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG,166);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,KeyActionInfo.XIAOWEI_START) && containKeySetting(KeyActionInfo.LONG_PRESS_2,KeyActionInfo.XIAOWEI_START_NOTIFY) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,167);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.XIAOWEI_START) && containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.XIAOWEI_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG,167);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.RELEASE,KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.ACTION_NONE)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,168);
        }
        if(containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG,168);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,KeyActionInfo.XIAOAI_START) && containKeySetting(KeyActionInfo.LONG_PRESS_2,KeyActionInfo.XIAOAI_START_NOTIFY) && containKeySetting(KeyActionInfo.LONG_PRESS_3,KeyActionInfo.POWER_OFF)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,169);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.XIAOAI_START) && containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.XIAOAI_START_NOTIFY)){
            mParseResultMap.put(KeyActionInfo.DLONG,169);
        }
        // Unlike the AMA and XIAOWEI long-press checks, this one needs no LONG_PRESS_3 entry,
        // matching case 170, which writes only two entries.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.RELEASE,KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,170);
        }
        if(containKeySetting(KeyActionInfo.DLONG,KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START) && containKeySetting(KeyActionInfo.DLONG_RELEASE,KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP)){
            mParseResultMap.put(KeyActionInfo.DLONG,170);
        }
        // key types without any recognized setting get action 209
        List<Byte> invalidList = new ArrayList<>();
        // Any of the five key types that no check above matched is collected here so it can be
        // given 209 afterwards.
        for(int i=0; i<5; i++) {
            byte type = typeArray[i];
            boolean isValid = false;
            Iterator<Map.Entry<Byte,Integer>> iterator = mParseResultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                byte keyType = iterator.next().getKey();
                if(type == keyType){
                    isValid = true;
                    break;
                }
            }
            if(!isValid){
                invalidList.add(type);
            }
        }
        // Added after the scan rather than during it so the map is not changed while its entry set
        // is being iterated.
        for(int i=0; i<invalidList.size(); i++) {
            mParseResultMap.put(invalidList.get(i),209);
        }

    }

    /**
     * Linear scan that needs both key type and event to match on one entry. An empty or null list
     * returns false, so an empty key map leaves every key type at 209.
     */
    private static boolean containKeySetting(byte keyType, short keyEvent){
        if(mResultList == null || mResultList.size() == 0){
            return false;
        }
        for(int i=0;i<mResultList.size();i++)
        {
            if((mResultList.get(i).keyType == keyType)&&(mResultList.get(i).keyEvent == keyEvent))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the gestures on this unit's own side and encodes them. The parity test gives the same
     * side getGestureId computes: with relay off and agent right, getGestureId gives even ids and
     * this keeps even ids; relay on flips both.
     */
    public static byte[] genKeyStruct(List<LorvevelGestureInfo> info){
        String result = "";
        // Reset before the loop because getGeneralKeyStruct only ever sets it to true, and a value
        // left over from an earlier call would add GSOUND entries that were not asked for.
        is_contain_gsound = false;
        for(int i=0; i<info.size(); i++) {
            LorvevelGestureInfo gestureInfo = info.get(i);
            boolean isRightSide = true;
            if(!KeyActionUtility.mIsRelay){
                // A gesture id of -1 gives -1 for % 2 in Java, so it matches neither parity and is
                // dropped by both generators.
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 0)):((gestureInfo.getGestureId() % 2 == 1));
            }
            else {
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 1)):((gestureInfo.getGestureId() % 2 == 0));
            }

            if(isRightSide){
                result += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
        }
        // Added once, after all gestures, however many GSOUND actions were emitted.
        if(is_contain_gsound){
            KeyActionInfo ka1 = new KeyActionInfo(KeyActionInfo.PRESS, KeyActionInfo.GSOUND_PRESS);
            result += ka1.ToString();
            KeyActionInfo ka2 = new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.GSOUND_RELEASE);
            result += ka2.ToString();
        }

        // When nothing was emitted, because every gesture was on the other side or had an action
        // such as 209 that encodes to "", a single NONE entry is sent so the output is never
        // empty.
        if(result.isEmpty()){
            KeyActionInfo kai = new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE, 0);
            result += kai.ToString();
        }
        return Converter.hexStrToBytes(result);
    }
    /**
     * Same as genKeyStruct with the parity tests swapped, so it encodes the gestures that
     * genKeyStruct leaves out for the other unit. It appends no GSOUND press and release entries.
     */
    public static byte[] genPeerKeyStruct(List<LorvevelGestureInfo> info){
        String result = "";
        for(int i=0; i<info.size(); i++) {
            LorvevelGestureInfo gestureInfo = info.get(i);
            boolean isRightSide = true;
            if(!KeyActionUtility.mIsRelay){
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 1)):((gestureInfo.getGestureId() % 2 == 0));
            }
            else {
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 0)):((gestureInfo.getGestureId() % 2 == 1));
            }

            if(isRightSide) {
                result += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
        }

        // Placeholder for an empty result; it uses the two-argument constructor, unlike the empty
        // case in genKeyStruct.
        if(result.isEmpty()){
            KeyActionInfo kai = new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE);
            result += kai.ToString();
        }
        return Converter.hexStrToBytes(result);
    }

    /**
     * Reverses parseKeyStruct: each action code here is one that parseKeyStruct can produce, and
     * the entries written are the ones it tests for that code. Unknown codes, including 209,
     * return "", so such gestures add nothing.
     */
    private static String getGeneralKeyStruct(int gestureType, int actionId){
        byte keyType = getKeyType(gestureType);
        switch(actionId) {
            case 0:
                return new KeyActionInfo(keyType, KeyActionInfo.ACTION_NONE).ToString();
            case 1:
                return new KeyActionInfo(keyType, KeyActionInfo.VOICE_UP).ToString();
            case 2:
                return new KeyActionInfo(keyType, KeyActionInfo.VOICE_DN).ToString();
            case 3: {
                return new KeyActionInfo(keyType, KeyActionInfo.ANC).ToString();
            }
            case 5:
                return new KeyActionInfo(keyType, KeyActionInfo.PASSTHROUGH).ToString();
            case 6:
                return new KeyActionInfo(keyType, KeyActionInfo.AVRCP_FORWARD).ToString();
            case 7:
                return new KeyActionInfo(keyType, KeyActionInfo.AVRCP_BACKWARD).ToString();
            case 8: {
                KeyActionInfo kai83 = new KeyActionInfo(keyType, KeyActionInfo.AVRCP_PLAY);
                String result = kai83.ToString();
                KeyActionInfo kai85 = new KeyActionInfo(keyType, KeyActionInfo.AVRCP_PAUSE);
                result += kai85.ToString();
                return result;
            }
            case 10:
                return new KeyActionInfo(keyType, KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH).ToString();
            case 160: {
                return new KeyActionInfo(keyType, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT).ToString();
            }
            // The multi-entry assistant codes 161 to 170 are defined only for LONG_PRESS_2 and
            // DLONG; any other key type gives "".
            case 161: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY);
                    result += kai2.ToString();
                    // The third entry puts POWER_OFF on LONG_PRESS_3; parseKeyStruct needs it to
                    // recognize code 161 on LONG_PRESS_2.
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_CONFIRM);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.WAKE_UP_VOICE_ASSISTANT_NOTIFY);
                    result += kai2.ToString();
                    return result;
                }
                else {
                    return "";
                }
            }
            // Codes 162 and 163 write one entry on the gesture's own key type but also set the
            // flag, so genKeyStruct adds the GSOUND press and release entries.
            case 162:{
                KeyActionInfo kai = new KeyActionInfo(keyType, KeyActionInfo.GSOUND_CANCEL);
                is_contain_gsound = true;
                return kai.ToString();
            }
            case 163:{
                KeyActionInfo kai = new KeyActionInfo(keyType, KeyActionInfo.GSOUND_NOTIFY);
                is_contain_gsound = true;
                return kai.ToString();
            }
            case 164: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.GSOUND_VOICE_QUERY);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    result += kai2.ToString();
                    is_contain_gsound = true;
                    return result;
                }
                else {
                    // Any key type other than LONG_PRESS_2 gets a single query entry on itself;
                    // parseKeyStruct recognizes this only on DLONG.
                    KeyActionInfo kai = new KeyActionInfo(keyType, KeyActionInfo.GSOUND_VOICE_QUERY);
                    is_contain_gsound = true;
                    return kai.ToString();
                }

            }
            case 165: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.AMA_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.AMA_START_NOTIFY);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.AMA_START_NOTIFY);
                    result += kai2.ToString();
                    return result;
                }
                else {
                    return "";
                }
            }
            case 166: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    // Start goes on LONG_PRESS_1 and stop on RELEASE, the pair parseKeyStruct
                    // checks for code 166 together with ACTION_NONE on LONG_PRESS_3.
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    // For DLONG, start and stop are on DLONG and DLONG_RELEASE, unlike the
                    // LONG_PRESS_2 form above.
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.AMA_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    return result;
                }
                else {
                    return "";
                }
            }
            case 167: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOWEI_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOWEI_START_NOTIFY);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_START_NOTIFY);
                    result += kai2.ToString();
                    return result;
                }
                else {
                    return "";
                }
            }
            case 168: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOWEI_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    return result;
                }
                else {

                    return "";
                }
            }

            case 169: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, KeyActionInfo.XIAOAI_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, KeyActionInfo.XIAOAI_START_NOTIFY);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_START_NOTIFY);
                    result += kai2.ToString();
                    return result;
                }
                else {

                    return "";
                }
            }
            case 170: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_START);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, KeyActionInfo.XIAOAI_LONG_PRESS_TRIGGER_STOP);
                    result += kai2.ToString();
                    return result;
                }
                else {

                    return "";
                }
            }

            case 208: {
                return new KeyActionInfo(keyType, KeyActionInfo.SWITCH_EQ).ToString();
            }
            case 210: {
                return new KeyActionInfo(keyType, KeyActionInfo.SHARE_MODE_SWITCH).ToString();
            }

            case 211: {
                return new KeyActionInfo(keyType, KeyActionInfo.SHARE_MODE_FOLLOWER_SWITCH).ToString();
            }

            default:
                return "";
        }
    }
    /**
     * Each side's pair of gesture ids maps to one key type, for example 5 and 6 both to
     * LONG_PRESS_2, so the side must be chosen by the caller's parity filter. Ids outside 1 to 10
     * give -1.
     */
    private static byte getKeyType(int gestureType){
        byte keyType = -1;
        switch(gestureType){
            case 1:
            case 2: {
                keyType = KeyActionInfo.SHORT_CLICK;
                break;
            }
            case 3:
            case 4: {
                keyType = KeyActionInfo.DOUBLE_CLICK;
                break;
            }
            case 5:
            case 6:{
                keyType = KeyActionInfo.LONG_PRESS_2;
                break;
            }
            case 7:
            case 8:
                keyType = KeyActionInfo.TRIPLE_CLICK;
                break;
            case 9:
            case 10:
                keyType = KeyActionInfo.DLONG;
                break;
        }
        return keyType;
    }
}
