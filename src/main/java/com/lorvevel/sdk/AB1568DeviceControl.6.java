package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi1568.stage.MmiStage;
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

/**
 * Turns MMI and ANC callbacks from the 1568 manager into results for the flow that mLorvevelSDK is
 * running. A callback that arrives with no running flow is logged and dropped.
 */
public class AB1568DeviceControl extends SDKBaseControl  implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    protected String TAG = "AB1568DeviceControl";

    LorvevelAncSettings mSdkAncSettings;
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    /**
     * These fields are written from device callbacks and may be read on other threads.
     */
    volatile byte mAncOnOffStatus;
    volatile int mFindMeChannel;
    volatile int mFindMeState;
    volatile boolean mIsAgentRight;
    volatile boolean mIsPartnerExisting;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;

    public final void doResetLeAudioBisFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doResetLeAudioBis-begin");
        doResetLeAudioBisCmd(flowObj);
        gLogger.d(TAG, "doResetLeAudioBis-end");
    }
    private  void doResetLeAudioBisCmd(FlowObj flowObj) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_BIS_RESET");
        stage.onSendCompletion((status, stageObj) -> {
            // The result is only a success flag; any status other than 0 is reported as false.
            boolean isSuccess = status == 0;
            try {
                performResult(flowObj, status, isSuccess);
            } catch (Exception exception) {
                gLogger.e(exception);
                performFailResult(flowObj, exception.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
        // The command is not sent here. It is sent when the SDK runs this flow from its queue.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BIS_STATE,LorvevelMessageID.LEAUDIO_GET_BIS_STATE, listener);
        flowObj.setExecution(this::doGetLeAudioBisStateFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetLeAudioBisStateFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doGetLeAudioBisState-begin");
        doGetLeAudioBisStateCmd(flowObj);
        gLogger.d(TAG, "doGetLeAudioBisState-end");
    }
    private  void doGetLeAudioBisStateCmd(FlowObj flowObj) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_GET_BIS_STATE");
        stage.onSendCompletion((status, stageObj) -> {
            try {
                // Reads the state as an unsigned byte, so the value is from 0 to 255.
                int state = stageObj.getResponseUInt8("stateType");
                performResult(flowObj, status, state);
            } catch (Exception exception) {
                gLogger.e(exception);
                performFailResult(flowObj, exception.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] broadcastCode, LorvevelDeviceListener listener) {
        /* Parameter */
        HashMap<String, Object> param = new HashMap<String, Object>();
        // This key must match the one read back in doSetLeAudioBroadcastCodeFlow.
        param.put("KEY_BROADCAST_CODE", broadcastCode);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_BROADCAST_CODE,LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE, param, listener);
        flowObj.setExecution(this::doSetLeAudioBroadcastCodeFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetLeAudioBroadcastCodeFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doSetLeAudioBroadcastCode-begin");
        doSetLeAudioBroadcastCodeCmd(flowObj, (byte[])flowObj.getParameter().get("KEY_BROADCAST_CODE"));
        gLogger.d(TAG, "doSetLeAudioBroadcastCode-end");
    }

    private  void doSetLeAudioBroadcastCodeCmd(FlowObj flowObj, byte[] broadcastCode) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_SET_BROADCAST_CODE");
        stage.setRequestArray("data", broadcastCode);
        stage.onSendCompletion((status, stageObj) -> {
            try {
                // The result echoes the code that was sent, not a value read back from the device.
                performResult(flowObj, status, broadcastCode);
            } catch (Exception exception) {
                gLogger.e(exception);
                performFailResult(flowObj, exception.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        // Only logs; no flow is queued and the listener is not called. The same holds for the
        // methods below it.
        gLogger.e(TAG, "Not Support");
    };

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean isFactory, short nvID, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void suspendDsp(boolean isLeAudio, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void resumeDsp(boolean isLeAudio, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void OnRespSuccess(String stageId) {
        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if (stageId.equals("MmiStageFindMe")) {
            gLogger.d(TAG,"state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo mybudsInfo = new LorvevelMyBudsInfo();
            if (mLorvevelSDK.mRunningFlow != null) {
                // The find-me flow must carry DEVICE_CHANNEL and BEHAVIOR as Integer values; a
                // missing key throws on unboxing.
                mFindMeChannel = (int) mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_CHANNEL");
                mFindMeState = (int) mLorvevelSDK.mRunningFlow.getParameter().get("BEHAVIOR");
                mybudsInfo.setTargetDeviceChannel(mFindMeChannel);
                mybudsInfo.setBehavior(mFindMeState);
            }
            LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(mybudsInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (!mIsPartnerExisting && stageId.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG,"state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (mLorvevelSDK.mRunningFlow != null) {
                msg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (mIsPartnerExisting && stageId.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG,"state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (mLorvevelSDK.mRunningFlow != null) {
                msg.setMsgContent((String)mLorvevelSDK.mRunningFlow.getParameter().get("DEVICE_NAME"));
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (stageId.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG,"state = OnRespSuccess - MmiStage_WriteNV");
            // A write-NV success is reported only for SET_ANC_SETTINGS. The result is the cached
            // mSdkAncSettings as a one-element list.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
                ancSettingsList.add(mSdkAncSettings);
                LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancSettingsList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelBaseMsg msg = null;
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // When the flow handles its own timeout, nothing more is done. Otherwise a generic message
        // is sent, tagged with the flow's message ID and the text "TIMEOUT: " plus the flow name.
        if (!performTimeoutResult(mLorvevelSDK.mRunningFlow, mLorvevelSDK.mRunningFlow.getFlowEnum() + "")) {
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "error = onResponseTimeout: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                msg = new LorvevelBaseMsg();
                msg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                msg.setMsgContent("TIMEOUT: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
        }
    }

    @Override
    public final void onStopped(String errMsg) {
        LorvevelBaseMsg msg = null;
        gLogger.d(TAG, "function = onStopped: " + errMsg);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        // This follows the same pattern as the timeout path, with STATUS_FAIL and the text "FAIL:
        // " plus the callback's message.
        if (!performFailResult(mLorvevelSDK.mRunningFlow, errMsg)) {
            if (mLorvevelSDK.mRunningFlow != null) {
                gLogger.d(TAG, "onStopped: " + mLorvevelSDK.mRunningFlow.getFlowEnum());
                msg = new LorvevelBaseMsg();
                msg.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
                msg.setMsgContent("FAIL: " + errMsg);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Only logs; this callback produces no result for the running flow.
     */
    @Override
    public final void OnFindMeState(byte state) {
        gLogger.d(TAG,"function = OnFindMeState");
        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public final void OnBattery(byte role, byte value) {
        boolean matchingDevice = false;
        gLogger.d(TAG,"function = OnBattery: role: " + role + "; level: " + value);
        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // The result is complete once the partner reports, or once the agent reports without a partner
        if (role == AgentPartnerEnum.AGENT.getId()) {
            matchingDevice = !mLorvevelSDK.mRunningFlow.isPartnerExisting();
        } else if (role == AgentPartnerEnum.PARTNER.getId()) {
            matchingDevice = true;
        }
        // The agent's level always goes to mLorvevelDevice; any other role value goes to
        // mLorvevelDevicePartner. An unknown role is stored as the partner level but never completes
        // the result. When the agent reports and no partner exists, the partner level is set to
        // -1, so the result carries no old value. For example, with no partner, an agent report of
        // 80 gives master 80 and slave -1. With a partner, an agent report of 80 is only stored,
        // and a later partner report of 70 gives master 80 and slave 70.
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setBatteryInfo(value);
            if (matchingDevice) {
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        } else {
            mLorvevelDevicePartner.setBatteryInfo(value);
        }
        // Battery levels are stored for any flow but reported only for GET_BATTERY_INFO.
        if (matchingDevice && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(mLorvevelDevice.getBatteryInfo());
            info.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());

            LorvevelBaseMsg batteryMsg = new LorvevelBaseMsg();
            batteryMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            batteryMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, batteryMsg);
        }
    }

    @Override
    public final void OnAncTurnOn(byte status) {
        gLogger.d(TAG,"OnAncTurnOn");

        // This callback completes three kinds of flow. Restore reports status 1 and update reports
        // status 0. Ear canal compensation reports the stored info. Any other flow only records
        // the on/off status.
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings ancUserTriggerStatus = new LorvevelAncUserTriggerSettings();
            ancUserTriggerStatus.setStatus(1);
            ancUserTriggerStatus.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);

            LorvevelBaseMsg ancUserStatusMsg = new LorvevelBaseMsg();
            ancUserStatusMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            ancUserStatusMsg.setMsgContent(ancUserTriggerStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancUserStatusMsg);
        } else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF) {
            LorvevelAncUserTriggerSettings ancUserTriggerStatus = new LorvevelAncUserTriggerSettings();
            ancUserTriggerStatus.setStatus(0);
            ancUserTriggerStatus.setFilter(AncUserTriggerUtils.gAncUserTriggerFilterIndex);
            // The update result echoes the offsets and coefficients the flow was started with, not
            // values read from the device. Every key must be present, and the offsets must be
            // Integer values.
            ancUserTriggerStatus.setLeftAncOffset((int)mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
            ancUserTriggerStatus.setRightAncOffset((int)mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
            ancUserTriggerStatus.setLeftAncData((byte[])mLorvevelSDK.mRunningFlow.getParameter().get("LEFT_USER_TRIGGER_COEF"));
            ancUserTriggerStatus.setRightAncData((byte[])mLorvevelSDK.mRunningFlow.getParameter().get("RIGHT_USER_TRIGGER_COEF"));

            LorvevelBaseMsg ancUserStatusMsg = new LorvevelBaseMsg();
            ancUserStatusMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            ancUserStatusMsg.setMsgContent(ancUserTriggerStatus);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancUserStatusMsg);
        } else if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            LorvevelBaseMsg earCanalMsg = new LorvevelBaseMsg();
            earCanalMsg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);

            int filter;
            // An on/off value of exactly 1 selects the compensation filter; any other value
            // selects the default filter. The shared info object is changed in place and then
            // sent.
            if(mEarCanalCompensationInfo.getEarCanalCompensationOnOff()==1){
                filter = mEarCanalCompensationInfo.getEarCanalCompensationFilter();
            }else{
                filter = mEarCanalCompensationInfo.getDefaultFilter();
            }
            mEarCanalCompensationInfo.setFilter(filter);
            earCanalMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, earCanalMsg);
        } else {
            // The status is recorded even when no flow is running.
            mAncOnOffStatus = status;

            if (mLorvevelSDK.mRunningFlow != null) {
            } else {
                gLogger.d(TAG,"state = mRunningFlow is null");
            }
        }
    }

    @Override
    public final void OnPassThrough(byte status) {
        // Pass-through writes the same field as ANC on, so the last of the two callbacks wins.
        mAncOnOffStatus = status;

        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
        }
    }

    @Override
    public final void OnAncTurnOff(byte mode) {
        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        // The running flow must carry ANC_PASSTHRU_FILTER as an Integer, or unboxing throws. A
        // result is reported here only when the filter is 0.
        int passThruFilter = (int) mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER");
        if (passThruFilter == 0) {
            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
            ancSettingsList.add(mSdkAncSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancSettingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public final void notifyLeakageDetectionStatus(byte status, byte errorCode, byte[] leakageData, AgentPartnerEnum eventAddr) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");

        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // A nonzero error code fails the flow whatever the status is.
        if (errorCode != 0) {
            String errMsg = "Status is wrong: " + errorCode;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + errMsg);
            updateFailResult(mLorvevelSDK.mRunningFlow, errMsg);
            return;
        }
        // Only status 0 is evaluated; any other status produces no result.
        if (status == 0) {
            if (leakageData == null) {
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: Response data is invalid.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Response data is invalid.");
                return;
            }
            // Only a reply of exactly three bytes that starts with 0x01 is reported. Any other
            // shape ends with no result and no failure here.
            if (leakageData[0] == (byte)(0x01) && leakageData.length == 3) {
                LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                // Byte 1 is the agent's side and byte 2 the partner's. mIsAgentRight maps them to
                // right and left. Each byte is passed as a signed value, so 0x90 arrives as -112.
                if (mIsAgentRight) {
                    sealingInfo.setRightSealing(leakageData[1] == (byte)0x00 ? 0 : leakageData[1]);
                    sealingInfo.setLeftSealing(leakageData[2] == (byte)0x00 ? 0 : leakageData[2]);
                } else {
                    sealingInfo.setLeftSealing(leakageData[1] == (byte)0x00 ? 0 : leakageData[1]);
                    sealingInfo.setRightSealing(leakageData[2] == (byte)0x00 ? 0 : leakageData[2]);
                }
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                msg.setMsgContent(sealingInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public final void notifyAgentIsRight(boolean agentIsRight) {
        gLogger.d(TAG,"function = notifyAgentIsRight: " + agentIsRight);
        // The side is recorded in this object and in the SDK before the running-flow check.
        // Channels are assigned only while a flow runs.
        mIsAgentRight = agentIsRight;
        mLorvevelSDK.gIsAgentRightSideDevice = agentIsRight;

        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        if (agentIsRight) {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }
}
