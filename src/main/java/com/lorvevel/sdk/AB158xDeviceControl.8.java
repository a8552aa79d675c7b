package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;


/**
 * Bridges the device control API to the 158x MMI manager. Public calls only queue a FlowObj on
 * mLorvevelSDK. The matching do* method sends the request when that flow runs. The listener
 * callbacks turn device responses into a result for mLorvevelSDK.mRunningFlow through updateResult.
 */
public class AB158xDeviceControl extends SDKBaseControl implements
        LorvevelDeviceControl,
        LorvevelMmiListener,
        LorvevelMmiListener1568,
        LorvevelMmiListener158x,
        LorvevelAncListener
{
    protected String TAG = "AB158xDeviceControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Written by notifyAgentIsRight and read by every do* method to map a left/right request onto
     * agent or partner, so it is volatile.
     */
    volatile boolean mIsAgentRight;
    volatile boolean mIsPartnerExisting;

    volatile int  mFindMeState;
    volatile int  mFindMeChannel;
    /**
     * Updated by ANC and pass-through callbacks even when no flow is running.
     */
    volatile byte mAncOnOffStatus;
    LorvevelAncSettings mSdkAncSettings;

    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;


    //========================= Nvkey ============================
    @Override
    public final void setNvkeyInfo(LorvevelNvkeyInfo info,
                                   LorvevelDeviceListener listener) {
        // The key written here must match the one doSetNvkeyInfo reads back when the flow runs.
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_NVKEY_RESP_NVID_INFO", info);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_NVKEY_RESP_NVID,
                LorvevelMessageID.NVKEY_RESP_NVID,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doSetNvkeyInfo(FlowObj flow){
        gLogger.d(TAG, "doSetNvkey-begin");
        HashMap<String, Object> paramMap = flow.getParameter();
        LorvevelNvkeyInfo lorvevelNvkeyInfo
                = (LorvevelNvkeyInfo)paramMap.get("KEY_NVKEY_RESP_NVID_INFO");

        Boolean isLeftRole = lorvevelNvkeyInfo.getIsLeftRole();

        // The left side is the agent only when the agent is not the right earbud. With the agent
        // on the right, a left request goes to PARTNER and a right request goes to AGENT. A null
        // Boolean from getIsLeftRole fails on unboxing here.
        AgentPartnerEnum partner
                = (isLeftRole != mIsAgentRight)? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;

        mLorvevelMmiMgr158x.setNvkeyInfo(partner, lorvevelNvkeyInfo.getNvkeyId(), lorvevelNvkeyInfo.getPayload());
        gLogger.d(TAG, "doSetNvkey-end");
    }

    @Override
    public final void getNvkeyInfo(boolean isLeftRole, short nvkeyId,
                                   LorvevelDeviceListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();

        // nvkeyId is autoboxed to Short, which is the type doGetNvkeyInfo casts it back to.
        paramMap.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", isLeftRole);
        paramMap.put("KEY_NVKEY_RESP_NVID_ID", nvkeyId);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_NVKEY_RESP_NVID,
                LorvevelMessageID.NVKEY_RESP_NVID,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetNvkeyInfo(FlowObj flow){
        gLogger.d(TAG, "doGetNvkey-begin");
        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
        // Unboxing: a missing or non-Short entry throws here instead of sending a request.
        short nvkeyId =(Short)paramMap.get("KEY_NVKEY_RESP_NVID_ID");

        // Same agent/partner mapping as doSetNvkeyInfo.
        AgentPartnerEnum partner = (isLeftRole != mIsAgentRight)?
                AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;


        mLorvevelMmiMgr158x.getNvkeyInfo(partner, nvkeyId);
        gLogger.d(TAG, "doGetNvkey-end");
    }
    //======================== Nvkey end =========================

    //======================== DSP ================================
    @Override
    public void suspendDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_DSP_SUSPEND_LEFT_ROLE", isLeftRole);


        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SUSPEND_DSP,
                LorvevelMessageID.DSP_SUSPEND,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doSuspendDsp(FlowObj flow){
        gLogger.d(TAG, "doSuspendDsp-begin");

        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_DSP_SUSPEND_LEFT_ROLE");

        // Same agent/partner mapping as the Nvkey flows.
        AgentPartnerEnum partner = (isLeftRole != mIsAgentRight)?
                AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;

        mLorvevelMmiMgr158x.suspendDsp(partner);
        gLogger.d(TAG, "doSuspendDsp-end");
    }

    @Override
    public void resumeDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_DSP_RESUME_LEFT_ROLE", isLeftRole);


        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESUME_DSP,
                LorvevelMessageID.DSP_RESUME,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doResumeDsp(FlowObj flow){

        gLogger.d(TAG, "doResumeDsp-begin");

        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_DSP_RESUME_LEFT_ROLE");

        // Same agent/partner mapping as the Nvkey flows.
        AgentPartnerEnum partner = (isLeftRole != mIsAgentRight)?
                AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;

        mLorvevelMmiMgr158x.resumeDsp(partner);
        gLogger.d(TAG, "doResumeDsp-end");
    }

    //================== start LorvevelMmiListener158x ========================
    @Override
    public final void OnRespSuccess(String stage) {
        // A response that arrives with no running flow has nobody to report to, so it is dropped.
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        if(stage.equals("MmiStageFindMe")){
            gLogger.d(TAG,"state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo findMeInfo = new LorvevelMyBudsInfo();
            if (mLorvevelSDK.mRunningFlow != null) {

                // The FindMe result is rebuilt from the request parameters, which must be Integer.
                // Otherwise the cast throws before any result is reported.
                mFindMeChannel = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_CHANNEL");
                mFindMeState = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("BEHAVIOR");

                findMeInfo.setTargetDeviceChannel(mFindMeChannel);
                findMeInfo.setBehavior(mFindMeState);
            }
            LorvevelMyBudsMsg lorvevelMyBudsMsg =
                    new LorvevelMyBudsMsg(findMeInfo);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelMyBudsMsg);
        }
        else if(!mIsPartnerExisting &&
                stage.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG,"state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            if (mLorvevelSDK.mRunningFlow != null) {
                lorvevelBaseMsg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else if(mIsPartnerExisting &&
                stage.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG,"state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);

            if (mLorvevelSDK.mRunningFlow != null) {
                lorvevelBaseMsg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else if(stage.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG,"state = OnRespSuccess - MmiStage_WriteNV");

            // A WriteNV success is reported only for SET_ANC_SETTINGS. For any other flow it
            // produces no result here.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() ==
                    LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> lorvevelAncSettings
                        = new LinkedList<>();

                // Reports the settings last filled in by notifyAncStatus as a one-element list.
                lorvevelAncSettings.add(
                        mSdkAncSettings);

                LorvevelAncStatusMsg ancStatus
                        = new LorvevelAncStatusMsg(lorvevelAncSettings);

                LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
                updateResult(error, ancStatus);
            }
        }
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelStatusCode error = LorvevelStatusCode.STATUS_TIMEOUT;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // performTimeoutResult returns true when it has already handled the timeout. Only
        // otherwise is a generic TIMEOUT result sent, tagged with the flow's message ID.
        if(!performTimeoutResult(mLorvevelSDK.mRunningFlow, "" + mLorvevelSDK.mRunningFlow.getFlowEnum())){
            LorvevelBaseMsg lorvevelBaseMsg = null;

            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG,"error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }

            updateResult(error, lorvevelBaseMsg);
        }
    }

    @Override
    public final void onStopped(String failedReason) {
        gLogger.d(TAG,"function = onStopped: " + failedReason);

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // Same pattern as onResponseTimeout: a generic FAIL result is sent only when
        // performFailResult has not handled it.
        if(!performFailResult(mLorvevelSDK.mRunningFlow, failedReason)){
            LorvevelBaseMsg lorvevelBaseMsg = null;

            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                lorvevelBaseMsg.setMsgContent("FAIL: " + failedReason);
            }

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_FAIL;
            updateResult(error, lorvevelBaseMsg);
        }
    }

    @Override
    public final void OnFindMeState(byte agentState) {
        gLogger.d(TAG,"function = OnFindMeState");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void OnBattery(byte role, byte level) {

        gLogger.d(TAG,"function = OnBattery: role: " + role + "; level: " + level);

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // Report as soon as the agent level arrives when no partner exists, otherwise wait for the partner
        boolean isBatteryWithinRunningFlow = false;

        // This uses the running flow's partner flag, not mIsPartnerExisting. With a partner, the
        // agent level alone does not complete the flow. Reporting waits for the partner level.
        if(role == AgentPartnerEnum.AGENT.getId())
        {
            isBatteryWithinRunningFlow = !mLorvevelSDK.mRunningFlow.isPartnerExisting();
        }
        else if(role == AgentPartnerEnum.PARTNER.getId())
        {
            isBatteryWithinRunningFlow = true;
        }

        // Any role other than the agent's id, including an unknown one, is stored as the partner
        // level. Only a PARTNER id can complete the flow, though.
        if(role == AgentPartnerEnum.AGENT.getId()){
            mLorvevelDevice.setBatteryInfo(level);

            if(isBatteryWithinRunningFlow) {
                // Without a partner, the partner level is set to -1 so the report does not carry a
                // stale value.
                mLorvevelDevicePartner.setBatteryInfo(
                        -1);
            }
        }
        else{
            mLorvevelDevicePartner.setBatteryInfo(level);
        }

        // Both levels are read back from the devices, so the report holds the latest stored agent
        // and partner values.
        if(isBatteryWithinRunningFlow &&
                mLorvevelSDK.mRunningFlow.getFlowEnum()
                == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO){

            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(
                    mLorvevelDevice.getBatteryInfo());
            batteryInfo.setSlaveLevel(
                    mLorvevelDevicePartner.getBatteryInfo());

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            lorvevelBaseMsg.setMsgContent(batteryInfo);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
    }

    @Override
    public final void OnAncTurnOn(byte agentDspOnOff) {
        gLogger.d(TAG,"OnAncTurnOn");

        // During RESTORE_ANC_USER_TRIGGER_COEF, ANC turning on completes the flow with status 1.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() ==
                        LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings userTriggerSettings =
                    new LorvevelAncUserTriggerSettings();

            userTriggerSettings.setStatus(
                    1);
            userTriggerSettings.setFilter(
                    AncUserTriggerUtils.gAncUserTriggerFilterIndex);

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(userTriggerSettings);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() ==
                        LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF) {
            // During UPDATE_ANC_USER_TRIGGER_COEF, the result has status 0. It echoes the
            // thresholds and coefficient arrays from the flow parameters, which must be Integer
            // and byte[].
            LorvevelAncUserTriggerSettings userTriggerSettings =
                    new LorvevelAncUserTriggerSettings();

            userTriggerSettings.setStatus(
                    0);
            userTriggerSettings.setFilter(
                    AncUserTriggerUtils.gAncUserTriggerFilterIndex);

            int leftDbAncGain = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD");
            int rightDbAncGain = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD");
            userTriggerSettings.setLeftAncOffset(
                    leftDbAncGain);
            userTriggerSettings.setRightAncOffset(
                    rightDbAncGain);

            byte[] payloadLeft = (byte[])(mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_TRIGGER_COEF"));
            userTriggerSettings.setLeftAncData(payloadLeft);
            byte[] payloadRight = (byte[])(mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_TRIGGER_COEF"));
            userTriggerSettings.setRightAncData(payloadRight);

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            lorvevelBaseMsg.setMsgContent(userTriggerSettings);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() ==
                        LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);

            // Filter reported is the compensation filter when compensation is on (value 1), else
            // the default filter.
            int currentFilter = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? mEarCanalCompensationInfo.getEarCanalCompensationFilter() : mEarCanalCompensationInfo.getDefaultFilter();
            mEarCanalCompensationInfo.setFilter(currentFilter);

            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else {
            // Stored before the null check so the on/off state stays current even when no flow is
            // running.
            mAncOnOffStatus = agentDspOnOff;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }
    }

    @Override
    public final void OnPassThrough(byte agentDspOnOff) {
        // Recorded before the flow check, as in OnAncTurnOn.
        mAncOnOffStatus = agentDspOnOff;
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void OnAncTurnOff(byte agentDspOnOff) {
        gLogger.d(TAG,"OnAncTurnOff");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // The running flow must carry an Integer ANC_PASSTHRU_FILTER. A missing entry fails on
        // unboxing.
        int passthruFilterIndex = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER");

        // ANC off completes the flow only when filter index 0 was requested. For any other index
        // the flow is completed elsewhere.
        if (passthruFilterIndex == 0){
            LinkedList<LorvevelAncSettings> lorvevelAncSettings
                    = new LinkedList<>();

            lorvevelAncSettings.add(
                    mSdkAncSettings);


            LorvevelAncStatusMsg ancStatus
                    = new LorvevelAncStatusMsg(lorvevelAncSettings);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, ancStatus);
        }
    }

    @Override
    public final void notifyLeakageDetectionStatus(byte mode, byte status,
                                             byte[] gainDifferences, AgentPartnerEnum role) {

        gLogger.d(TAG,"function = notifyLeakageDetectionStatus");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        byte successCode = 0x00;

        // Any non-zero status fails the running flow, whatever the mode.
        if(status != successCode){
            String errorDescription = "Status is wrong: " + status;
            gLogger.d(TAG,"error = notifyLeakageDetectionStatus: " + errorDescription);

            updateFailResult(mLorvevelSDK.mRunningFlow, errorDescription);
        }
        else if(mode == 0){

            if(gainDifferences == null) {
                String errorDescription = "Response data is invalid.";
                gLogger.d(TAG,"error = notifyLeakageDetectionStatus: " + errorDescription);
                updateFailResult(mLorvevelSDK.mRunningFlow, errorDescription);

                return;
            }

            byte leftRightFilterValidity = 0x01;

            // Expected layout: validity byte 0x01, then the agent's value, then the partner's
            // value. Any other byte 0 or length leaves the flow without a result from this call.
            if(gainDifferences[0]== leftRightFilterValidity && gainDifferences.length == 3){
                LorvevelSealingInfo sealingInfo
                        = new LorvevelSealingInfo();

                // Index 1 is the agent side. For example, {0x01, 5, -2} with the agent on the
                // right gives right = 5 and left = -2. Signed bytes are kept as they are when
                // widened to int.
                if(mIsAgentRight){
                    sealingInfo.setRightSealing(
                            (gainDifferences[1] == 0) ? 0 : (int) gainDifferences[1]);

                    sealingInfo.setLeftSealing(
                            (gainDifferences[2] == 0) ? 0 : (int) gainDifferences[2]);
                }
                else{
                    sealingInfo.setLeftSealing(
                            (gainDifferences[1] == 0) ? 0 : (int) gainDifferences[1]);

                    sealingInfo.setRightSealing(
                            (gainDifferences[2] == 0) ? 0 : (int) gainDifferences[2]);
                }

                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                lorvevelBaseMsg.setMsgContent(sealingInfo);

                LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
                updateResult(error, lorvevelBaseMsg);
            }
        }
    }

    @Override
    public final void notifyAgentIsRight(boolean isRight) {
        gLogger.d(TAG,"function = notifyAgentIsRight: " + isRight);

        // The side is stored and pushed to the manager and SDK before the flow check. Later do*
        // calls then map roles correctly even when no flow is running.
        mIsAgentRight = isRight;
        mLorvevelMmiMgr158x.setAgentIsRight(mIsAgentRight);
        mLorvevelSDK.gIsAgentRightSideDevice = mIsAgentRight;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // Device channels are assigned only while a flow is running. The partner always gets the
        // opposite side of the agent.
        if(mIsAgentRight){
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        }
        else{
            mLorvevelDevice.setChannel(AudioChannel. STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG,"function = notifyPartnerIsExisting");

        // Stored before the flow check so OnRespSuccess picks the right device-name stage even
        // without a running flow.
        mIsPartnerExisting = isExisting;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // Partner presence completes only GET_TWS_CONNECT_STATUS. Other flows just get the updated
        // flag.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS){

            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(mIsPartnerExisting);

            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> languageList){
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte index){
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifySetVpIndex(boolean rxIsSetVpIndex){
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void notifyAncStatus(byte filterIndex, short dbAncGain){
        gLogger.d(TAG,"notifyAncStatus");

        // During the ear-canal query, only the mapped filter is recorded, and mSdkAncSettings is
        // left untouched. The byte index is sign-extended, so 0x80 becomes -128.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter((int) filterIndex));
            return;
        } else {
            gLogger.d(TAG, "function = notifyAncStatus");
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
            // The received gain is divided by 100, so -350 is stored as -3.5. mSdkAncSettings must
            // be set before any flow that reaches this.
            this.mSdkAncSettings.setAncGain(((double) dbAncGain) / 100);
            this.mSdkAncSettings.setAncPassthruFilter(filterIndex);
        }
    }
    //================== end LorvevelMmiListener158x =======================



}
