package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns MMI and ANC notifications from the device into status messages for SDK callers. It keeps
 * the last ANC settings, sidetone state and pending LE audio group needed to build them.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    protected String TAG = AB158xDeviceControl.class.getSimpleName();

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;

    /**
     * Read by notification callbacks to order per-earbud values by side. Volatile because it is
     * written outside these callbacks.
     */
    volatile boolean mIsAgentRight;

    //record the last information
    LorvevelAncSettings mSdkAncSettings;
    /**
     * Last sidetone on/off state, used when a sidetone level notification arrives.
     */
    boolean mSidetoneIsOn;

    //====== LE AUDIO GROUP ================================
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;
    LorvevelLeAudioGroup mLeAudioGroup;
    private class TimerTaskForLeAudioGroup extends TimerTask{
        @Override
        public void run() {
            callbackPaReport();
        }
    }

    // region AUTO POWER OFF
    @Override
    public final void notifySetAutoPowerOffStatus(byte status) {
        gLogger.d(TAG, "function = notifySetAutoPowerOffStatus");

        // Without a running flow nothing is reported. The status byte is never used; the interval
        // comes from the flow's parameters instead.
        if(mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // The parameter must be present and hold an Integer. Otherwise unboxing throws
        // NullPointerException or ClassCastException.
        baseMsg.setMsgContent( (int) (mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")));

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void notifyAutoPowerOffStatus(byte status, int totalTime) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        // Integer division truncates: 150 gives 2 and 59 gives 0.
        baseMsg.setMsgContent(totalTime / 60);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }
    // endregion AUTO POWER OFF

    // region SIDETONE
    @Override
    public final void notifySidetoneLevel(short volume) {
        gLogger.d(TAG, "function = notifySidetoneLevel");

        // Combines the level with the last recorded on/off state, which is false until a state
        // notification arrives. State must therefore arrive before the level to be reflected.
        LorvevelSidetoneInfo sidetoneInfo = new LorvevelSidetoneInfo(mSidetoneIsOn, volume);

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        baseMsg.setMsgContent(sidetoneInfo);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void notifySidetoneState(byte status) {
        gLogger.d(TAG, "function = notifySidetoneState");
        // Only records the state. No result is posted until the next level notification.
        mSidetoneIsOn = status != 0;
    }
    // endregion SIDETONE

    // region ULTRA LOW LATENCY GAMING MODE
    @Override
    public void notifyGameChatMixRatio(byte ratio) {
        gLogger.d(TAG, "function = notifyGameChatMixRatio");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        // The byte is sign-extended, so 0x80 is reported as -128.
        baseMsg.setMsgContent((int) ratio);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void notifyGameMicVolume(byte micVolume) {
        gLogger.d(TAG, "function = notifyGameMicVolume");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.GAME_MIC_VOLUME);
        // The byte is sign-extended, so values above 0x7F are reported as negative.
        baseMsg.setMsgContent((int) micVolume);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }
    // endregion ULTRA LOW LATENCY GAMING MODE

    // region TOUCH SWITCH
    @Override
    public final void notifyTouchOnOff(byte state){

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        baseMsg.setMsgContent((int)state);
        // Only 0 and 1 count as success. Any other value is still posted as the content, but with
        // a failure status.
        if(state == 0 || state ==1)
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        else
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
    // endregion TOUCH SWITCH

    // region ADVANCED PASS THROUGH SWITCH
    @Override
    public final void notifyAdvancedPassthroughOnOff(byte state){

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        baseMsg.setMsgContent((int)state);
        // Only 0 and 1 count as success. Any other value is still posted as the content, but with
        // a failure status.
        if(state == 0 || state ==1)
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        else
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
    // endregion ADVANCED PASS THROUGH SWITCH

    @Override
    public final void notifyUpdateDeviceStatus(int moduleID, int paramInt) {
        if (moduleID == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Requires mSdkAncSettings to be set before any ANC notification. The filter is stored
            // before queryCustomFilter is called, and the reported filter is that query's result,
            // not paramInt.
            mSdkAncSettings.setAncPassthruFilter(paramInt);
            int currentFilter = this.queryCustomFilter();

            List<LorvevelAncSettings> ancSettingList = new LinkedList<>();
            LorvevelAncSettings lorvevelAncSettings = new LorvevelAncSettings();
            lorvevelAncSettings.setFilter(currentFilter);
            if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                //如果是開ANC, 將紀錄的ANC Gain傳出去
                lorvevelAncSettings.setGain(mSdkAncSettings.getAncGain());
            }
            else if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                // Every passthrough variant reports the recorded passthrough gain. Filters that
                // are neither ANC nor passthrough report 0.0.
                lorvevelAncSettings.setGain(mSdkAncSettings.getPassthruGain());
            }
            else {
                lorvevelAncSettings.setGain(0.0);
            }
            ancSettingList.add(lorvevelAncSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(paramInt);
            // Each battery notification carries one level. -1 marks the two levels it does not
            // carry.
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(paramInt);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(paramInt);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            baseMsg.setMsgContent(paramInt != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            // Refreshes TWS connection status after the state change, with no callback object.
            this.getTwsConnectStatus(null);//update layer 2 info
            // Any nonzero value is reported as connected, but the role check runs only for exactly
            // 1.
            if (paramInt == 1) {
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            baseMsg.setMsgContent(paramInt);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            baseMsg.setMsgContent(paramInt);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
            baseMsg.setMsgContent(paramInt);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            baseMsg.setMsgContent(paramInt);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
            baseMsg.setMsgContent(paramInt);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyUpdateDeviceData(int moduleID, Object data) {
        if (moduleID == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            byte[] buff = (byte[])data;
            // Byte 0 is the filter and byte 3 the ANC mode, so at least 4 bytes are required.
            // Otherwise nothing is reported.
            if(buff == null || buff.length < 4) {
                return;
            }
            mSdkAncSettings.setAncPassthruFilter(buff[0]);
            int currentFilter = this.queryCustomFilter();

            List<LorvevelAncSettings> ancSettingList = new LinkedList<>();
            LorvevelAncSettings lorvevelAncSettings = new LorvevelAncSettings();
            lorvevelAncSettings.setFilter(currentFilter);
            lorvevelAncSettings.setAncMode(buff[3]);
            if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                //如果是開ANC, 將紀錄的ANC Gain傳出去
                lorvevelAncSettings.setGain(mSdkAncSettings.getAncGain());
            }
            else if (currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal() ||
                    currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal() || currentFilter == LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal()) {
                lorvevelAncSettings.setGain(mSdkAncSettings.getPassthruGain());
            }
            else {
                lorvevelAncSettings.setGain(0.0);
            }
            ancSettingList.add(lorvevelAncSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettingList);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);

            EnvironmentDetectionInfo environmentDetectionInfo = (EnvironmentDetectionInfo)data;

            LorvevelEnvironmentDetectionInfo mLorvevelEnvironmentDetectionInfo;
            // The two stationary-noise values are ordered by side, not by role. When the agent is
            // right, the partner value goes first; otherwise the agent value does.
            if(mIsAgentRight) {
                mLorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                        environmentDetectionInfo.getLevel(),
                        environmentDetectionInfo.getFFGain(),
                        environmentDetectionInfo.getFBGain(),
                        environmentDetectionInfo.getPartnerStationaryNoise(),
                        environmentDetectionInfo.getAgentStationaryNoise()
                );
            } else {
                mLorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                        environmentDetectionInfo.getLevel(),
                        environmentDetectionInfo.getFFGain(),
                        environmentDetectionInfo.getFBGain(),
                        environmentDetectionInfo.getAgentStationaryNoise(),
                        environmentDetectionInfo.getPartnerStationaryNoise()
                );
            }

            baseMsg.setMsgContent(mLorvevelEnvironmentDetectionInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if(moduleID == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()){
            byte[] buff = (byte[]) data;
            // Payloads shorter than 2 bytes are dropped with no callback.
            if(buff.length < 2) {
                return;
            } else {
                // Same side-based ordering as environment detection. The first argument takes
                // buff[1] when the agent is right, otherwise buff[0].
                LorvevelAdaptiveEqInfo adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight ? buff[1] : buff[0], mIsAgentRight ? buff[0] : buff[1]);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                baseMsg.setMsgContent(adaptiveEqInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] buff = (byte[]) data;
            // Needs speed (bytes 0-1) and estimated index (byte 2). Shorter payloads are dropped
            // with no callback.
            if(buff.length < 3) {
                return;
            } else {
                // buff[1] is passed first and buff[0] second. The result is in hundredths, so a
                // short of 250 gives 2.5.
                double speed = Converter.bytesToShort(buff[1], buff[0]) / 100.0;
                byte estimatedIndex = buff[2];
                LorvevelWindInfo mLorvevelWindInfo = new LorvevelWindInfo(speed, estimatedIndex);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);
                baseMsg.setMsgContent(mLorvevelWindInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (moduleID == 0x2200) {// LE AUDIO BROADCAST SOURCE
            byte[] buff = (byte[]) data;
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BROADCAST_SOURCE);
            baseMsg.setMsgContent(genBisBroadcastSource(buff));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == 0x2201) {// LE AUDIO GROUP
            byte[] buff = (byte[]) data;
            // Storing a new group replaces any group still waiting for metadata, and that older
            // group is never reported. The restarted timer then gives the new group a fresh 500
            // ms.
            mLeAudioGroup = genBisGroup(buff);
            // wait for notification to come
            startTimerForLeAudioGroup();
        } else if (moduleID == 0x220A) {// LE AUDIO METADATA
            // Metadata is ignored when no group is pending, including when the timer has already
            // reported it.
            if(mLeAudioGroup != null) {
                stopTimerForLeAudioGroup();

                byte[] buff = (byte[]) data;
                LorvevelLeAudioMetadata[] metadatas = genMetadata(buff);

                // Walk positions up to the shorter of the two arrays. Metadata is copied only when
                // the subgroup index at the same position matches, so mismatched positions keep no
                // metadata.
                for(int i = 0; i < metadatas.length && i < mLeAudioGroup.subGroups.length; i ++) {
                    if(mLeAudioGroup.subGroups[i].index == metadatas[i].subGroupId) {
                        mLeAudioGroup.subGroups[i].metadata = metadatas[i].metadata;
                    }
                }

                callbackPaReport();
            }
        } else if (moduleID == 0x2202) {// LE AUDIO BIG SYNC
            byte[] buff = (byte[]) data;
            // The sync value is byte 7, so 8 bytes are required.
            if(buff == null || buff.length < 8) {
                return;
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            baseMsg.setMsgContent((int) buff[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        } else if (moduleID == 0x2203) {// LE AUDIO BIS TERMINATED
            byte[] buff = (byte[]) data;
            // The reported value is byte 6, so 7 bytes are required.
            if(buff == null || buff.length < 7) {
                return;
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIS_TERMINATED);
            baseMsg.setMsgContent((int) buff[6]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == 0x2209) {// LE AUDIO BIG INFO
            byte[] buff = (byte[]) data;
            if(buff == null || buff.length < 7) {
                return;
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_INFO);
            // Any nonzero byte 6 is reported as true.
            baseMsg.setMsgContent(buff[6] != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            // Unrecognised notifications pass the raw payload through unchanged.
            baseMsg.setMsgContent((byte[])data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Cancel both the Timer, which ends its thread, and the task. Safe to call when nothing is
     * scheduled.
     */
    private void stopTimerForLeAudioGroup() {
        if (mTimerForLeAudioGroup != null ) {
            mTimerForLeAudioGroup.cancel();
            mTimerForLeAudioGroup = null;
        }
        if (mTimerTaskForLeAudioGroup != null ) {
            mTimerTaskForLeAudioGroup.cancel();
            mTimerTaskForLeAudioGroup = null;
        }
    }

    private void startTimerForLeAudioGroup() {
        stopTimerForLeAudioGroup();
        mTimerForLeAudioGroup = new Timer();
        mTimerTaskForLeAudioGroup = new TimerTaskForLeAudioGroup();
        // One-shot delay of 500 ms. A new Timer, and so a new thread, is created for each group.
        mTimerForLeAudioGroup.schedule(mTimerTaskForLeAudioGroup, 500);
    }

    /**
     * Takes the pending group and clears the field, so each group is reported once and later
     * metadata for it is dropped.
     */
    private void callbackPaReport() {
        LorvevelLeAudioGroup leAudioGroup = mLeAudioGroup;
        mLeAudioGroup = null;

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_SUBGROUP);
        baseMsg.setMsgContent(leAudioGroup);
        updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * Reverses in place. The middle byte of an odd length stays put, an empty array is left
     * unchanged, and null throws.
     */
    public final void reverse(byte[] data) {
        for (int i = 0, center = data.length / 2, j = data.length - 1; i < center; ++i, --j) {
            byte temp = data[i];
            data[i] = data[j];
            data[j] = temp;
        }
    }
}
