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
     * The parse state lives in static fields and is shared by all callers. parseKeyMap replaces
     * both fields on every call, so concurrent parses would overwrite each other.
     */
    private static List<KeyActionInfo> mResultList = new ArrayList<>();
    private static HashMap<Byte, Integer> mParseResultMap = new HashMap<>();
    private static boolean mIsRelay = false;
    private static boolean mIsAgentRight = false;
    private static boolean is_contain_gsound = false;
    /**
     * Must be called before parsing or generating structs, because the side of every gesture id
     * depends on these flags.
     */
    public static void setParam(boolean isRelaySupported, boolean isAgentRight){
        mIsRelay = isRelaySupported;
        mIsAgentRight = isAgentRight;
    }
    /**
     * Builds one entry per gesture type for the current side, each with action 209. This is the
     * same action parseKeyStruct gives to types that have no recognized setting.
     */
    public static List<LorvevelGestureInfo> genDefaultResult(){
        List<LorvevelGestureInfo> defaultResult = new ArrayList<>();
        byte[] typeArray = {KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};
        // The bound 5 must match the length of typeArray.
        for(int i=0;i<5;i++){
            byte type = typeArray[i];
            defaultResult.add(new LorvevelGestureInfo(getGestureId(type), 209));
        }
        return defaultResult;
    }
    private static int getGestureId(byte type){
        // Stays -1 for any type not listed below, and that -1 passes into the resulting
        // LorvevelGestureInfo unchanged.
        int gestureId = -1;
        // Picks the side for parsed and default gestures. Without relay the agent flag is used as
        // is; with relay it is inverted. For example, relay=true and agentRight=false give right
        // side, so SHORT_CLICK maps to gesture 2.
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
     * The input is upper-cased before KeyActionInfo.ToStruct parses it. The result comes from
     * iterating a HashMap, so entry order is not guaranteed.
     */
    public static List<LorvevelGestureInfo> parseKeyMap(String keyMap){
        List<LorvevelGestureInfo> gestureInfos = new ArrayList<>();
        // Overwrites the shared list that containKeySetting reads. It has to be set before
        // parseKeyStruct runs.
        mResultList = KeyActionInfo.ToStruct(keyMap.toUpperCase());
        parseKeyStruct();
        if(mParseResultMap == null || mParseResultMap.size() == 0){
            return gestureInfos;
        }
        for (Map.Entry<Byte, Integer> item : mParseResultMap.entrySet())
        {
            gestureInfos.add(new LorvevelGestureInfo(getGestureId(item.getKey()), item.getValue()));
        }
        return gestureInfos;
    }

    /**
     * Rebuilds mParseResultMap from mResultList. It maps each gesture key type to one action id,
     * the reverse of getGeneralKeyStruct.
     */
    private static void parseKeyStruct(){
        if(mParseResultMap == null)
        {
            mParseResultMap = new HashMap<Byte, Integer>();
        }
        mParseResultMap.clear();
        byte[] typeArray = {KeyActionInfo.SHORT_CLICK, KeyActionInfo.DOUBLE_CLICK,
                            KeyActionInfo.LONG_PRESS_2, KeyActionInfo.TRIPLE_CLICK, KeyActionInfo.DLONG};
        for(int i=0; i<5; i++) {
            byte type = typeArray[i];

            // Within one type, later checks overwrite earlier ones. If a key map holds several
            // settings for the same type, the action from the last matching check wins.
            if(containKeySetting(type,(short)0)){
                mParseResultMap.put(type,0);
            }
            if(containKeySetting(type,(short)10)){
                mParseResultMap.put(type,1);
            }
            if(containKeySetting(type,(short)11)){
                mParseResultMap.put(type,2);
            }
            if(containKeySetting(type,(short)145)){
                mParseResultMap.put(type,3);
            }

            if(containKeySetting(type,(short)144)){
                mParseResultMap.put(type,5);
            }
            if(containKeySetting(type,(short)90)){
                mParseResultMap.put(type,6);
            }
            if(containKeySetting(type,(short)91)){
                mParseResultMap.put(type,7);
            }

            // Both settings must be present, matching action 8, which getGeneralKeyStruct writes
            // as the pair 83 then 85.
            if(containKeySetting(type,(short)83) && containKeySetting(type,(short)85)){
                mParseResultMap.put(type,8);
            }
            if(containKeySetting(type,(short)146)){
                mParseResultMap.put(type,10);
            }
            if(containKeySetting(type,(short)32)){
                mParseResultMap.put(type,160);
            }
            if(containKeySetting(type,(short)275)){
                mParseResultMap.put(type,208);
            }
            if(containKeySetting(type,(short)304)){
                mParseResultMap.put(type,210);
            }
            if(containKeySetting(type,(short)305)){
                mParseResultMap.put(type,211);
            }

            if(containKeySetting(type,(short)260)){
                mParseResultMap.put(type,162);
            }
            if(containKeySetting(type,(short)258)){
                mParseResultMap.put(type,163);
            }

        }
        // Runs after the per-type loop, so any match here replaces what the loop stored for
        // LONG_PRESS_2. The LONG_PRESS_2 key in the map stands for the whole long-press gesture,
        // even when the matching settings sit on other key types.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,(short)33) && containKeySetting(KeyActionInfo.LONG_PRESS_2,(short)34) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,161);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)33) && containKeySetting(KeyActionInfo.DLONG,(short)34)){
            mParseResultMap.put(KeyActionInfo.DLONG,161);
        }
        // Several combined checks can match the same key type. A later block overwrites an earlier
        // one, so the final action is the last match in this sequence, and reordering these blocks
        // changes the parsed result.
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,(short)259) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,164);
        }
        if(containKeySetting(KeyActionInfo.DLONG,(short)259)){
            mParseResultMap.put(KeyActionInfo.DLONG,164);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,(short)261) && containKeySetting(KeyActionInfo.LONG_PRESS_2,(short)262) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,165);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)261) && containKeySetting(KeyActionInfo.DLONG,(short)262)){
            mParseResultMap.put(KeyActionInfo.DLONG,165);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,(short)282) && containKeySetting(KeyActionInfo.RELEASE,(short)283) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,166);
        }
        if(containKeySetting(KeyActionInfo.DLONG,(short)282) && containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)283)){
            mParseResultMap.put(KeyActionInfo.DLONG,166);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,(short)288) && containKeySetting(KeyActionInfo.LONG_PRESS_2,(short)289) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,167);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)288) && containKeySetting(KeyActionInfo.DLONG,(short)289)){
            mParseResultMap.put(KeyActionInfo.DLONG,167);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,(short)291) && containKeySetting(KeyActionInfo.RELEASE,(short)292) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)0)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,168);
        }
        if(containKeySetting(KeyActionInfo.DLONG,(short)291) && containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)292)){
            mParseResultMap.put(KeyActionInfo.DLONG,168);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_RELEASE_2,(short)271) && containKeySetting(KeyActionInfo.LONG_PRESS_2,(short)272) && containKeySetting(KeyActionInfo.LONG_PRESS_3,(short)24)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,169);
        }
        if(containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)271) && containKeySetting(KeyActionInfo.DLONG,(short)272)){
            mParseResultMap.put(KeyActionInfo.DLONG,169);
        }
        if(containKeySetting(KeyActionInfo.LONG_PRESS_1,(short)277) && containKeySetting(KeyActionInfo.RELEASE,(short)278)){
            mParseResultMap.put(KeyActionInfo.LONG_PRESS_2,170);
        }
        if(containKeySetting(KeyActionInfo.DLONG,(short)277) && containKeySetting(KeyActionInfo.DLONG_RELEASE,(short)278)){
            mParseResultMap.put(KeyActionInfo.DLONG,170);
        }
        // key types without any recognized setting get action 209
        List<Byte> invalidList = new ArrayList<>();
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
        for(int i=0; i<invalidList.size(); i++) {
            // Only the five gesture types in typeArray are back-filled, so after parsing each of
            // them always has an entry. Other key types (LONG_PRESS_1, RELEASE and so on) can
            // never appear in the map.
            mParseResultMap.put(invalidList.get(i),209);
        }

    }

    /**
     * Exact match on both key type and event. With a null or empty parse list, every lookup fails,
     * so all five types end up with action 209.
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

    public static byte[] genKeyStruct(List<LorvevelGestureInfo> info){
        String result = "";
        // The flag is static and is set as a side effect of getGeneralKeyStruct. It must be reset
        // here before the loop, or a previous call would still add the 256/257 entries.
        is_contain_gsound = false;
        for(int i=0; i<info.size(); i++) {
            LorvevelGestureInfo gestureInfo = info.get(i);
            boolean isRightSide = true;
            if(!KeyActionUtility.mIsRelay){
                // Gesture ids pair up as odd/even for the two sides (1/2 short click, 3/4 double,
                // and so on). Here, without relay and with the agent on the right, even ids are
                // kept. genPeerKeyStruct applies the opposite parity, so each gesture goes to
                // exactly one of the two structs.
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 0)):((gestureInfo.getGestureId() % 2 == 1));
            }
            else {
                // Relay flips the parity used without relay, matching the inversion in
                // getGestureId.
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 1)):((gestureInfo.getGestureId() % 2 == 0));
            }

            if(isRightSide){
                result += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
        }
        // When any selected action uses key events 258, 259 or 260, one PRESS 256 and one RELEASE
        // 257 entry are added once, after all gesture entries.
        if(is_contain_gsound){
            KeyActionInfo ka1 = new KeyActionInfo(KeyActionInfo.PRESS, (short)256);
            result += ka1.ToString();
            KeyActionInfo ka2 = new KeyActionInfo(KeyActionInfo.RELEASE, (short)257);
            result += ka2.ToString();
        }

        // An empty struct is never returned. If nothing matched for this side, a single NONE entry
        // with event 0 is written instead. The peer version builds this entry with the
        // two-argument constructor.
        if(result.isEmpty()){
            KeyActionInfo kai = new KeyActionInfo(KeyActionInfo.NONE, (short)0, 0);
            result += kai.ToString();
        }
        return Converter.hexStrToBytes(result);
    }
    public static byte[] genPeerKeyStruct(List<LorvevelGestureInfo> info){
        String result = "";
        for(int i=0; i<info.size(); i++) {
            LorvevelGestureInfo gestureInfo = info.get(i);
            boolean isRightSide = true;
            if(!KeyActionUtility.mIsRelay){
                // Parity is the opposite of genKeyStruct for the same flags, so this selects the
                // gestures of the other earbud.
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 1)):((gestureInfo.getGestureId() % 2 == 0));
            }
            else {
                isRightSide = KeyActionUtility.mIsAgentRight?((gestureInfo.getGestureId() % 2 == 0)):((gestureInfo.getGestureId() % 2 == 1));
            }

            if(isRightSide) {
                result += getGeneralKeyStruct(gestureInfo.getGestureId(), gestureInfo.getActionId());
            }
        }

        if(result.isEmpty()){
            KeyActionInfo kai = new KeyActionInfo(KeyActionInfo.NONE, (short)0);
            result += kai.ToString();
        }
        return Converter.hexStrToBytes(result);
    }

    /**
     * Turns a gesture id and action id into the hex text of one or more KeyActionInfo entries.
     * Unknown action ids, including 209, give an empty string, so no entry is written for them.
     */
    private static String getGeneralKeyStruct(int gestureType, int actionId){
        byte keyType = getKeyType(gestureType);
        switch(actionId) {
            case 0:
                return new KeyActionInfo(keyType, (short) 0).ToString();
            case 1:
                return new KeyActionInfo(keyType, (short) 10).ToString();
            case 2:
                return new KeyActionInfo(keyType, (short) 11).ToString();
            case 3: {
                return new KeyActionInfo(keyType, (short) 145).ToString();
            }
            case 5:
                return new KeyActionInfo(keyType, (short)144).ToString();
            case 6:
                return new KeyActionInfo(keyType, (short)90).ToString();
            case 7:
                return new KeyActionInfo(keyType, (short)91).ToString();
            case 8: {
                KeyActionInfo kai83 = new KeyActionInfo(keyType, (short)83);
                String result = kai83.ToString();
                KeyActionInfo kai85 = new KeyActionInfo(keyType, (short)85);
                result += kai85.ToString();
                return result;
            }
            case 10:
                return new KeyActionInfo(keyType, (short)146).ToString();
            case 160: {
                return new KeyActionInfo(keyType, (short)32).ToString();
            }
            // The combined long-press actions are defined only for the LONG_PRESS_2 and DLONG key
            // types. For any other gesture they return an empty string, so the gesture is left out
            // of the struct.
            case 161: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short)33);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short)34);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)24);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)33);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, (short)34);
                    result += kai2.ToString();
                    return result;
                }
                else {
                    return "";
                }
            }
            case 162:{
                KeyActionInfo kai = new KeyActionInfo(keyType, (short)260);
                // This marks that the gsound press/release pair must be appended by genKeyStruct.
                // genPeerKeyStruct ignores the flag and does not reset it.
                is_contain_gsound = true;
                return kai.ToString();
            }
            case 163:{
                KeyActionInfo kai = new KeyActionInfo(keyType, (short)258);
                is_contain_gsound = true;
                return kai.ToString();
            }
            case 164: {
                // For long press, this writes LONG_PRESS_1 259 plus LONG_PRESS_3 0, which is the
                // exact pair parseKeyStruct checks for action 164.
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short)259);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)0);
                    result += kai2.ToString();
                    is_contain_gsound = true;
                    return result;
                }
                else {
                    KeyActionInfo kai = new KeyActionInfo(keyType, (short)259);
                    is_contain_gsound = true;
                    return kai.ToString();
                }

            }
            case 165: {
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short)261);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short)262);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)24);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)261);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, (short)262);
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
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short)282);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, (short)283);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)0);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, (short)282);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)283);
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
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short)288);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short)289);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)24);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)288);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, (short)289);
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
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short)291);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, (short)292);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)0);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, (short)291);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)292);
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
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short)271);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short)272);
                    result += kai2.ToString();
                    KeyActionInfo kai3 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, (short)24);
                    result += kai3.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)271);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG, (short)272);
                    result += kai2.ToString();
                    return result;
                }
                else {

                    return "";
                }
            }
            case 170: {
                // Unlike 166 and 168, no LONG_PRESS_3 0 entry is added here. The matching parse
                // rule for 170 does not require one either.
                if(keyType == KeyActionInfo.LONG_PRESS_2)
                {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short)277);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.RELEASE, (short)278);
                    result += kai2.ToString();
                    return result;
                }
                else if(keyType == KeyActionInfo.DLONG) {
                    KeyActionInfo kai1 = new KeyActionInfo(KeyActionInfo.DLONG, (short)277);
                    String result = kai1.ToString();
                    KeyActionInfo kai2 = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short)278);
                    result += kai2.ToString();
                    return result;
                }
                else {

                    return "";
                }
            }

            case 208: {
                return new KeyActionInfo(keyType, (short)275).ToString();
            }
            case 210: {
                return new KeyActionInfo(keyType, (short)304).ToString();
            }

            case 211: {
                return new KeyActionInfo(keyType, (short)305).ToString();
            }

            default:
                return "";
        }
    }
    /**
     * Maps the odd/even gesture pair onto one key type, so side information is dropped here. Ids
     * outside 1 to 10 give -1.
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
