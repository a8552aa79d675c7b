package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import java.util.LinkedList;

/**
 * Bridges the hearing-aid manager to the SDK: device notifications are turned into LorvevelBaseMsg
 * updates, and manager stops or timeouts fail the running flow.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    /**
     * Also used as the key this control's listener is registered under with the manager.
     */
    String TAG = LorvevelHaControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF = "KEY_HEAR_THROUGH_SWITCH_ONOFF";
    private final String KEY_HA_LEFT_LEVEL_INDEX = "KEY_HA_LEFT_LEVEL_INDEX";
    private final String KEY_HA_RIGHT_LEVEL_INDEX = "KEY_HA_RIGHT_LEVEL_INDEX";
    private final String KEY_HA_LEFT_VOLUME_INDEX = "KEY_HA_LEFT_VOLUME_INDEX";
    private final String KEY_HA_RIGHT_VOLUME_INDEX = "KEY_HA_RIGHT_VOLUME_INDEX";
    private final String KEY_HA_LEVEL_SYNC_SWITCH = "KEY_HA_LEVEL_SYNC_SWITCH";
    private final String KEY_HA_VOLUME_SYNC_SWITCH = "KEY_HA_VOLUME_SYNC_SWITCH";
    private final String KEY_HA_MODE_INDEX = "KEY_HA_MODE_INDEX";
    private final String KEY_HA_SPECIFIC_MODE_SETTING = "KEY_HA_SPECIFIC_MODE_TABLE";

    private final String KEY_HA_AEA_ONOFF = "KEY_HA_AEA_ONOFF";
    private final String KEY_HA_AEA_NR_ONOFF = "KEY_HA_AEA_NR_ONOFF";
    private final String KEY_HA_AEA_NR_LEVEL = "KEY_HA_AEA_NR_LEVEL";
    private final String KEY_HA_AEA_DETECTION_PERIOD = "KEY_HA_AEA_DETECTION_PERIOD";
    private final String KEY_HA_WNR_ONOFF = "KEY_HA_WNR_ONOFF";
    private final String KEY_HA_BEAMFORMING_ONOFF = "KEY_HA_BEAMFORMING_ONOFF";
    private final String KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF = "KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF";

    private final String KEY_HA_LEFT_AFC_ONOFF = "KEY_HA_LEFT_AFC_ONOFF";
    private final String KEY_HA_RIGHT_AFC_ONOFF = "KEY_HA_RIGHT_AFC_ONOFF";

    private final String KEY_HA_LEFT_INR_ONOFF = "KEY_HA_LEFT_INR_ONOFF";
    private final String KEY_HA_LEFT_INR_SENSITIVITY = "KEY_HA_LEFT_INR_SENSITIVITY";
    private final String KEY_HA_LEFT_INR_INTENSITY = "KEY_HA_LEFT_INR_INTENSITY";
    private final String KEY_HA_RIGHT_INR_ONOFF = "KEY_HA_RIGHT_INR_ONOFF";
    private final String KEY_HA_RIGHT_INR_SENSITIVITY = "KEY_HA_RIGHT_INR_SENSITIVITY";
    private final String KEY_HA_RIGHT_INR_INTENSITY = "KEY_HA_RIGHT_INR_INTENSITY";

    private final String KEY_HA_USER_EQ_LEFT_ONOFF = "KEY_HA_USER_EQ_LEFT_ONOFF";
    private final String KEY_HA_USER_EQ_LEFT_OVERALL = "KEY_HA_USER_EQ_LEFT_OVERALL";
    private final String KEY_HA_USER_EQ_LEFT_BANDS = "KEY_HA_USER_EQ_LEFT_BANDS";
    private final String KEY_HA_USER_EQ_RIGHT_ONOFF = "KEY_HA_USER_EQ_RIGHT_ONOFF";
    private final String KEY_HA_USER_EQ_RIGHT_OVERALL = "KEY_HA_USER_EQ_RIGHT_OVERALL";
    private final String KEY_HA_USER_EQ_RIGHT_BANDS = "KEY_HA_USER_EQ_RIGHT_BANDS";
    private final String KEY_HA_COARSE_USER_EQ_INFO = "KEY_HA_COARSE_USER_EQ_INFO";

    private final String KEY_HA_PURETONE_LEFT_ONOFF = "KEY_HA_PURETONE_LEFT_ONOFF";
    private final String KEY_HA_PURETONE_LEFT_FREQ = "KEY_HA_PURETONE_LEFT_FREQ";
    private final String KEY_HA_PURETONE_LEFT_DBFS = "KEY_HA_PURETONE_LEFT_DBFS";
    private final String KEY_HA_PURETONE_RIGHT_ONOFF = "KEY_HA_PURETONE_RIGHT_ONOFF";
    private final String KEY_HA_PURETONE_RIGHT_FREQ = "KEY_HA_PURETONE_RIGHT_FREQ";
    private final String KEY_HA_PURETONE_RIGHT_DBFS = "KEY_HA_PURETONE_RIGHT_DBFS";

    private final String KEY_HA_MIXMODE_A2DP_ONOFF = "KEY_HA_MIXMODE_A2DP_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_A2DP_LEFT_GAIN = "KEY_HA_MIXMODE_A2DP_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_GAIN = "KEY_HA_MIXMODE_A2DP_RIGHT_GAIN";

    private final String KEY_HA_MIXMODE_SCO_ONOFF = "KEY_HA_MIXMODE_SCO_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_SCO_LEFT_GAIN = "KEY_HA_MIXMODE_SCO_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_SCO_RIGHT_GAIN = "KEY_HA_MIXMODE_SCO_RIGHT_GAIN";

    private final String KEY_HA_MIXMODE_VP_ONOFF = "KEY_HA_MIXMODE_VP_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF = "KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF = "KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF = "KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF = "KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF";
    private final String KEY_HA_MIXMODE_VP_LEFT_GAIN = "KEY_HA_MIXMODE_VP_LEFT_GAIN";
    private final String KEY_HA_MIXMODE_VP_RIGHT_GAIN = "KEY_HA_MIXMODE_VP_RIGHT_GAIN";

    private final String KEY_HA_TUNINGMODE_STATUS = "KEY_HA_TUNINGMODE_STATUS";
    private final String KEY_HA_TESTMODE_STATUS = "KEY_HA_TESTMODE_STATUS";

    private final String KEY_HA_RESTORE_TYPE = "KEY_HA_RESTORE_TYPE";

    private final String KEY_HA_LEFT_MUTE_STATUS = "KEY_HA_LEFT_MUTE_STATUS";
    private final String KEY_HA_RIGHT_MUTE_STATUS = "KEY_HA_RIGHT_MUTE_STATUS";

    private final String KEY_HA_AUDIOGRAM_INFO = "KEY_HA_AUDIOGRAM_INFO";

    public LorvevelHaControl(LorvevelSDK lorvevelSDK, LorvevelConnector mLorvevelConnector) {
        KEY_HA_HOWLING_DETECTION_ONOFF = "KEY_HA_HOWLING_DETECTION_ONOFF";
        KEY_HA_HOWLING_DETECTION_FRAME_SIZE = "KEY_HA_HOWLING_DETECTION_FRAME_SIZE";
        KEY_HA_MPO_ADJUSTMENT_ONOFF = "KEY_HA_MPO_ADJUSTMENT_ONOFF";
        KEY_HA_MPO_ADJUSTMENT_VALUE = "KEY_HA_MPO_ADJUSTMENT_VALUE";
        KEY_HA_INEAR_DETECTION_ONOFF = "KEY_HA_INEAR_DETECTION_ONOFF";
        KEY_HA_MIC_CONTROL_CHANNEL = "KEY_HA_MIC_CONTROL_CHANNEL";
        KEY_HA_COMPENSATION_INFO = "KEY_HA_COMPENSATION_INFO";
        KEY_HEAR_THROUGH_MODE = "KEY_HEAR_THROUGH_MODE";
        KEY_VIVID_PT_AFC_ONOFF = "KEY_VIVID_PT_AFC_ONOFF";
        KEY_VIVID_PT_LDNR_ONOFF = "KEY_VIVID_PT_LDNR_ONOFF";
        KEY_VIVID_PT_MODE = "KEY_VIVID_PT_MODE";
        KEY_VIVID_PT_GAIN_TABLE = "KEY_VIVID_PT_GAIN_TABLE";
        KEY_HEARING_TEST_MODE_ONOFF = "KEY_HEARING_TEST_MODE_ONOFF";
        KEY_SIDETONE_SWITCH_ONOFF = "KEY_SIDETONE_SWITCH_ONOFF";
        KEY_SIDETONE_LEFT_LEVEL_INDEX = "KEY_SIDETONE_LEFT_LEVEL_INDEX";
        KEY_SIDETONE_RIGHT_LEVEL_INDEX = "KEY_SIDETONE_RIGHT_LEVEL_INDEX";
        KEY_SIDETONE_LEFT_VOLUME_INDEX = "KEY_SIDETONE_LEFT_VOLUME_INDEX";
        KEY_SIDETONE_RIGHT_VOLUME_INDEX = "KEY_SIDETONE_RIGHT_VOLUME_INDEX";
        KEY_SIDETONE_LEVEL_SYNC_SWITCH = "KEY_SIDETONE_LEVEL_SYNC_SWITCH";
        KEY_SIDETONE_VOLUME_SYNC_SWITCH = "KEY_SIDETONE_VOLUME_SYNC_SWITCH";
        KEY_SIDETONE_MODE_INDEX = "KEY_SIDETONE_MODE_INDEX";
        KEY_SIDETONE_SPECIFIC_MODE_SETTING = "KEY_SIDETONE_SPECIFIC_MODE_SETTING";
        KEY_SIDETONE_WNR_ONOFF = "KEY_SIDETONE_WNR_ONOFF";
        KEY_SIDETONE_BEAMFORMING_ONOFF = "KEY_SIDETONE_BEAMFORMING_ONOFF";
        KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF = "KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF";
        KEY_SIDETONE_LEFT_AFC_ONOFF = "KEY_SIDETONE_LEFT_AFC_ONOFF";
        KEY_SIDETONE_RIGHT_AFC_ONOFF = "KEY_SIDETONE_RIGHT_AFC_ONOFF";
        KEY_SIDETONE_RESTORE_TYPE = "KEY_SIDETONE_RESTORE_TYPE";

        // Start from empty settings, empty lists, zero counts and a zero-length audiogram array
        // rather than null, so readers see defined values before any device data arrives.
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        mLorvevelHaSpecificModeSettingList = new LinkedList<>();
        mModeMaxCount = 0;
        mRunningModeIndex = 0;
        mPartnerAudiogramPoints = new LorvevelAudiogramPoint[0];
        mLorvevelSidetoneVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        mLorvevelSidetoneSpecificModeSettingList = new LinkedList<>();
        mSidetoneModeMaxCount = 0;
        mSidetoneRunningModeIndex = 0;

        // The callbacks read mLorvevelSDK only when they run, so it does not matter that it is
        // assigned further down. The listener is added to the manager only after that assignment.
        mLorvevelHaListener = new LorvevelHaListener() {
            @Override
            public void OnRespSuccess(String s) {

            }

            // With no running flow there is nothing to fail, so the stop is only logged and
            // dropped.
            @Override
            public void onStopped(String s) {
                gLogger.d(TAG, "function = onStopped: " + s);
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                performFailResult(mLorvevelSDK.mRunningFlow, s);
            }

            // The timeout reason passed on is the running flow's enum name as text.
            @Override
            public void onResponseTimeout() {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                performTimeoutResult(mLorvevelSDK.mRunningFlow, "" + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }

            @Override
            public void notifyUpdateDeviceStatus(int module, int status) {

            }

            // Only the module IDs listed below are handled; any other notification is ignored. The
            // payload is read as a byte array.
            @Override
            public void notifyUpdateDeviceData(int moduleId, Object data) {
                if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_LEVEL_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_VOLUME_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MODE_INDEX.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_BEAMFORMING_SETTING.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TEST_MODE_SWITCH.getValue() ||
                        moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MIC_CONTROL_CNANNEL.getValue()
                ) {
                    LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                    byte[] notifyContent = (byte[]) data;
                    boolean left, right;
                    byte inValue, outValue;
                    if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue()) {
                        // Each branch returns without any update if the payload is shorter than
                        // the bytes it reads.
                        if (notifyContent.length < 1)
                            return;
                        baseMsg.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                        // The byte is sign-extended by the cast, so 0xFF is reported as -1, not
                        // 255. The same applies to the test-mode and mic-channel values below.
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_LEVEL_INDEX.getValue()) {
                        if (notifyContent.length < 2)
                            return;
                        LorvevelHaVolumeLevelSetting setting = new LorvevelHaVolumeLevelSetting();
                        // The first two payload bytes are passed in order. Any extra bytes are
                        // ignored.
                        setting.setLevelIndex(notifyContent[0], notifyContent[1]);
                        baseMsg.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                        baseMsg.setMsgContent(setting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_VOLUME_INDEX.getValue()) {
                        if (notifyContent.length < 2)
                            return;
                        LorvevelHaVolumeLevelSetting setting = new LorvevelHaVolumeLevelSetting();
                        setting.setVolumeIndex(notifyContent[0], notifyContent[1]);
                        baseMsg.setMessageId(LorvevelMessageID.HA_VOLUME_LEVEL_SETTING);
                        baseMsg.setMsgContent(setting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MODE_INDEX.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        // Only the mode index comes from the payload. The other two arguments are
                        // always null and 1.
                        LorvevelHaSpecificModeSetting testSetting = new LorvevelHaSpecificModeSetting(notifyContent[0], null, 1);
                        baseMsg.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        baseMsg.setMsgContent(testSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue()) {
                        if (notifyContent.length < 2)
                            return;
                        // Byte 0 is a bit field and byte 1 is a separate value. Example: 0x0D
                        // (1101b) gives left = true, right = false, and outValue = (0x0D >> 2) &
                        // 0x03 = 3.
                        inValue = notifyContent[0];

                        left = ((inValue & 0x01)) > 0;       //bit 0
                        right = ((inValue >> 1) & 0x01) > 0;//bit 1
                        // A negative byte is sign-extended by the shift, but the 0x03 mask keeps
                        // only bits 2 and 3. For 0xFF this gives 3.
                        outValue = ((byte)((inValue >> 2) & 0x03));//bit 2~3
                        // Masking with 0xFF reads the second byte as unsigned, so 0xC8 becomes
                        // 200, not -56.
                        LorvevelHaAEASetting aeaSetting = new LorvevelHaAEASetting(left, right, (int) outValue, notifyContent[1] & 0xFF);
                        baseMsg.setMessageId(LorvevelMessageID.HA_AEA_SETTING);
                        baseMsg.setMsgContent(aeaSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_BEAMFORMING_SETTING.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        inValue = notifyContent[0];
                        // Only bits 0 and 1 are used. Higher bits in the byte are ignored.
                        left = ((inValue & 0x01)) > 0;       //bit 0
                        right = ((inValue >> 1) & 0x01) > 0;//bit 1
                        LorvevelBeamformingSetting setting = new LorvevelBeamformingSetting(left, right);
                        baseMsg.setMessageId(LorvevelMessageID.HA_BEAMFORMING_SETTING);
                        baseMsg.setMsgContent(setting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        // One byte carries both flags: bit 0 is tuning mode and bit 1 is test
                        // mode. Example: 0x02 gives tuning 0 and test 1. Both are reported under
                        // HA_TUNING_MODE_STATUS.
                        byte haStatus = notifyContent[0];
                        boolean isHaTuningMode = (haStatus & 0x01) > 0;
                        boolean isHaTestMode = (haStatus & 0x02) > 0;
                        LorvevelHaStatus lorvevelHaStatus = new LorvevelHaStatus(isHaTuningMode ? 1:0, isHaTestMode ? 1:0);
                        baseMsg.setMessageId(LorvevelMessageID.HA_TUNING_MODE_STATUS);
                        baseMsg.setMsgContent(lorvevelHaStatus);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TEST_MODE_SWITCH.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        baseMsg.setMessageId(LorvevelMessageID.HA_TEST_MODE_STATUS);
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MIC_CONTROL_CNANNEL.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        baseMsg.setMessageId(LorvevelMessageID.HA_MIC_CONTROL_CHANNEL);
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    }

                    // Every handled notification that passes its length check is reported with
                    // STATUS_SUCCESS.
                    updateGlobalResult(
                            LorvevelStatusCode.STATUS_SUCCESS,
                            baseMsg);
                }
            }
        };

        mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = mLorvevelConnector;
        this.mLorvevelDevice = mLorvevelConnector.getDevice();
        this.mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam = null;

        // BLE and LE Audio devices use a GATT link, which also carries the related device's MAC.
        // Every other protocol falls back to SPP.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        mLorvevelHaMgr = new LorvevelHaMgr(
                mTargetAddr,
                mAbstractHost,
                linkParam);
        // Registered only after mLorvevelSDK and the link objects are set, so callbacks always find
        // them assigned.
        mLorvevelHaMgr.addListener(
                TAG,
                mLorvevelHaListener
        );
        // Set to true so the manager stops when a request fails.
        mLorvevelHaMgr.setMgrStopWhenFail(true);
    }
}
