package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns device notifications from the MMI and ANC listeners into SDK result messages, either
 * completing the running flow or broadcasting a global update.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    protected String TAG = AB1568DeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;

    boolean mSidetoneIsOn;
    volatile boolean mIsPartnerExisting;
    volatile boolean mIsAgentRight;
    volatile boolean mIsSetPartnerMultiAi;
    volatile int mSetAiIndex;
    LorvevelAncSettings mSdkAncSettings;
    LorvevelLeAudioGroup mLeAudioGroup;
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;

    /**
     * Runs on the Timer's own thread, not the thread that delivers device notifications.
     */
    private class TimerTaskForLeAudioGroup extends TimerTask {
        @Override
        public void run() {
            callbackPaReport();
        }
    }

    /**
     * Keeps the input order with one settings entry per gesture; an empty input gives an empty
     * list.
     */
    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> sdkGestureInfo) {
        List<LorvevelGestureSettings> msgGestureSettings = new ArrayList<>();
        for (int i = 0; i < sdkGestureInfo.size(); i++) {
            msgGestureSettings.add(new LorvevelGestureSettings(sdkGestureInfo.get(i).getGestureId(), sdkGestureInfo.get(i).getActionId()));
        }
        return msgGestureSettings;
    }


    @Override
    public final void notifySetKeyMap(byte role, boolean success) {
        this.gLogger.d(this.TAG, "function = notifySetKeyMap");
        // This only logs; a key-map reply never completes or fails a flow here.
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyReloadNv(byte role, boolean success) {
        this.gLogger.d(this.TAG, "function = notifyReloadNv");
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        // For gesture flows, a reply that does not match the condition below falls through and is
        // ignored, so the flow keeps waiting for the partner's reply.
        if ((this.mLorvevelSDK.mRunningFlow != null) && (((this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS) || (this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)))) {
            this.gLogger.d(this.TAG, "function = notifyReloadNv: SetGestureInfo status: " + success + "; role: " + Converter.byte2HexStr(role));
            // The agent's reply completes the flow only when no partner is present
            if ((role == AgentPartnerEnum.AGENT.getId()) ? (!this.mIsPartnerExisting) : (role == AgentPartnerEnum.PARTNER.getId())) {
                if (success) {
                    // The requested gestures become the stored current settings only after the
                    // device confirms success.
                    KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                    LorvevelGestureMsg msgGestureSetting = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgGestureSetting);
                } else {
                    String error = "SetGestureInfo has wrong status =" + success;
                    this.gLogger.d(this.TAG, "error = notifySetGestureInfo: " + error);
                    updateFailResult(this.mLorvevelSDK.mRunningFlow, error);
                }
                return;
            }
        } else if ((this.mLorvevelSDK.mRunningFlow != null) && (((this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)))) {
            // A partner success only sets the flag; the agent's reply is what completes the
            // multi-AI flow.
            if ((role == AgentPartnerEnum.PARTNER.getId()) && (success)) {
                this.mIsSetPartnerMultiAi = true;
                return;
            } else if ((role == AgentPartnerEnum.AGENT.getId()) && (success) && ((!this.mIsPartnerExisting) || (this.mIsSetPartnerMultiAi))) {
                LorvevelBaseMsg msgSetAi = new LorvevelBaseMsg();
                msgSetAi.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                msgSetAi.setMsgContent(this.mSetAiIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSetAi);
                return;
            }
            this.gLogger.d(this.TAG, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
            updateFailResult(this.mLorvevelSDK.mRunningFlow, "Set AI setting then reload Nv failed.");
        }
    }

    @Override
    public final void notifySetAutoPowerOffStatus(byte role) {
        this.gLogger.d(this.TAG, "function = notifySetAutoPowerOffStatus");
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "error = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msgSetIntervel = new LorvevelBaseMsg();
        msgSetIntervel.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // The running flow must hold an Integer under this key; a missing value fails on unboxing.
        // The requested value is echoed back unchanged, unlike the query path below, which divides
        // by 60.
        msgSetIntervel.setMsgContent((int) (this.mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSetIntervel);
    }

    @Override
    public final void notifyAutoPowerOffStatus(byte role, int interval) {
        this.gLogger.d(this.TAG, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg msgSetIntervel = new LorvevelBaseMsg();
        msgSetIntervel.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Integer division truncates, so 90 gives 1 and 59 gives 0.
        msgSetIntervel.setMsgContent(interval / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSetIntervel);
    }

    @Override
    public final void notifySidetoneLevel(short level) {
        this.gLogger.d(this.TAG, "function = notifySidetoneLevel");
        // Uses the last state stored by notifySidetoneState, which stays false until that callback
        // has arrived.
        LorvevelSidetoneInfo msgContent = new LorvevelSidetoneInfo(this.mSidetoneIsOn, level);
        LorvevelBaseMsg msgGetSidetone = new LorvevelBaseMsg();
        msgGetSidetone.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msgGetSidetone.setMsgContent(msgContent);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgGetSidetone);
    }

    @Override
    public final void notifySidetoneState(byte sidetoneState) {
        this.gLogger.d(this.TAG, "function = notifySidetoneState");
        // Any non-zero byte counts as on.
        this.mSidetoneIsOn = sidetoneState != 0;
    }

    @Override
    public void notifyGameChatMixRatio(byte value){
        this.gLogger.d(this.TAG, "function = notifyGameChatMixRatio");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        // The byte is sign-extended, so 0xFF is reported as -1, not 255.
        msg.setMsgContent((int) value);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void notifyGameMicVolume(byte value){
        this.gLogger.d(this.TAG, "function = notifyGameMicVolume");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.GAME_MIC_VOLUME);
        msg.setMsgContent((int) value);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public final void notifyTouchOnOff(byte touchOnOff) {
        LorvevelBaseMsg notify = new LorvevelBaseMsg();
        notify.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        // The content is set before validation so that a failure result still carries the raw
        // value.
        notify.setMsgContent((int) touchOnOff);
        if ((touchOnOff != 0) && (touchOnOff != 1)) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, notify);
            return;
        }
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
    }

    @Override
    public final void notifyAdvancedPassthroughOnOff(byte advancedPassthroughStatus) {
        LorvevelBaseMsg notify = new LorvevelBaseMsg();
        notify.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        notify.setMsgContent((int)advancedPassthroughStatus);

        if ((advancedPassthroughStatus != 0) && (advancedPassthroughStatus != 1)) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, notify);
            return;
        }
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
    }

    @Override
    public final void notifyUpdateDeviceStatus(int moduleId, int status) {
        LorvevelBaseMsg notify;
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Stores the reported filter first, because queryCustomFilter derives the final UI
            // filter from the stored settings.
            this.mSdkAncSettings.setAncPassthruFilter(status);
            int finalANCSettingId = queryCustomFilter();
            LinkedList<LorvevelAncSettings> ancSettingList = new LinkedList<>();
            LorvevelAncSettings msgAncSetting = new LorvevelAncSettings();
            msgAncSetting.setFilter(finalANCSettingId);
            // ANC filters report the ANC gain, pass-through filters report the pass-through gain,
            // and any other filter id reports 0.0.
            if ((finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) || (finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal())
                    || ((finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal())) || ((finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()))) {
                msgAncSetting.setGain(this.mSdkAncSettings.getAncGain());
            } else if ((finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()) || (finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal())
                    || ((finalANCSettingId == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()))) {
                msgAncSetting.setGain(this.mSdkAncSettings.getPassthruGain());
            } else {
                msgAncSetting.setGain(0.0);
            }
            ancSettingList.add(msgAncSetting);
            LorvevelAncStatusMsg msgAncSettings = new LorvevelAncStatusMsg(ancSettingList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msgAncSettings);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            LorvevelBatteryInfo msgContent = new LorvevelBatteryInfo();
            // -1 marks the levels this notification does not carry; each battery notification
            // fills exactly one level.
            msgContent.setMasterLevel(status);
            msgContent.setSlaveLevel(-1);
            msgContent.setBoxLevel(-1);
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            notify.setMsgContent(msgContent);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo msgContent = new LorvevelBatteryInfo();
            msgContent.setMasterLevel(-1);
            msgContent.setSlaveLevel(status);
            msgContent.setBoxLevel(-1);
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            notify.setMsgContent(msgContent);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo msgContent = new LorvevelBatteryInfo();
            msgContent.setMasterLevel(-1);
            msgContent.setSlaveLevel(-1);
            msgContent.setBoxLevel(status);
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            notify.setMsgContent(msgContent);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg msgContent = new LorvevelBaseMsg();
            msgContent.setMessageId(LorvevelMessageID.TWS_STATUS);
            // Any non-zero status is reported as connected, but the role check below runs only
            // when the status is exactly 1.
            msgContent.setMsgContent(status != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);

            getTwsConnectStatus(null);
            if(status == 1) {
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            notify.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            notify.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            notify.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            notify = new LorvevelBaseMsg();
            notify.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
            notify.setMsgContent(status);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, notify);
        }
    }

    @Override
    public final void notifyUpdateDeviceData(int moduleId, Object dataObj) {
        LorvevelBaseMsg environmentNotify;
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo data = (EnvironmentDetectionInfo) dataObj;
            LorvevelEnvironmentDetectionInfo msgContent = null;
            // The two stationary-noise values are passed in swapped order depending on which side
            // the agent is on; with the agent on the right, the partner's value goes first.
            if (mIsAgentRight) {
                msgContent = new LorvevelEnvironmentDetectionInfo(data.getLevel(), data.getFFGain(), data.getFBGain(), data.getPartnerStationaryNoise(), data.getAgentStationaryNoise());
            } else {
                msgContent = new LorvevelEnvironmentDetectionInfo(data.getLevel(), data.getFFGain(), data.getFBGain(), data.getAgentStationaryNoise(), data.getPartnerStationaryNoise());
            }
            environmentNotify.setMsgContent(msgContent);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify);
        } else if (moduleId == 8704){
            byte[] notifyDataSet = (byte[]) dataObj;
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            // Unlike the other LE Audio branches, this payload is passed to genBisBroadcastSource
            // without a null or length check.
            environmentNotify.setMsgContent(genBisBroadcastSource(notifyDataSet));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == 8705){
            byte[] notifyDataSet = (byte[]) dataObj;
            // The group is held back and not reported yet; the metadata notification can complete
            // it, or the timer reports it without metadata after 500 ms.
            mLeAudioGroup = genBisGroup(notifyDataSet);
            startTimerForLeAudioGroup();
        } else if (moduleId == 8714){
            // Metadata with no pending group is dropped. This happens once the timer has already
            // reported the group, because callbackPaReport clears the field.
            if(mLeAudioGroup == null){
                return;
            }
            // Cancels the pending timer first so the group is reported only once, with its
            // metadata.
            stopTimerForLeAudioGroup();

            byte[] notifyDataSet = (byte[]) dataObj;
            LorvevelLeAudioMetadata metadatas[] = genMetadata(notifyDataSet);
            int subGroupCount = (mLeAudioGroup.subGroups == null) ? 0 : mLeAudioGroup.subGroups.length;
            // Metadata is matched by position and applied only when the subgroup index equals its
            // subGroupId; extra entries on either side are ignored.
            for(int i = 0; i < metadatas.length && i < subGroupCount; i++){
                if(mLeAudioGroup.subGroups[i].index == metadatas[i].subGroupId){
                    mLeAudioGroup.subGroups[i].metadata = metadatas[i].metadata;
                }
            }
            callbackPaReport();
        } else if (moduleId == 8706){
            byte[] notifyDataSet = (byte[]) dataObj;
            // The check requires at least 8 bytes before index 7 is read. The byte is
            // sign-extended when widened to int.
            if (notifyDataSet == null || notifyDataSet.length <= 7) {
                return;
            }
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            environmentNotify.setMsgContent((int) notifyDataSet[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == 8707){
            byte[] notifyDataSet = (byte[]) dataObj;
            // The check requires at least 7 bytes before index 6 is read.
            if (notifyDataSet == null || notifyDataSet.length <= 6) {
                return;
            }
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            environmentNotify.setMsgContent((int) notifyDataSet[6]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == 8713){
            byte[] notifyDataSet = (byte[]) dataObj;
            if (notifyDataSet == null || notifyDataSet.length <= 6) {
                return;
            }
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // Any non-zero byte is reported as true.
            environmentNotify.setMsgContent(notifyDataSet[6] !=0  ? true : false);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            environmentNotify.setMsgContent((byte[]) dataObj);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both references are cleared and the
     * next start builds new ones.
     */
    private void stopTimerForLeAudioGroup() {
        if (mTimerForLeAudioGroup != null) {
            mTimerForLeAudioGroup.cancel();
            mTimerForLeAudioGroup = null;
        }

        if (mTimerTaskForLeAudioGroup != null) {
            mTimerTaskForLeAudioGroup.cancel();
            mTimerTaskForLeAudioGroup = null;
        }
    }

    private void startTimerForLeAudioGroup() {
        // Restarts the window, so a second group notification replaces the first group's pending
        // report instead of adding a second timer.
        stopTimerForLeAudioGroup();

        mTimerForLeAudioGroup = new Timer();
        mTimerTaskForLeAudioGroup = new TimerTaskForLeAudioGroup();
        // This is a one-shot task with a 500 ms delay, not a repeating one.
        mTimerForLeAudioGroup.schedule(mTimerTaskForLeAudioGroup, 500);
    }

    /**
     * Takes the group and clears the field, so each group is reported at most once whether the
     * timer or the metadata path gets here first.
     */
    private void callbackPaReport(){
        LorvevelLeAudioGroup group = mLeAudioGroup;
        mLeAudioGroup = null;
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
        msg.setMsgContent(group);
        updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg );
    }

    /**
     * Reverses the array in place: {1,2,3,4} becomes {4,3,2,1}, and for odd lengths the middle
     * byte stays put. An empty array leaves the loop unentered, and null throws.
     */
    public final void reverse(byte[] data) {
        int size = data.length - 1;
        for (int index = 0; index < size; index++, size--) {
            byte temp = data[index];
            data[index] = data[size];
            data[size] = temp;
        }
    }

}
