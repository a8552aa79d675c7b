package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class queues each request as a FlowObj through LorvevelSDK.addFlow. The matching do* method
 * later sends commands through the MMI managers or answers from cached state.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * These fields are volatile so that a write from one thread is seen by the thread that runs
     * the flows.
     */
    volatile int mFindMeState;
    volatile int mFindMeChannel;
    volatile boolean mIsAgentRight;
    volatile boolean mIsPartnerExisting;
    volatile boolean mIsSetPartnerMultiAi;

    volatile int mSetAiIndex;

    LorvevelAncSettings mSdkAncSettings;
    LorvevelSDK mLorvevelSDK;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;

    /**
     * Earbuds need an existing partner before the name is sent. mIsPartnerExisting is passed on to
     * the manager.
     */
    public final void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");

        // Only earbuds need a partner. Other device types go ahead and pass mIsPartnerExisting as
        // it is, false included.
        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = setDeviceName: Partner is not found.");
        }else {
            String name = (String) flowObj.getParameter().get("DEVICE_NAME");
            mLorvevelMmiMgr.setClassicDeviceName(name, mIsPartnerExisting);
        }
        gLogger.d(TAG, "function = setDeviceName-end");
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");

        // The reply is built from the cached find-me fields, and no request is sent to the device.
        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(mFindMeChannel);
        info.setBehavior(mFindMeState);

        LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
        msg.setMsgContent(info);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void setFindMyBuds(int targetChannel, int targetBehavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("DEVICE_CHANNEL", targetChannel);
        parameter.put("BEHAVIOR", targetBehavior);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * This converts the public channel and behavior codes into the three byte arguments of findMe.
     */
    public final void doSetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        int targetChannel = (int) flowObj.getParameter().get("DEVICE_CHANNEL");
        int targetBehavior = (int) flowObj.getParameter().get("BEHAVIOR");
        byte commonDataSide = 0;
        byte firstAction = 1;
        byte secondAction = 0;

        // map the requested channel to the side argument of findMe
        switch (targetChannel) {
            // Channels 0 and 3 both give side 2. Channel 2 and any unlisted channel leave side 0.
            case 0:
                commonDataSide = 2;
                break;
            case 1:
                commonDataSide = 1;
                break;
            case 2:
                commonDataSide = 0;
                break;
            case 3:
                commonDataSide = 2;
                break;
            default:
                break;
        }

        // map the requested behavior to the two action arguments of findMe
        switch (targetBehavior) {
            // Behavior maps to (firstAction, secondAction) as follows: 1 gives (0,1), 2 gives
            // (1,0), 3 gives (1,1), and anything else gives (0,0).
            case 1:
                firstAction = 0;
                secondAction = 1;
                break;
            case 2:
                break;
            case 3:
                secondAction = 1;
                break;
            default:
                firstAction = 0;
                break;
        }

        mLorvevelMmiMgr.findMe(firstAction, secondAction, commonDataSide);

        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetRunningOTAInfo: Partner is not found.");
        }else {
            LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();

            // The reported status is the one the SDK already holds in gFotaStatus, and the device
            // is not queried.
            lorvevelOTAInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);

            LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelOTAInfoMsg);
        }

        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    @Override
    public final void setPureAncGain(double consumerGain, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setPureAncGain-begin");

        // -1 marks that sync mode is not supported, and 2 is used only when gFeatureCapabilities
        // reports that it is.
        int currentSyncMode = -1;
        if (mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            currentSyncMode = 2;
        }

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ANC_PASSTHRU_GAIN", consumerGain);
        parameter.put("ANC_SYNC_MODE", currentSyncMode);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURE_ANC_GAIN, LorvevelMessageID.PURE_ANC_GAIN, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setPureAncGain-end");
    }

    public final void doSetPureAncGain(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPureAncGain-begin");

        // These unboxing casts need a Double and an Integer under these keys. A missing key throws
        // NullPointerException.
        double consumerGain = (double) flowObj.getParameter().get("ANC_PASSTHRU_GAIN");
        int currentSyncMode = (int) flowObj.getParameter().get("ANC_SYNC_MODE");

        // Sync mode -1 is passed on unchanged as byte -1. Any other value is narrowed to a byte,
        // so 2 stays 2.
        byte aumAncSyncMode = -1;

        if (currentSyncMode != -1) {
            aumAncSyncMode = (byte) currentSyncMode;
        }

        // The gain is scaled the same way as in doSetAncSettings: 1.25 becomes 125, and fractions
        // below 0.01 are dropped.
        short aumGain = (short) (consumerGain * 100);

        mLorvevelMmiMgr.setAncPassThruGain(aumGain, aumAncSyncMode, true);

        gLogger.d(TAG, "function = doSetPureAncGain-end");

    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getAncSetting-end");
    }

    public final void doGetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");

        // This only sends two requests and posts no result itself.
        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings lorvevelAncSettings, boolean isSaveNV, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");

        int currentSyncMode = -1;
        if (mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            currentSyncMode = 2;
        }

        // This writes the sync mode into the caller's settings object before its fields are copied
        // into the flow parameters.
        lorvevelAncSettings.setSyncMode(currentSyncMode);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ANC_PASSTHRU_FILTER", lorvevelAncSettings.getFilter());
        parameter.put("ANC_PASSTHRU_GAIN", lorvevelAncSettings.getGain());
        parameter.put("ANC_SAVE_OR_NOT", isSaveNV);
        parameter.put("ANC_FILTER_MODE", lorvevelAncSettings.getAncMode());
        parameter.put("ANC_SYNC_MODE", lorvevelAncSettings.getSyncMode());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }


    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");

        int consumerFilterSetting = (int) flowObj.getParameter().get("ANC_PASSTHRU_FILTER");
        double consumerGain = (double) flowObj.getParameter().get("ANC_PASSTHRU_GAIN");
        boolean shouldSaveToNV = (boolean) flowObj.getParameter().get("ANC_SAVE_OR_NOT");
        int consumerAncMode = (int) flowObj.getParameter().get("ANC_FILTER_MODE");
        int currentSyncMode = (int) flowObj.getParameter().get("ANC_SYNC_MODE");

        // These are stored before the off/on decision, so they are kept even when ANC is turned
        // off.
        mSdkAncSettings.setSaveOrNot(shouldSaveToNV);
        mSdkAncSettings.setAncMode(consumerAncMode);

        int lorvevelFilterSetting = queryLorvevelFilterAndSetSetting(consumerFilterSetting, consumerGain);

        byte aumAncSyncMode = -1;
        if (currentSyncMode != -1) {
            aumAncSyncMode = (byte) currentSyncMode;
        }

        // Filter 0 turns ANC off and returns at once. No gain is sent, nothing is saved to NV, and
        // the end log is skipped. mSdkAncSettings has already been updated by the steps above.
        if (lorvevelFilterSetting == 0) { // off

            mLorvevelMmiMgr.turnAncOff(aumAncSyncMode);
            return;

        } else {// custom

            // The order of requests is: read NV, turn on, set gain, then save. The write-back
            // buffer is built from mSdkAncSettings when saveAncSettingToNv runs.
            if (shouldSaveToNV) // read first
            {
                readAncNV();
            }

            mLorvevelMmiMgr.turnAncOn((byte) lorvevelFilterSetting,(byte) consumerAncMode, aumAncSyncMode);

            // The gain is sent in hundredths and truncated toward zero, so 0.567 becomes 56. The
            // product has to fit in a short.
            short aumGain = (short) (consumerGain * 100);
            mLorvevelMmiMgr.setAncPassThruGain(aumGain, aumAncSyncMode, false);

            if (shouldSaveToNV) {
                saveAncSettingToNv();
            }
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    protected final void readAncNV() {

        gLogger.d(TAG, "function = readAncNV");
        mLorvevelMmiMgr1568.getAncData();
    }

    protected final void saveAncSettingToNv() {

        gLogger.d(TAG, "function = saveAncSettingToNv");

        byte[] dataBuffer = generateWriteBackAncData();


        mLorvevelMmiMgr.saveAncData(dataBuffer, mIsPartnerExisting, 0xE1E0); // 57824
    }

    protected final byte[] generateWriteBackAncData() {
        // The 12-byte layout is: [0] on flag, [1] device filter, [2..3] zero, [4..5] ANC gain
        // x100, [6..7] pass-through gain x100, [8..11] ANC mode. For example, ANC gain 0.5 is
        // written as the short 50.
        byte[] dataBuffer = new byte[12]; // data size is 12

        int ancPassThroughFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThroughGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        byte isAnc = 0x00;
        // Any nonzero filter sets the flag, including the pass-through filters 5 to 14. Only
        // filter 0 writes 0x00.
        if (ancPassThroughFilter != 0) {
            isAnc = 0x01;
        }

        dataBuffer[0] = isAnc;
        dataBuffer[1] = (byte) ancPassThroughFilter;
        // dataBuffer[2] is zero padding
        // dataBuffer[3] is zero padding

        byte[] ancGainBytes = (Converter.shortToBytes((short) (ancGain * 100)));
        dataBuffer[4] = ancGainBytes[0];
        dataBuffer[5] = ancGainBytes[1];

        byte[] passThroughGainBytes = (Converter.shortToBytes((short) (passThroughGain * 100)));
        dataBuffer[6] = passThroughGainBytes[0];
        dataBuffer[7] = passThroughGainBytes[1];

        byte[] ancModeBytes = Converter.intToByteArray(ancMode);
        dataBuffer[8] = ancModeBytes[0];
        dataBuffer[9] = ancModeBytes[1];
        dataBuffer[10] = ancModeBytes[2];
        dataBuffer[11] = ancModeBytes[3];

        return dataBuffer;
    }

    /**
     * This maps a consumer filter code to a UI ordinal. Only codes 0 to 4 and 9 to 11 have cases;
     * every other code, such as 5 or 12, gives 0.
     */
    private int queryCustomFilter(int consumerFilterSetting) {
        int lorvevelFilter;

        switch (consumerFilterSetting) {
            case 0:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 9:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                lorvevelFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                lorvevelFilter = 0;
        }

        return lorvevelFilter;
    }

    /**
     * This is the reverse mapping from the stored device filter: 5 to 7 are hybrid, 9 to 11 plain,
     * and 12 to 14 vivid pass-through. Filter 8 and unknown values give 0.
     */
    protected final int queryCustomFilter() {
        int consumerFilter;
        int lorvevelFilter = mSdkAncSettings.getAncPassthruFilter();

        switch (lorvevelFilter) {
            case 0:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case 6:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case 7:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case 9:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 10:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 11:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            case 12:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal();
                break;
            case 13:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal();
                break;
            case 14:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal();
                break;
            default:
                consumerFilter = 0;
        }

        return consumerFilter;
    }

    // maps the UI filter to the device filter and stores the gain on the matching ANC or pass-through side
    protected final int queryLorvevelFilterAndSetSetting(int consumerFilterSetting, double consumerGain) {
        int lorvevelFilterSetting = 0;

        // Both gains start from the stored values so that only the side matching the chosen filter
        // is overwritten. For example, picking PassThrough2 with gain 0.4 changes the pass-through
        // gain and keeps the previous ANC gain.
        double aumAncGain = mSdkAncSettings.getAncGain();
        double aumPassThroughGain = mSdkAncSettings.getPassthruGain();

        // consumerFilterSetting is used as an index into UI_ANC_FILTER.values(), so it must be a
        // valid ordinal; a negative or too large value throws ArrayIndexOutOfBoundsException. OFF
        // and any filter without a case fall to default, which gives device filter 0 and leaves
        // both stored gains as they were.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[consumerFilterSetting]) {

            case PassThrough1:
                lorvevelFilterSetting = 9;
                aumPassThroughGain = consumerGain;
                break;
            case PassThrough2:
                lorvevelFilterSetting = 10;
                aumPassThroughGain = consumerGain;
                break;
            case PassThrough3:
                lorvevelFilterSetting = 11;
                aumPassThroughGain = consumerGain;
                break;

            case VividPassThrough1:
                lorvevelFilterSetting = 12;
                aumPassThroughGain = consumerGain;
                break;
            case VividPassThrough2:
                lorvevelFilterSetting = 13;
                aumPassThroughGain = consumerGain;
                break;
            case VividPassThrough3:
                lorvevelFilterSetting = 14;
                aumPassThroughGain = consumerGain;
                break;

            case HybridPassThrough1:
                lorvevelFilterSetting = 5;
                aumPassThroughGain = consumerGain;
                break;
            case HybridPassThrough2:
                lorvevelFilterSetting = 6;
                aumPassThroughGain = consumerGain;
                break;
            case HybridPassThrough3:
                lorvevelFilterSetting = 7;
                aumPassThroughGain = consumerGain;
                break;

            case ANC1:
                lorvevelFilterSetting = 1;
                aumAncGain = consumerGain;
                break;
            case ANC2:
                lorvevelFilterSetting = 2;
                aumAncGain = consumerGain;
                break;
            case ANC3:
                lorvevelFilterSetting = 3;
                aumAncGain = consumerGain;
                break;
            case ANC4:
                lorvevelFilterSetting = 4;
                aumAncGain = consumerGain;
                break;
            default:
                break;
        }

        mSdkAncSettings.setAncGain(aumAncGain);
        mSdkAncSettings.setPassthruGain(aumPassThroughGain);
        mSdkAncSettings.setAncPassthruFilter(lorvevelFilterSetting);
        mSdkAncSettings.setGain(consumerGain);
        mSdkAncSettings.setFilter(consumerFilterSetting);

        return lorvevelFilterSetting;
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener){
        gLogger.d(TAG, "function = getMultiAIStatus-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetMultiAiStatus: Partner is not found.");
        }else {

            mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);
        }

        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int aiInt, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("MULTIAI", aiInt);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        // The index is stored before the partner check, so it changes even when the flow is
        // cancelled.
        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: Partner is not found.");
        }else {
            // This flag is cleared before every set request, so it starts false for each new
            // request.
            mIsSetPartnerMultiAi = false;
            mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);
        }

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public final void getGestureStatus(int peerId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("GESTURE", peerId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void resetGestureStatus(int peerId, LorvevelDeviceListener listener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("RESET_GESTURE", peerId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

        // The cached gesture list is emptied before getKeyMap, so it holds only what this read
        // brings back.
        KeyActionInfo.clearGotGestureSetting();

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr158x.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * peerId 0xFF clears all pending gestures. 253 and 254 keep only the gestures of the opposite
     * ID parity, and the kept list is then written back with setKeyMap.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");

        int peerId = (int) flowObj.getParameter().get("RESET_GESTURE");

        // 0xFF only clears the list to set, and no partner check is made on this path before
        // setKeyMap.
        if (peerId == 0xFF) { // All peer
            KeyActionInfo.clearToSetGestureSetting();
        } else {

            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);

            // Without a partner, mIsAgentRight decides which ID is refused. 253 is refused when it
            // is true, and 254 when it is false. The other ID goes on to the single-side branch.
            if ((!mIsPartnerExisting && mIsAgentRight && peerId == 253)
                    || (!mIsPartnerExisting && !mIsAgentRight && peerId == 254)) { // Remove peer, but partner does not exist

                gLogger.d(TAG, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");

                return;
            } else { // Remove single side

                // Every peerId other than 254 and 0xFF, including 253, uses dataSide 1.
                int dataSide = 0x01;

                if (peerId == 254) {
                    dataSide = 0x00;
                }

                gLogger.d(TAG, "variable = Reset gesture ID: " + peerId);

                gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                List<LorvevelGestureInfo> gestureInfo = new ArrayList<>();

                // keep only the gestures that belong to the other side
                for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                    // This keeps a gesture only when the parity of its ID differs from dataSide.
                    // With peerId 254 (dataSide 0) and IDs 2, 3, 4, 5, the even IDs are dropped
                    // and 3 and 5 are kept. With dataSide 1 the odd IDs are dropped instead.
                    if (((LorvevelGestureInfo) KeyActionInfo.getGotGestureSetting().get(i)).getGestureId() % 2 != dataSide) {
                        gestureInfo.add((LorvevelGestureInfo) KeyActionInfo.getGotGestureSetting().get(i));
                    }
                }

                KeyActionInfo.setToSetGestureSetting(gestureInfo);
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }
}
