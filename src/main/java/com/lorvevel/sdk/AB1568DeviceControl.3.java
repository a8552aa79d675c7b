package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device control for the 1568 chip. Public calls only queue a FlowObj on the SDK; the matching do*
 * method later reads the same parameter keys and sends the command, so a key renamed on one side
 * must be renamed on the other.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl,
        LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {

    // LorvevelLink
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    protected String TAG ="AB1568DeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;

    // Others flag
    volatile boolean mIsPartnerExisting;
    volatile int mSetAiIndex;
    volatile boolean mIsSetPartnerMultiAi;
    volatile boolean mIsAgentRight; //True if right agent, False if left agent

    /**
     * Must be set before any ANC method runs; it is dereferenced without a check.
     */
    LorvevelAncSettings mSdkAncSettings;

    /**
     * Parameters must be present with exactly these boxed types; a missing key fails on unboxing
     * and a wrong type throws ClassCastException.
     */
    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");

        int filter = (Integer) flowObj.getParameter().get("ANC_PASSTHRU_FILTER");
        double gain = (Double) flowObj.getParameter().get("ANC_PASSTHRU_GAIN");
        boolean saveOrNot = (Boolean) flowObj.getParameter().get("ANC_SAVE_OR_NOT");
        int ancMode = (Integer) flowObj.getParameter().get("ANC_FILTER_MODE");
        int syncMode = (Integer) flowObj.getParameter().get("ANC_SYNC_MODE");

        mSdkAncSettings.setSaveOrNot(saveOrNot);
        mSdkAncSettings.setAncMode(ancMode);

        // This updates mSdkAncSettings before anything is sent, so the stored settings change even
        // if the device command later fails.
        int lorvevelFilter = queryLorvevelFilterAndSetSetting(filter, gain);

        // -1 means no sync mode was given
        byte syncModeByte = -1;
        // Any other value is narrowed to a byte, so only the low 8 bits reach the device.
        if (syncMode != -1) {
            syncModeByte = (byte) syncMode;
        }

        // Filter 0 means off. It returns before any NV read or save, so saveOrNot has no effect
        // when turning ANC off.
        if (lorvevelFilter == 0) {
            mLorvevelMmiMgr.turnAncOff(syncModeByte);
            return;
        }

        // When saving, the NV ANC data is requested before the new filter is applied.
        if (saveOrNot) {
            readAncNV();
        }

        mLorvevelMmiMgr.turnAncOn((byte) lorvevelFilter, (byte) ancMode, syncModeByte);
        // The gain is sent times 100 as a short, e.g. 0.75 becomes 75.
        mLorvevelMmiMgr.setAncPassThruGain((short) (gain * 100), syncModeByte, false);

        // The save uses the values just stored by queryLorvevelFilterAndSetSetting.
        if (saveOrNot) {
            saveAncSettingToNv();
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    protected final void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");

        mLorvevelMmiMgr1568.getAncData();
    }

    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");

        byte[] ancSettingdata = generateWriteBackAncData();

        mLorvevelMmiMgr.saveAncData(ancSettingdata, mIsPartnerExisting, 57824);

    }

    /**
     * Builds the 12-byte block written back to NV. Byte 0 is 1 when the stored filter number is
     * non-zero, byte 1 is that number, bytes 2 and 3 stay 0, bytes 4-5 and 6-7 hold the ANC and
     * pass-through gains times 100, and bytes 8-11 hold the ANC mode. For example, an ANC gain of
     * 0.5 is stored as 50.
     */
    protected final byte[] generateWriteBackAncData() {
        byte[] payload = new byte[12];

        // Despite the name, this is the device filter number that queryLorvevelFilterAndSetSetting
        // stored, not a sync mode.
        int syncMode = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        int segment = mSdkAncSettings.getAncMode();

        payload[0] = (syncMode != 0) ? (byte)1 : (byte)0;

        payload[1] = (byte) syncMode;

        // Gains are cast to short after scaling, so the fraction past two decimals is dropped and
        // values beyond the short range wrap.
        byte[] anctmp = Converter.shortToBytes((short)(ancGain*100));
        payload[4] = anctmp[0];
        payload[5] = anctmp[1];

        byte[] apttmp = Converter.shortToBytes((short)(passThruGain*100));
        payload[6] = apttmp[0];
        payload[7] = apttmp[1];

        byte[] segtmp = Converter.intToByteArray(segment);
        payload[8] = segtmp[0];
        payload[9] = segtmp[1];
        payload[10] = segtmp[2];
        payload[11] = segtmp[3];

        return  payload;
    }

    /**
     * Unlike the no-argument overload, 5 to 7 have no case here and give 0.
     */
    private int queryCustomFilter(int filterID){
        int bid = 0;
        switch(filterID){
            case 0:
                bid = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 9:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return bid;
    }

    /**
     * Inverse of queryLorvevelFilterAndSetSetting for the stored filter number; numbers with no
     * case, such as 8, give 0.
     */
    protected final int  queryCustomFilter(){
        int filterId = mSdkAncSettings.getAncPassthruFilter();
        int bid = 0;
        switch(filterId){
            case 0:
                bid = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                bid = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                bid = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case 6:
                bid = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case 7:
                bid = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case 9:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                bid = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return bid;
    }

    /**
     * Maps a UI filter ordinal to the filter number sent to the device and records it. ANC1..ANC4
     * give 1..4, HybridPassThrough1..3 give 5..7 and PassThrough1..3 give 9..11; any other filter
     * gives 0. Only the gain of the chosen kind takes para; the other gain keeps its stored value.
     * For example, PassThrough2 with 0.5 returns 10, sets the pass-through gain to 0.5 and leaves
     * the ANC gain as it was.
     */
    protected final int queryLorvevelFilterAndSetSetting(int filterId, double para) {
        int latency = 0;
        double ancGain, ptGain;
        ancGain = mSdkAncSettings.getAncGain();
        ptGain = mSdkAncSettings.getPassthruGain();

        // filterId must be a valid ordinal; a negative or too large value throws
        // ArrayIndexOutOfBoundsException before any setting is stored.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filterId]) {
            case ANC1:
                latency = 1;
                ancGain = para;
                break;
            case ANC2:
                latency = 2;
                ancGain = para;
                break;
            case ANC3:
                latency = 3;
                ancGain = para;
                break;
            case ANC4:
                latency = 4;
                ancGain = para;
                break;
            case PassThrough1:
                ptGain = para;
                latency = 9;

                break;
            case PassThrough2:
                ptGain = para;
                latency = 10;

                break;
            case PassThrough3:
                ptGain = para;
                latency = 11;

                break;
            case HybridPassThrough1:
                ptGain = para;
                latency = 5;

                break;
            case HybridPassThrough2:
                ptGain = para;
                latency = 6;

                break;
            case HybridPassThrough3:
                ptGain = para;
                latency = 7;

                break;
            default:
                break;
        }
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(ptGain);
        mSdkAncSettings.setAncPassthruFilter(latency);

        mSdkAncSettings.setGain(para);
        mSdkAncSettings.setFilter(filterId);
        return latency;
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        // Earbuds need the partner for this query; a headset goes ahead without one.
        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: Partner is not found.");
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }
        mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("MULTIAI", aiIndex);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        // The index is stored before the partner check, so a cancelled request still replaces it.
        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");

        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public final void getGestureStatus(int actionId, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("GESTURE", actionId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        // Clears the cached read gestures so the list fills only from this read.
        KeyActionInfo.clearGotGestureSetting();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("RESET_GESTURE", gestureId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * 0xff clears the to-set list. 0xfe drops the even ids (right side) and 0xfd the odd ids (left
     * side), keeping the rest of the read list. Resetting the side that is not the agent needs a
     * partner. Any other id is treated like 0xfd.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int resetGestureId = (int) flowObj.getParameter().get("RESET_GESTURE");

        if (resetGestureId == 0xff) { //reset all gesture.
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            if ((!mIsPartnerExisting && mIsAgentRight && resetGestureId == 0xfd) ||
                    (!mIsPartnerExisting && !mIsAgentRight && resetGestureId == 0xfe)) {
                gLogger.d(TAG, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }

            // gestures whose id has this parity are dropped (reset)
            int resetParity = (resetGestureId == 0xfe) ? 0 : 1;
            gLogger.d(TAG, "variable = Reset gesture ID: " + resetGestureId);
            gLogger.d(TAG, "variable = Got Before: gesture info: "
                    + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

            List<LorvevelGestureInfo> modifyGestureSetting = new ArrayList<>();
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                if (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2 != resetParity) {
                    modifyGestureSetting.add(KeyActionInfo.getGotGestureSetting().get(i));
                }
            }
            KeyActionInfo.setToSetGestureSetting(modifyGestureSetting);
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: "
                + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestures, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("GESTURELIST", gestures);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Without a partner, every new gesture must belong to the agent's side, or the flow is
     * cancelled. The to-set list is the new gestures followed by each previously read gesture
     * whose id is not among them. For example, read ids {0,1,2} and new id {1} give {1,0,2}. An
     * empty new list passes and just resends the read gestures.
     */
    public final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> gestures = (List<LorvevelGestureSettings>) flowObj.getParameter().get("GESTURELIST");

        gLogger.d(TAG, "state = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestures)));
        gLogger.d(TAG, "state = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestures));

        // The merge uses the list read by the last doGetGestureStatus, so a set without a prior
        // get sends only the new gestures.
        if (mIsPartnerExisting || IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting())) {
            // keep the read gestures that are not overwritten by the new ones
            for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                boolean duplicates = false;
                for (int j = 0; j < gestures.size(); j++) {
                    if (gestures.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                        duplicates = true;
                        break;
                    }
                }
                if (!duplicates) {
                    KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(i));
                }
            }
        }
        else
        {
            gLogger.d(TAG, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
            updateCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: "
                + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "state = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Keeps the input order; a null list throws NullPointerException.
     */
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestures) {

        List<LorvevelGestureInfo> toSetGestureSetting = new ArrayList<>();

        for (int i = 0; i < gestures.size(); i++) {
            toSetGestureSetting.add(
                    new LorvevelGestureInfo(
                            gestures.get(i).getGestureId(),
                            gestures.get(i).getActionId()));
        }
        return toSetGestureSetting;
    }

    /**
     * Returns "null" for both a null and an empty list.
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> gestures) {
        String info = "";
        if (gestures == null || gestures.size() == 0) {
            info = "null";
        } else {
            info = "<GestureID,ActionID> ";
            for (LorvevelGestureInfo gesture : gestures) {
                info += "<" + gesture.getGestureId() + "," + gesture.getActionId() + "> ";
            }
        }
        return info;
    }

    /**
     * Even gesture ids belong to the right side and odd ids to the left. Returns true only when
     * every id belongs to the agent's side; an empty list returns true.
     */
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> gestures) {
        if (mIsAgentRight) {
            for (int i = 0; i < gestures.size(); i++) {
                if(gestures.get(i).getGestureId() % 2 == 1){
                    return false;
                }
            }
            return true;
        }
        else {
            for (int i = 0; i < gestures.size(); i++) {
                if(gestures.get(i).getGestureId() % 2 == 0){
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Only logs; the listener is never called.
     */
    @Override
    public void getDynamicLRGestureStatus(int index, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setDynamicLRGestureStatus(List<LorvevelGestureSettings> lr, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The partner check runs first, so a headset without a partner is cancelled with the partner
     * message.
     */
    public final void doGetSealingStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        if (mIsPartnerExisting == false) {
            gLogger.d(TAG, "error = doGetSealingStatus: Please check both of earbuds exist.");
            updateCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }
        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            gLogger.d(TAG, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            updateCancelResult(flowObj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            return;
        }

        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The agent is always queried; the partner is queried only when the flow says it exists, not
     * according to mIsPartnerExisting.
     */
    public final void doGetBatteryInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (flowObj.isPartnerExisting()) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }
}
