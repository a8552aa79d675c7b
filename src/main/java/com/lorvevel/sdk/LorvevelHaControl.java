/*
 * Reads and writes a connected device's hearing-aid, hear-through, Vivid PT and sidetone settings
 * through a queue of flows. Each public method packs its arguments into a parameter map and wraps
 * them in a FlowObj that has an execution step and an update step, then adds it to LorvevelSDK.
 * When the SDK runs the flow, the execution step checks device capabilities and sends one or more
 * HaStage commands through LorvevelHaMgr; their send-completion callbacks decode the reply bytes
 * and report through performResult. performReadResult or performChangedResult then hands the
 * message to the running flow's listener on a new thread and asks the SDK for the next flow. Some
 * flows build one result from several commands. They share fields such as the volume-level
 * setting, the user EQ setting and the mode lists, so they depend on completions arriving in the
 * order the commands were sent.
 */
package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import java.util.LinkedList;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import android.content.Context;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeTable;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaEQBand;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import java.util.Map;
import java.util.TreeMap;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaTestSpeakerRef;
import com.lorvevel.sdk.api.message.LorvevelSpeakerRefTable;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeParameter;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import java.util.ArrayList;
import java.util.List;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTable;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTableMaxCount;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTableNode;

/**
 * Hearing-aid control holding one key name per device setting, with separate groups for
 * hear-through and sidetone. Fields without an access modifier are visible to every class in
 * com.lorvevel.sdk.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    /**
     * Used as the tag of every gLogger line, and as the name under which the constructor registers
     * its listener with mLorvevelHaMgr.
     */
    String TAG = "LorvevelHaControl";
    /**
     * The SDK that owns the flow queue (addFlow, runNextFlow), the running flow, the fair lock
     * taken when results are reported, and the capability and chip queries that each flow checks.
     * The listener callbacks dereference it, so it must be assigned before the manager can call
     * back.
     */
    LorvevelSDK mLorvevelSDK;
    /**
     * Supplies the device, the linker and its host; every command method asks it for the Android
     * Context that an HaStage needs.
     */
    LorvevelConnector mLorvevelConnector;
    /**
     * The connector's device, read once in the constructor. Its target address, preferred protocol
     * and related MAC decide how the manager links to it.
     */
    LorvevelDevice mLorvevelDevice;
    /**
     * Receives stop, timeout and notification callbacks from mLorvevelHaMgr. It is built and
     * registered in the constructor.
     */
    private LorvevelHaListener mLorvevelHaListener;
    /**
     * Address of the target device. It is used to look up mAbstractHost and to build both the link
     * parameter and the manager.
     */
    String mTargetAddr;
    /**
     * Host that the linker holds for mTargetAddr. It is handed unchanged to the manager at
     * construction.
     */
    AbstractHost mAbstractHost;
    /**
     * Shared logger. Debug lines record the start and end of each flow and the JSON form of each
     * result.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Every HaStage in this class is sent through this manager. It also supplies the EQ band
     * converters, the compensation calculation and the HLC helpers that the pass-through methods
     * near the end use.
     */
    LorvevelHaMgr mLorvevelHaMgr;

    /**
     * The parameter maps are filled and read with string literals equal to these values. A key's
     * text must therefore match in both places: the public method that puts it and the flow method
     * that reads it.
     */
    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF = "KEY_HEAR_THROUGH_SWITCH_ONOFF";
    private final String KEY_HA_LEFT_LEVEL_INDEX = "KEY_HA_LEFT_LEVEL_INDEX";
    private final String KEY_HA_RIGHT_LEVEL_INDEX = "KEY_HA_RIGHT_LEVEL_INDEX";
    private final String KEY_HA_LEFT_VOLUME_INDEX = "KEY_HA_LEFT_VOLUME_INDEX";
    private final String KEY_HA_RIGHT_VOLUME_INDEX = "KEY_HA_RIGHT_VOLUME_INDEX";
    private final String KEY_HA_LEVEL_SYNC_SWITCH = "KEY_HA_LEVEL_SYNC_SWITCH";
    private final String KEY_HA_VOLUME_SYNC_SWITCH = "KEY_HA_VOLUME_SYNC_SWITCH";
    private final String KEY_HA_MODE_INDEX = "KEY_HA_MODE_INDEX";
    /**
     * The name and the value differ. The value is "KEY_HA_SPECIFIC_MODE_TABLE", the literal under
     * which setSpecificModeSetting stores the request and doSetSpecificModeSettingFlow reads it
     * back.
     */
    private final String KEY_HA_SPECIFIC_MODE_SETTING = "KEY_HA_SPECIFIC_MODE_TABLE";

    private final String KEY_HA_AEA_ONOFF = "KEY_HA_AEA_ONOFF";
    private final String KEY_HA_AEA_NR_ONOFF = "KEY_HA_AEA_NR_ONOFF";
    private final String KEY_HA_AEA_NR_LEVEL = "KEY_HA_AEA_NR_LEVEL";
    private final String KEY_HA_AEA_DETECTION_PERIOD = "KEY_HA_AEA_DETECTION_PERIOD";
    private final String KEY_HA_WNR_ONOFF = "KEY_HA_WNR_ONOFF"; //wind noise reduction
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
    /**
     * From here on, several keys are blank finals. Java requires the constructor to assign each
     * one exactly once, and the constructor does so before any other work.
     */
    private final String KEY_HA_HOWLING_DETECTION_ONOFF;
    private final String KEY_HA_HOWLING_DETECTION_FRAME_SIZE;


    private final String KEY_HA_MPO_ADJUSTMENT_ONOFF;
    private final String KEY_HA_MPO_ADJUSTMENT_VALUE;

    private final String KEY_HA_INEAR_DETECTION_ONOFF;
    private final String KEY_HA_MIC_CONTROL_CHANNEL;

    private final String KEY_HA_AUDIOGRAM_INFO = "KEY_HA_AUDIOGRAM_INFO";
    private final String KEY_HA_COMPENSATION_INFO;

    private final String KEY_HEAR_THROUGH_MODE;
    private final String KEY_VIVID_PT_AFC_ONOFF;
    private final String KEY_VIVID_PT_LDNR_ONOFF;
    private final String KEY_VIVID_PT_MODE;
    private final String KEY_VIVID_PT_GAIN_TABLE;
    private final String KEY_HEARING_TEST_MODE_ONOFF;


    private final String KEY_SIDETONE_SWITCH_ONOFF;
    private final String KEY_SIDETONE_LEFT_LEVEL_INDEX;
    private final String KEY_SIDETONE_RIGHT_LEVEL_INDEX;
    private final String KEY_SIDETONE_LEFT_VOLUME_INDEX;
    private final String KEY_SIDETONE_RIGHT_VOLUME_INDEX;
    private final String KEY_SIDETONE_LEVEL_SYNC_SWITCH;
    private final String KEY_SIDETONE_VOLUME_SYNC_SWITCH;
    private final String KEY_SIDETONE_MODE_INDEX;
    private final String KEY_SIDETONE_SPECIFIC_MODE_SETTING;
    private final String KEY_SIDETONE_WNR_ONOFF; //wind noise reduction
    private final String KEY_SIDETONE_BEAMFORMING_ONOFF;
    private final String KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF;
    private final String KEY_SIDETONE_LEFT_AFC_ONOFF;
    private final String KEY_SIDETONE_RIGHT_AFC_ONOFF;

    private final String KEY_SIDETONE_RESTORE_TYPE;


    /**
     * Accumulator for the multi-command volume and level reads and writes. getVolumeLevelSetting
     * and the max-count callback replace it, the sync-switch and index callbacks fill in parts of
     * it, and the volume-index callbacks report it. A second flow that replaces it while the first
     * is still receiving replies would mix the two results.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    /**
     * User EQ state shared by the gain and switch commands. Only a gain callback creates it, with
     * both on/off flags false; the switch callback that follows sets the flags and reports it. It
     * is null until the first gain callback has run.
     */
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;
    /**
     * Tables collected by the HA mode flows. Each mode-index callback replaces it with an empty
     * list and each mode-table callback appends one entry, so a reported list holds only the
     * tables fetched since the last mode-index reply.
     */
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    /**
     * Mode count taken from byte 1 of the level-mode max-count reply, read as a signed byte. It
     * bounds the loop that fetches all modes for 0xFF, and it is the list size at which that
     * all-modes read reports.
     */
    private int mModeMaxCount;
    /**
     * Index of the running HA mode, taken from a mode-index reply or a mode-index write. A table
     * whose index equals it is reported with status 1, any other with status 0.
     */
    private int mRunningModeIndex;

    /**
     * Partner ear's audiogram from the last partner read. It starts as an empty array, so an
     * agent-only read reports a zero-length array for the partner's ear. A later read without a
     * partner reuses whatever an earlier partner read stored.
     */
    private LorvevelAudiogramPoint[] mPartnerAudiogramPoints;

    /**
     * Sidetone counterpart of mLorvevelHaVolumeLevelSetting. getSidetoneVolumeLevelSetting and the
     * sidetone max-count callback replace it; the sidetone sync and index callbacks fill it in.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelSidetoneVolumeLevelSetting;
    /**
     * Sidetone mode tables for the current read or write. The sidetone mode-index callback
     * rebuilds it and each sidetone table callback appends to it.
     */
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelSidetoneSpecificModeSettingList;
    /**
     * Sidetone mode count from byte 1 of the sidetone max-count reply. When 0xFF is requested, the
     * table callbacks report once the list reaches this size.
     */
    private int mSidetoneModeMaxCount;
    /**
     * Running sidetone mode index. A sidetone mode-index read or write sets it, and each table's
     * index is compared with it to choose status 1 or 0.
     */
    private int mSidetoneRunningModeIndex;

    /**
     * Bridges the hearing-aid manager to the SDK: device notifications are turned into LorvevelBaseMsg
     * updates, and manager stops or timeouts fail the running flow.
     */


    public LorvevelHaControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        // The blank-final keys are assigned first. The shared state then starts empty: fresh
        // volume settings, empty mode lists, zero counts and running indexes, and a zero-length
        // partner audiogram.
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
            // Left empty. This class reports results from each HaStage's send-completion callback,
            // not from this hook.
            @Override
            public void OnRespSuccess(String message) {

            }

            // Manager stop. With a flow running, the flow is failed with the message as reason
            // through performFailResult, which passes the failure to that flow's update step. With
            // no flow running, only a log line is written.
            @Override
            public void onStopped(String message) {
                gLogger.d(TAG, "function = onStopped: " + message);
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                performFailResult(mLorvevelSDK.mRunningFlow, message);
            }

            // Response timeout. The running flow is reported with STATUS_TIMEOUT, and its flow
            // enum is turned into text after "TIMEOUT: ". With no flow running, the timeout is
            // only logged.
            @Override
            public void onResponseTimeout() {
                if (mLorvevelSDK.mRunningFlow == null) {
                    gLogger.d(TAG, "state = mRunningFlow is null");
                    return;
                }
                performTimeoutResult(mLorvevelSDK.mRunningFlow, "" + mLorvevelSDK.mRunningFlow.getFlowEnum());
            }

            // Status notifications are not turned into messages; only the data notifications below
            // are.
            @Override
            public void notifyUpdateDeviceStatus(int module, int status) {

            }

            // Turns device data notifications into pushed messages. Only the nine module ids
            // tested here are handled; any other id is ignored. A payload shorter than its branch
            // needs is dropped without any message. The built message goes to updateGlobalResult
            // with STATUS_SUCCESS, and never to a flow listener.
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
                    // The payload is cast to a byte array. A payload of another type would throw
                    // ClassCastException out of this callback.
                    byte[] notifyContent = (byte[]) data;
                    boolean left, right;
                    byte inValue, outValue;
                    if (moduleId == LorvevelNotifyModuleId.NOTIFY_HEAR_THROUGH_SWITCH.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        baseMsg.setMessageId(LorvevelMessageID.HEAR_THROUGH_SWITCH);
                        // The byte is widened with its sign, so 0x01 gives 1 and 0xFF gives -1.
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_LEVEL_INDEX.getValue()) {
                        if (notifyContent.length < 2)
                            return;
                        LorvevelHaVolumeLevelSetting setting = new LorvevelHaVolumeLevelSetting();
                        // Byte 0 is the left index and byte 1 the right. The message carries only
                        // these indexes; the rest of the new setting keeps its defaults.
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
                        // A mode-index notification is reported as a one-entry setting with no
                        // table and status 1, the status used for the running mode.
                        LorvevelHaSpecificModeSetting testSetting = new LorvevelHaSpecificModeSetting(notifyContent[0], null, 1);
                        baseMsg.setMessageId(LorvevelMessageID.HA_SPECIFIC_MODE_SETTING);
                        baseMsg.setMsgContent(testSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_AEA_CONFIGURATION.getValue()) {
                        if (notifyContent.length < 2)
                            return;
                        // Example: inValue 0x0D (1101) gives left true, right false and outValue
                        // 3. These go into LorvevelHaAEASetting in the positions that
                        // doGetAeaSettingCmd fills with AEA on/off, NR on/off and NR level. Byte 1
                        // takes the detection period's position.
                        inValue = notifyContent[0];

                        left = ((inValue & 0x01)) > 0;       //bit 0
                        right = ((inValue >> 1) & 0x01) > 0;//bit 1
                        outValue = ((byte)((inValue >> 2) & 0x03));//bit 2~3
                        // Byte 1 is read unsigned, so 0xC8 becomes 200, not -56.
                        LorvevelHaAEASetting aeaSetting = new LorvevelHaAEASetting(left, right, (int) outValue, notifyContent[1] & 0xFF);
                        baseMsg.setMessageId(LorvevelMessageID.HA_AEA_SETTING);
                        baseMsg.setMsgContent(aeaSetting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_BEAMFORMING_SETTING.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        // Bits 0 and 1 fill the two LorvevelBeamformingSetting flags, the same
                        // bits that doGetBeamformingSettingCmd decodes.
                        inValue = notifyContent[0];
                        left = ((inValue & 0x01)) > 0;       //bit 0
                        right = ((inValue >> 1) & 0x01) > 0;//bit 1
                        LorvevelBeamformingSetting setting = new LorvevelBeamformingSetting(left, right);
                        baseMsg.setMessageId(LorvevelMessageID.HA_BEAMFORMING_SETTING);
                        baseMsg.setMsgContent(setting);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TURNING_MODE_SWITCH.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        // Bit 0 gives the first LorvevelHaStatus value and bit 1 the second, as in
                        // doGetTuningModeStatusCmd. For example, 0x03 yields (1, 1) and 0x02
                        // yields (0, 1).
                        byte haStatus = notifyContent[0];
                        boolean isHaTuningMode = (haStatus & 0x01) > 0;
                        boolean isHaTestMode = (haStatus & 0x02) > 0;
                        LorvevelHaStatus lorvevelHaStatus = new LorvevelHaStatus(isHaTuningMode ? 1:0, isHaTestMode ? 1:0);
                        baseMsg.setMessageId(LorvevelMessageID.HA_TUNING_MODE_STATUS);
                        baseMsg.setMsgContent(lorvevelHaStatus);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_TEST_MODE_SWITCH.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        // The switch byte is reported as a sign-extended int, the same way
                        // doGetTestModeStatusCmd reports its reply.
                        baseMsg.setMessageId(LorvevelMessageID.HA_TEST_MODE_STATUS);
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_HA_MIC_CONTROL_CNANNEL.getValue()) {
                        if (notifyContent.length < 1)
                            return;
                        baseMsg.setMessageId(LorvevelMessageID.HA_MIC_CONTROL_CHANNEL);
                        baseMsg.setMsgContent((int)notifyContent[0]);
                    }

                    // Every message id set above is one that updateGlobalResult passes on. Each
                    // handled notification therefore reaches onGlobalChanged marked as a push.
                    updateGlobalResult(
                            LorvevelStatusCode.STATUS_SUCCESS,
                            baseMsg);
                }
            }
        };

        mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = lorvevelConnector;
        // The device is read from the connector only here, and the address taken from it feeds
        // everything below.
        this.mLorvevelDevice = lorvevelConnector.getDevice();
        this.mTargetAddr = mLorvevelDevice.getTargetAddr();
        // The host is looked up by address in the connector's linker and handed unchanged to the
        // manager.
        mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        LinkParam linkParam = null;

        // BLE and LEA devices link over GATT, with the device's related MAC attached to the link
        // parameter. Every other protocol links over SPP with the target address alone.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            linkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            linkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
        } else {
            linkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // One manager per control object, bound to this device's address, host and link parameter.
        // Every command in the class goes through it.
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
        // Sets the manager's stop-when-fail flag. Any stop the manager then reports arrives at
        // onStopped above, which fails the running flow.
        mLorvevelHaMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }


    /**
     * Filters pushed messages. Only the eight ids listed are marked as push and passed to
     * onGlobalChanged with the given code; any other id falls out of the switch with no result
     * logged.
     */
    final void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (msg.getMsgID()) {
            case HEAR_THROUGH_SWITCH:
            case HA_VOLUME_LEVEL_SETTING:
            case HA_SPECIFIC_MODE_SETTING:
            case HA_AEA_SETTING:
            case HA_BEAMFORMING_SETTING:
            case HA_TUNING_MODE_STATUS:
            case HA_TEST_MODE_STATUS:
            case HA_MIC_CONTROL_CHANNEL:
                // Gson serialises the whole message, content included, on every push, only for the
                // debug line.
                gLogger.d(TAG, "result = " + new Gson().toJson(msg));
                msg.setPush(true);
                onGlobalChanged(code, msg);
                break;
        }
    }

    /**
     * A flow whose performExecution returns true is done here. Otherwise the old-architecture note
     * is logged, and false is returned because the switch has no cases. Every flow built in this
     * class is given an execution step.
     */
    @Override
    final boolean execFlow(FlowObj flow) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + flow.getFlowEnum());
        // Serialises the whole flow, parameter map included, for the debug log.
        gLogger.d(TAG, "variable = " + new Gson().toJson(flow));
        if (flow.performExecution()) return true;

        gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");

        switch (flow.getFlowEnum()) {
        }

        return false;
    }

    /**
     * Runs the read callbacks on a new thread, so the reporting thread does not wait for listener
     * code before it releases the lock and starts the next flow. onGlobalRead runs before the
     * flow's own listener, and a null flow listener is skipped. Results reported one after another
     * run on separate threads with no ordering between them.
     */
    private void performReadCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGlobalRead(code, msg);
                gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                if (resultFlowObj.getListener() != null) {
                    resultFlowObj.getListener().onRead(code, msg);
                }
            }
        }).start();
    }

    /**
     * Same as performReadCallbackByThread but for changes: onGlobalChanged runs first, then the
     * flow listener's onChanged.
     */
    private void performChangedCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGlobalChanged(code, msg);
                gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                if (resultFlowObj.getListener() != null) {
                    resultFlowObj.getListener().onChanged(code, msg);
                }
            }
        }).start();
    }

    /**
     * Update step of every read flow built here. It tries the SDK's fair lock at once and, failing
     * that, waits up to 3000 ms. With the lock held it starts the callbacks for the flow that is
     * running. If the lock is not obtained, the wait is interrupted, or no flow is running, no
     * listener hears the result, but runNextFlow is still called.
     */
    private void performReadResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performReadResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock()
                || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // The callbacks go to whichever flow is running when the lock is taken, not to a
                // flow passed in. The result is therefore delivered correctly only while its own
                // flow is still the running one.
                if (mLorvevelSDK.mRunningFlow != null) {
                    final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                    performReadCallbackByThread(resultFlowObj, code, msg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            // Unlocks only when this thread holds the lock, so a tryLock that failed does not end
            // in IllegalMonitorStateException.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }
        // Called after every report, outside the lock. This includes an intermediate failure in a
        // multi-command flow, so each such report advances the queue.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Update step of every write flow built here. Lock handling is the same as in
     * performReadResult, but the change callbacks are started.
     */
    private void performChangedResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performChangedResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock()
                || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                    performChangedCallbackByThread(resultFlowObj, code, msg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Wraps the content in a LorvevelBaseMsg tagged with the flow's message id and passes it to
     * the flow's update step; for flows built here that step is performReadResult or
     * performChangedResult. Returns false, after a log line, when performUpdate reports that the
     * flow has no update step.
     */
    private boolean performResult(final FlowObj flowObj, final LorvevelStatusCode code, final Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowObj.getMsgID());
        msg.setMsgContent(content);
        if (flowObj.performUpdate(code, msg)) return true;

        gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");

        return false;
    }
    private boolean performResult(final FlowObj flowObj, byte status, final Object content) {
        // Only status byte 0 counts as success. Any other byte, 0x01 and 0xFF alike, reports
        // STATUS_FAIL, and the content is sent along in both cases.
        LorvevelStatusCode code = status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL;
        return performResult(flowObj,code,content);
    }

    /*
        These functions help to perform result back to executed flow with content of result.
    */
    final boolean performFailResult (final FlowObj flowObj, final String reason) {
        // The content becomes a String: reason "busy" gives "FAIL: busy", and a null reason gives
        // "FAIL: null". Listeners therefore receive text instead of the flow's usual payload type.
        final String msg = "FAIL: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_FAIL, msg);
    }
    final boolean performCancelResult (final FlowObj flowObj, final String reason) {
        // Used when a flow's capability check fails or its input is rejected. The listener sees
        // STATUS_CANCEL with "CANCEL: " followed by the reason.
        final String msg = "CANCEL: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_CANCEL, msg);
    }
    final boolean performTimeoutResult (final FlowObj flowObj, final String reason) {
        // Reached from onResponseTimeout, with the flow enum as the reason text.
        final String msg = "TIMEOUT: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    /**
     * Get an instance of {@link LorvevelHaMgr} that has a direct interface to send and receive HA
     * configurations.
     *
     * @return An instance of {@link LorvevelHaMgr} that has a direct interface to send and receive HA
     * configurations.
     */
    @Override
    public final LorvevelHaMgr getLorvevelHaMgr() {
        return mLorvevelHaMgr;
    }

    /**
     * Requests retrieval of the HEAR_THROUGH_SWITCH_ON/OFF.
     *
     * @param listener The callback to get the result of retrieval.
     */
    @Override
    public final void getHearThroughSwitchOnOff(LorvevelDeviceListener listener) {
        // Queues a read of the hear-through switch. The result is the first reply byte as an
        // Integer, delivered through performReadResult.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, listener);
        flowObj.setExecution((this::doGetHearThroughSwitchOnOffFlow));
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Unlike the hearing-aid flows, no capability check runs before the command is sent.
     */
    final void doGetHearThroughSwitchOnOffFlow (FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-begin");
        doGetHearThroughSwitchOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-end");
    }

    /**
     * Sends GET_HA_CONFIG with config_type HEAR_THROUGH_SWITCH. The completion reports byte 0 of
     * "data", sign-extended. An empty or absent reply throws inside the try and fails the flow
     * with the exception message.
     */
    private void doGetHearThroughSwitchOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                int onOff = rawData[0];
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests set the HEAR_THROUGH_SWITCH_ON/OFF.
     *
     * @param onOff    The on/off of the hear-through switch.
     * @param listener The callback to get the result of setting.
     */
    @Override
    public final void setHearThroughSwitchOnOff(int onOff, LorvevelDeviceListener listener) {
        // The value is boxed as an Integer and read back with an (int) cast in
        // doSetHearThroughSwitchOnOffFlow.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEAR_THROUGH_SWITCH_ONOFF", onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, parameter, listener);
        flowObj.setExecution((this::doSetHearThroughSwitchOnOffFlow));
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * No capability check; the stored value is sent directly.
     */
    final void doSetHearThroughSwitchOnOffFlow (FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-begin");
        doSetHearThroughSwitchOnOffCmd(flowObj, (int)flowObj.getParameter().get("KEY_HEAR_THROUGH_SWITCH_ONOFF"));
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-end");
    }

    /**
     * Writes one byte, so only the low 8 bits of onOff go out; 256 is sent as 0x00. The completion
     * reports the requested onOff rather than a read-back, with STATUS_FAIL whenever the status
     * byte is nonzero.
     */
    private void doSetHearThroughSwitchOnOffCmd(FlowObj flowObj, int onOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{(byte) onOff});
        stage.onSendCompletion((status, hastage) -> {
            try {
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests retrieval of the HA volume and level setting.
     *
     * @param listener The callback to get the result of retrieval.
     */
    @Override
    public final void getVolumeLevelSetting(LorvevelDeviceListener listener) {
        // Resets the shared accumulator when this method is called, before the flow is queued. The
        // flow's max-count callback replaces it again once the flow runs.
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, listener);
        flowObj.setExecution((this::doGetVolumeLevelSettingFlow));
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Cancels unless the device reports HA or PSAP support. Otherwise five GET_HA_CONFIG commands
     * are handed to the manager in this order, and only the last one, the volume index, reports.
     * That report contains the other four values only if their callbacks ran first: the max-count
     * callback replaces the shared object, and the others fill in parts of it.
     */
    final void doGetVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetLevelModeMaxCountCmd(flowObj);
        doGetLevelSyncSwitchCmd(flowObj);
        doGetLevelIndexCmd(flowObj);
        doGetVolumeSyncSwitchCmd(flowObj);
        doGetVolumeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-end");
    }

    /**
     * Bytes 0 to 2 of the reply build a fresh setting, and byte 1, read signed, becomes
     * mModeMaxCount. The status byte is not checked. A failure here is only logged, because this
     * command never reports; the flow's result still comes from a later command.
     */
    private void doGetLevelModeMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_MODE_MAXCOUNT.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte ambientType = rawData[0];
                byte levelMode = rawData[1];
                byte reserved = rawData[2];
                mModeMaxCount = (int) levelMode;
                mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(ambientType, levelMode, reserved);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Any nonzero byte 0 turns the cached level sync on, and 0 turns it off. Errors are only
     * logged, and nothing is reported.
     */
    private void doGetLevelSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_SYNC_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte onOff = rawData[0];
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(onOff != 0);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Stores the signed left and right level indexes from bytes 0 and 1 in the shared setting,
     * without reporting. A reply shorter than two bytes is only logged.
     */
    private void doGetLevelIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_INDEX.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte leftLevelIndex = rawData[0];
                byte rightLevelIndex = rawData[1];
                mLorvevelHaVolumeLevelSetting.setLevelIndex(leftLevelIndex, rightLevelIndex);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Like doGetLevelSyncSwitchCmd, for the volume sync switch.
     */
    private void doGetVolumeSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_SYNC_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte onOff = rawData[0];
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(onOff != 0);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Last command of the read. It stores the volume indexes, then reports the shared setting
     * object itself, not a copy. Unlike the earlier commands, a short reply here fails the flow.
     */
    private void doGetVolumeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_INDEX.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte leftVolumeIndex = rawData[0];
                byte rightVolumeIndex = rawData[1];
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(leftVolumeIndex, rightVolumeIndex);
                performResult(flowObj, status, mLorvevelHaVolumeLevelSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests set the level sync switch, level index, volume sync switch and volume index.
     *
     * @param   volumeLevelSetting
     *          The instance {@link LorvevelHaVolumeLevelSetting} that contains the level and volume
     *          indexes and sync switches to set.
     *  @param listener The callback to get the result of setting.
     */
    @Override
    public final void setVolumeLevelSetting (LorvevelHaVolumeLevelSetting volumeLevelSetting,
                                             LorvevelDeviceListener listener){
        // The getters' values are stored as returned. doSetVolumeLevelSettingFlow reads them back
        // with (int) and (boolean) casts, so the indexes must box to Integer and the sync switches
        // to Boolean.
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_LEFT_LEVEL_INDEX", volumeLevelSetting.getLeftLevelIndex());
        parameter.put("KEY_HA_RIGHT_LEVEL_INDEX", volumeLevelSetting.getRightLevelIndex());
        parameter.put("KEY_HA_LEFT_VOLUME_INDEX", volumeLevelSetting.getLeftVolumeIndex());
        parameter.put("KEY_HA_RIGHT_VOLUME_INDEX", volumeLevelSetting.getRightVolumeIndex());
        parameter.put("KEY_HA_LEVEL_SYNC_SWITCH", volumeLevelSetting.getLevelSyncSwitchOnOff());
        parameter.put("KEY_HA_VOLUME_SYNC_SWITCH", volumeLevelSetting.getVolumeSyncSwitchOnOff());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, parameter, listener);
        flowObj.setExecution((this::doSetVolumeLevelSettingFlow));
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Cancels without HA or PSAP support, or when an index pair has exactly one -1. Otherwise four
     * SET_HA_CONFIG commands go out: the first three only update the cache, and the volume-index
     * one reports.
     */
    final void doSetVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        boolean levelSyncSwitch = (boolean) flowObj.getParameter().get("KEY_HA_LEVEL_SYNC_SWITCH");
        int leftLevelIndex = (int) flowObj.getParameter().get("KEY_HA_LEFT_LEVEL_INDEX");
        int rightLevelIndex = (int) flowObj.getParameter().get("KEY_HA_RIGHT_LEVEL_INDEX");
        boolean volumeSyncSwitch = (boolean) flowObj.getParameter().get("KEY_HA_VOLUME_SYNC_SWITCH");
        int leftVolumeIndex = (int) flowObj.getParameter().get("KEY_HA_LEFT_VOLUME_INDEX");
        int rightVolumeIndex = (int) flowObj.getParameter().get("KEY_HA_RIGHT_VOLUME_INDEX");
        // Left and right index must be both set or both unset (-1).
        if (leftLevelIndex != -1 && rightLevelIndex == -1 ||
                leftLevelIndex == -1 && rightLevelIndex != -1 ||
                leftVolumeIndex != -1 && rightVolumeIndex == -1 ||
                leftVolumeIndex == -1 && rightVolumeIndex != -1) {
            // Example: left level 3 with right level -1 is cancelled, while 3 and 4, or -1 and -1,
            // pass.
            gLogger.d(TAG, "error = SetVolumeLevelSetting: doSetVolumeLevelSetting: invalid value of index.");
            performCancelResult(flowObj, "doSetVolumeLevelSetting: invalid value of index.");
        } else {
            // A -1/-1 pair is still sent, as two 0xFF bytes, because (byte) -1 is 0xFF. The cache
            // then holds -1 for both.
            doSetLevelSyncSwitchCmd(flowObj, levelSyncSwitch);
            doSetLevelIndexCmd(flowObj, leftLevelIndex, rightLevelIndex);
            doSetVolumeSyncSwitchCmd(flowObj, volumeSyncSwitch);
            doSetVolumeIndexCmd(flowObj, leftVolumeIndex, rightVolumeIndex);
        }
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-end");
    }

    /**
     * The cache is updated whatever the status byte is. A nonzero status is not reported from
     * here; only the final volume-index write reports.
     */
    private void doSetLevelSyncSwitchCmd(FlowObj flowObj, boolean levelSyncSwitch) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_SYNC_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{(byte) (levelSyncSwitch ? 1 : 0)});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(levelSyncSwitch);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Each index is cut to its low 8 bits, so 300 goes out as 44, while the cache keeps the int
     * 300.
     */
    private void doSetLevelIndexCmd(FlowObj flowObj, int leftLevelIndex, int rightLevelIndex) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_INDEX.getValue());
        stage.setRequestArray("data", new byte[]{(byte) leftLevelIndex, (byte) rightLevelIndex});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setLevelIndex(leftLevelIndex, rightLevelIndex);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Like doSetLevelSyncSwitchCmd, for the volume sync switch: 1 for on, 0 for off.
     */
    private void doSetVolumeSyncSwitchCmd(FlowObj flowObj, boolean volumeSyncSwitch) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_SYNC_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{(byte) (volumeSyncSwitch ? 1 : 0)});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(volumeSyncSwitch);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Final write. It updates the cache with the volume indexes, then reports a copy, so the
     * listener's object is separate from the cache.
     */
    private void doSetVolumeIndexCmd(FlowObj flowObj, int leftVolumeIndex, int rightVolumeIndex) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_INDEX.getValue());
        stage.setRequestArray("data", new byte[]{(byte)leftVolumeIndex, (byte)rightVolumeIndex});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(leftVolumeIndex, rightVolumeIndex);
                // The copy is built with -1 for the three constructor values. It carries the
                // indexes and sync switches but none of the values that the max-count reply
                // supplies.
                LorvevelHaVolumeLevelSetting msg = new LorvevelHaVolumeLevelSetting(-1, -1, -1);
                msg.setLevelIndex(mLorvevelHaVolumeLevelSetting.getLeftLevelIndex(), mLorvevelHaVolumeLevelSetting.getRightLevelIndex());
                msg.setVolumeIndex(mLorvevelHaVolumeLevelSetting.getLeftVolumeIndex(), mLorvevelHaVolumeLevelSetting.getRightVolumeIndex());
                msg.setLevelSyncSwitchOnOff(mLorvevelHaVolumeLevelSetting.getLevelSyncSwitchOnOff());
                msg.setVolumeSyncSwitchOnOff(mLorvevelHaVolumeLevelSetting.getVolumeSyncSwitchOnOff());
                performResult(flowObj, status, msg);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Implements HAControl: every public call queues a FlowObj whose execution sends HaStage commands
     * through mLorvevelHaMgr, and results are reported from the commands' send-completion callbacks.
     */


    @Override
    public final void getRunningSpecificModeSetting(LorvevelDeviceListener callback) {
        // Reads the table of the mode that is running now. The result is a LinkedList with one
        // LorvevelHaSpecificModeSetting whose status is 1.
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING, callback);
        obj.setExecution(this::doGetRunningSpecificModeSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends the max-count read, then the mode-index read. The mode-index callback sees
     * HA_RUNNING_SPECIFIC_MODE_SETTING and requests the running mode's table, and that table
     * callback reports.
     */
    final void doGetRunningSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (mhaSupport == false && mpsapSupport == false) {
            this.performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetLevelModeMaxCountCmd(obj);
        doGetModeIndexCmd(obj);

        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-end");
    }

    /**
     * Reads the running mode index, clears the shared list, and uses the flow's message id to
     * choose which tables to fetch. A one-mode read fetches the requested index; 0xFF fetches
     * every mode from 0 to mModeMaxCount - 1. A set flow has the same message id but no
     * "KEY_HA_MODE_INDEX" entry, so its callback only refreshes the running index and the empty
     * list. Errors are only logged.
     */
    private void doGetModeIndexCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_MODE_INDEX.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                // The index is sign-extended, so a reply byte of 0x80 would become -128.
                mRunningModeIndex = (int) responseArray[0];
                mLorvevelHaSpecificModeSettingList = new LinkedList<>();

                if (obj.getMsgID() == LorvevelMessageID.HA_SPECIFIC_MODE_SETTING) {
                    Object index = obj.getParameter().get("KEY_HA_MODE_INDEX");
                    if (index != null) {
                        int modeIndex = (Integer) index;
                        // The mask makes -1 and 255 both mean all modes, because -1 & 0xFF is 255.
                        // An index of 258 becomes 2.
                        int uIntModeIndex = modeIndex & 0xFF;
                        // 0xFF requests the tables of all modes
                        if (uIntModeIndex != 0xFF) {
                            doGetSpecificModeTableCmd(obj, context, uIntModeIndex);
                        } else {
                            // mModeMaxCount comes from the max-count callback sent just before.
                            // With a count of 0, no table is requested, and no table callback
                            // reports for this flow.
                            for (int i = 0; i < mModeMaxCount; i++) {
                                doGetSpecificModeTableCmd(obj, context, i);
                            }
                        }
                    }
                } else if (obj.getMsgID() == LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    // The running index read just above selects the table.
                    doGetSpecificModeTableCmd(obj, context, mRunningModeIndex);
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * Requests one mode's table, with the index sent as a single "mode_index" byte. Byte 0 of the
     * reply holds eight flags and byte 1 the NR level. The decoded table is appended to the shared
     * list, and the whole list is reported unless more tables are still expected.
     */
    private void doGetSpecificModeTableCmd(FlowObj obj, Context context, int modeIndex) {
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_SPECIFIC_MODE_TABLE");
        short config_type = (short) ConfigType.HA_SPECIFIC_MODE_TABLE.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.setRequestArray("mode_index", new byte[]{(byte) modeIndex});
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                byte firstByte = responseArray[0];

                // Example: byte 0 = 0x31 (0011 0001) sets left MFA, NR and beamforming, and clears
                // the other five flags.
                boolean leftMFAOnOff = (firstByte & 0x01) > 0;
                boolean rightMFAOnOff = ((firstByte >> 1) & 0x01) > 0;
                boolean leftLowCutOnOff = ((firstByte >> 2) & 0x01) > 0;
                boolean rightLowCutOnOff = ((firstByte >> 3) & 0x01) > 0;
                boolean nrOnOff = ((firstByte >> 4) & 0x01) > 0;
                boolean beamformingOnOff = ((firstByte >> 5) & 0x01) > 0;
                boolean leftInrOnOff = ((firstByte >> 6) & 0x01) > 0;
                boolean rightInrOnOff = ((firstByte >> 7) & 0x01) > 0;

                // The NR level is read unsigned, from 0 to 255.
                int nrLevel = responseArray[1] & 0xFF;

                LorvevelHaSpecificModeTable lorvevelHaSpecificModeTable = new LorvevelHaSpecificModeTable(modeIndex, leftMFAOnOff, rightMFAOnOff,
                        leftLowCutOnOff, rightLowCutOnOff, nrOnOff, nrLevel, beamformingOnOff,
                        leftInrOnOff, rightInrOnOff);

                // Status is 1 only for the mode that equals mRunningModeIndex at the moment this
                // reply arrives.
                LorvevelHaSpecificModeSetting lorvevelSpecificModeTable = new LorvevelHaSpecificModeSetting(modeIndex, lorvevelHaSpecificModeTable, (modeIndex == mRunningModeIndex) ? 1 : 0);
                mLorvevelHaSpecificModeSettingList.add(lorvevelSpecificModeTable);
                if (obj.getMsgID() == LorvevelMessageID.HA_SPECIFIC_MODE_SETTING) {
                    Object index = obj.getParameter().get("KEY_HA_MODE_INDEX");
                    if (index != null) {
                        int requestedModeIndex = (Integer) index;
                        int uIntRequestedModeIndex = requestedModeIndex & 0xFF;
                        // wait until the tables of all modes have been received
                        if (uIntRequestedModeIndex == 0xFF && mLorvevelHaSpecificModeSettingList.size() != mModeMaxCount) {
                            return;
                        }
                    }
                }
                // Reports the shared list itself. For one mode it holds one entry. For 0xFF with
                // mModeMaxCount 4, the first three callbacks return early and the fourth reports
                // all four tables, in the order their replies arrived.
                performResult(obj, invoke, mLorvevelHaSpecificModeSettingList);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * Reads one mode's table, or all of them when modeIndex is 0xFF or -1. The index is boxed as
     * an Integer and later unboxed with an (Integer) cast.
     */
    @Override
    public final void getSpecificModeSetting(int modeIndex, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_MODE_INDEX", modeIndex);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, callback);
        obj.setExecution(this::doGetSpecificModeSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Same command sequence as the running-mode read. The message id makes the mode-index callback
     * use the requested index instead of the running one.
     */
    final void doGetSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetLevelModeMaxCountCmd(obj);
        doGetModeIndexCmd(obj);

        gLogger.d(TAG, "function = doGetSpecificModeSetting-end");
    }

    /**
     * The whole setting object goes into the map. In the flow, its table and status decide whether
     * only the running mode changes or a table is written too.
     */
    @Override
    public final void setSpecificModeSetting(LorvevelHaSpecificModeSetting requestModeTable, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_SPECIFIC_MODE_TABLE", requestModeTable);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, callback);
        obj.setExecution(this::doSetSpecificModeSettingFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * With no table, only the mode index is written, and that callback reports. With a table, the
     * max count and mode index are read, the mode index is written when status is 1, and the table
     * write reports. In that case the mode-index write stays silent, because its callback reports
     * only table-less requests.
     */
    final void doSetSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        LorvevelHaSpecificModeSetting requestModeTable = (LorvevelHaSpecificModeSetting) obj.getParameter().get("KEY_HA_SPECIFIC_MODE_TABLE");

        if (requestModeTable.getTable() != null) {
            doGetLevelModeMaxCountCmd(obj);
            doGetModeIndexCmd(obj);

            // Status 1 makes this mode the running one before the table is written, so the table
            // write's report carries status 1.
            if (requestModeTable.getStatus() == 1) {
                doSetModeIndexCmd(obj, requestModeTable);
            }
            doSetSpecificModeTableCmd(obj, requestModeTable);
        } else {
            doSetModeIndexCmd(obj, requestModeTable);
        }
        gLogger.d(TAG, "function = doSetSpecificModeSetting-end");
    }

    /**
     * Writes the requested index as one byte and, whatever the status byte, makes it the running
     * index. It reports a one-entry list only for a request without a table.
     */
    private void doSetModeIndexCmd(FlowObj obj, LorvevelHaSpecificModeSetting requestModeTable) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_MODE_INDEX.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.setRequestArray("data", new byte[]{(byte) requestModeTable.getIndex()});
        ha.onSendCompletion((invoke, received) -> {
            try {
                mRunningModeIndex = requestModeTable.getIndex();
                if (requestModeTable.getTable() == null) {
                    LinkedList<LorvevelHaSpecificModeSetting> table = new LinkedList<>();
                    table.add(requestModeTable);
                    performResult(obj, invoke, table);
                }
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * Encodes the table as four bytes: the mode index, the eight flags in the bit order the table
     * read decodes, the NR level, and a trailing zero. Example: index 2 with left MFA and NR on
     * and level 3 gives {0x02, 0x11, 0x03, 0x00}.
     */
    private void doSetSpecificModeTableCmd(FlowObj obj, LorvevelHaSpecificModeSetting specificModeTable) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_SPECIFIC_MODE_TABLE.getValue();
        ha.setRequestUInt16("config_type", config_type);
        int index = specificModeTable.getIndex();
        byte firstByte = (byte) index;
        // one on/off flag per bit, lowest bit first
        byte secondByte = 0;
        secondByte = (byte) (secondByte | (specificModeTable.getTable().getLeftMFAOnOff() ? 1 : 0));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightMFAOnOff() ? 1 : 0) << 1));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getLeftLowCutOnOff() ? 1 : 0) << 2));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightLowCutOnOff() ? 1 : 0) << 3));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getNROnOff() ? 1 : 0) << 4));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getBeamformingOnOff() ? 1 : 0) << 5));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getLeftInrOnOff() ? 1 : 0) << 6));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightInrOnOff() ? 1 : 0) << 7));
        // The NR level is cut to its low 8 bits, so 260 goes out as 4.
        byte thirdByte = (byte) (specificModeTable.getTable().getNRLevel() & 0xFF);
        byte lastByte = 0;
        byte[] data = new byte[]{firstByte, secondByte, thirdByte, lastByte};
        ha.setRequestArray("data", data);
        ha.onSendCompletion((invoke, received) -> {
            try {
                // Reports a new setting that holds the request's table, with its status taken from
                // mRunningModeIndex when this reply arrives.
                LorvevelHaSpecificModeSetting lorvevelSpecificModeTable = new LorvevelHaSpecificModeSetting(index, specificModeTable.getTable(), (index == mRunningModeIndex) ? 1 : 0);
                LinkedList<LorvevelHaSpecificModeSetting> table = new LinkedList<>();
                table.add(lorvevelSpecificModeTable);
                performResult(obj, invoke, table);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * The result is one LorvevelHaAEASetting decoded from the device reply.
     */
    @Override
    public final void getAEASetting(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, callback);
        obj.setExecution(this::doGetAeaSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Cancels without HA or PSAP support; otherwise sends one GET_HA_CONFIG for the AEA
     * configuration.
     */
    final void doGetAeaSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetAeaSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetAeaSettingCmd(obj);
        gLogger.d(TAG, "function = doGetAeaSetting-end");
    }

    /**
     * Decodes byte 0 as AEA on (bit 0), NR on (bit 1) and NR level (bits 2-3), and byte 1,
     * unsigned, as the detection period. Example: {0x0B, 0x1E} gives on, NR on, level 2, period
     * 30.
     */
    private void doGetAeaSettingCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_AEA_CONFIGURATION.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                byte firstByte = responseArray[0];
                boolean aeaOnOff = (firstByte & 0x01) > 0;
                boolean aeaNrOnOff = ((firstByte >> 1) & 0x01) > 0;
                int aeaNrLevel = (firstByte >> 2) & 0x03;
                int aeaDetectionPeriod = responseArray[1] & 0xFF;
                LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
                performResult(obj, invoke, lorvevelHaAEASetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }


    /**
     * Stores the four AEA values separately; the flow reads them back with (boolean) and (int)
     * casts.
     */
    @Override
    public final void setAEASetting(LorvevelHaAEASetting requestAEASetting, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_AEA_ONOFF", requestAEASetting.getAeaOnOff());
        param.put("KEY_HA_AEA_NR_ONOFF", requestAEASetting.getAeaNrOnOff());
        param.put("KEY_HA_AEA_NR_LEVEL", requestAEASetting.getAeaNrLevel());
        param.put("KEY_HA_AEA_DETECTION_PERIOD", requestAEASetting.getAeaDetectionPeriod());
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, param, callback);
        obj.setExecution(this::doSetAeaSettingFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetAeaSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetAeaSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        boolean aeaOnOff = (boolean) obj.getParameter().get("KEY_HA_AEA_ONOFF");
        boolean aeaNrOnOff = (boolean) obj.getParameter().get("KEY_HA_AEA_NR_ONOFF");
        int aeaNrLevel = (int) obj.getParameter().get("KEY_HA_AEA_NR_LEVEL");
        int aeaDetectionPeriod = (int) obj.getParameter().get("KEY_HA_AEA_DETECTION_PERIOD");
        doSetAeaSettingCmd(obj, aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
        gLogger.d(TAG, "function = doSetAeaSetting-end");
    }

    /**
     * Builds {flags, period, 0}. The NR level is shifted without a mask, so only 0 to 3 stay
     * within bits 2-3; level 5 would also set bit 4. The period keeps only its low 8 bits.
     * Example: on, NR on, level 2, period 30 gives {0x0B, 0x1E, 0x00}. The report echoes the
     * request.
     */
    private void doSetAeaSettingCmd(FlowObj obj, boolean aeaOnOff, boolean aeaNrOnOff, int aeaNrLevel, int aeaDetectionPeriod) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_AEA_CONFIGURATION.getValue();
        ha.setRequestUInt16("config_type", config_type);
        byte firstByte = 0;
        firstByte = (byte) (firstByte | (aeaOnOff ? 1 : 0));
        firstByte = (byte) (firstByte | ((aeaNrOnOff ? 1 : 0) << 1));
        firstByte = (byte) (firstByte | (aeaNrLevel << 2));
        byte secondByte = (byte) (aeaDetectionPeriod & 0xFF);
        byte lastByte = 0;
        byte[] data = new byte[]{firstByte, secondByte, lastByte};
        ha.setRequestArray("data", data);
        ha.onSendCompletion((invoke, received) -> {
            try {
                LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
                performResult(obj, invoke, lorvevelHaAEASetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * The result is the first reply byte as an Integer.
     */
    @Override
    public final void getWnrOnOff(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_WNR_ONOFF, LorvevelMessageID.HA_WNR_SWITCH, callback);
        obj.setExecution(this::doGetWnrOnOffFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetWnrOnOffFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetWnrOnOff-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetWnrOnOffCmd(obj);
        gLogger.d(TAG, "function = doGetWnrOnOff-end");
    }

    /**
     * Byte 0 is reported sign-extended, so 0xFF arrives as -1.
     */
    private void doGetWnrOnOffCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_WNR_SWITCH.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                int configResult = responseArray[0];
                performResult(obj, invoke, configResult);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    /**
     * The on/off int is boxed and later read back with an (int) cast.
     */
    @Override
    public final void setWnrOnOff(int requestWNROnOff, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_WNR_ONOFF", requestWNROnOff);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_WNR_ONOFF, LorvevelMessageID.HA_WNR_SWITCH, param, callback);
        obj.setExecution(this::doSetWnrOnOffFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetWnrOnOffFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetWnrOnOff-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        int requestWNROnOff = (int) obj.getParameter().get("KEY_HA_WNR_ONOFF");
        doSetWnrOnOffCmd(obj, requestWNROnOff);
        gLogger.d(TAG, "function = doSetWnrOnOff-end");
    }

    /**
     * Sends the low byte of the value and echoes the requested int in the report, marked failed if
     * the status byte is nonzero.
     */
    private void doSetWnrOnOffCmd(FlowObj obj, int requestWNROnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_WNR_SWITCH.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.setRequestArray("data", new byte[]{(byte) requestWNROnOff});

        ha.onSendCompletion((invoke, received) -> {
            try {
                performResult(obj, invoke, requestWNROnOff);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void getBeamformingSetting(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING, callback);
        obj.setExecution(this::doGetBeamformingSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetBeamformingSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetBeamformingSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetBeamformingSettingCmd(obj);
        gLogger.d(TAG, "function = doGetBeamformingSetting-end");
    }

    /**
     * Bit 0 of byte 0 becomes the beamforming flag, and bit 1 the second flag, the one that
     * setBeamformingSetting writes from getbeamformingModeControlOnOff. For example, 0x02 gives
     * off and on.
     */
    private void doGetBeamformingSettingCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.BEAMFORMING_SETTINGS.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                byte firstByte = responseArray[0];
                boolean beamformingOnOff = (firstByte & 0x01) > 0;
                boolean beamformingLockOnOff = ((firstByte >> 1) & 0x01) > 0;
                LorvevelBeamformingSetting lorvevelBeamformingSetting = new LorvevelBeamformingSetting(beamformingOnOff, beamformingLockOnOff);

                performResult(obj, invoke, lorvevelBeamformingSetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(ha);
    }



    /**
     * Both flags are stored as Booleans for the flow's casts.
     */
    @Override
    public final void setBeamformingSetting(LorvevelBeamformingSetting beamformingSetting, LorvevelDeviceListener lorvevelDeviceListener){
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_BEAMFORMING_ONOFF",beamformingSetting.getBeamformingOnOff());
        param.put("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF",beamformingSetting.getbeamformingModeControlOnOff());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING,
                param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetBeamformingSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetBeamformingSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetBeamformingSetting-begin");
        // The write runs only with HA or PSAP support; the cancel path returns before the end log.
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean onOff = (boolean) flowObj.getParameter().get("KEY_HA_BEAMFORMING_ONOFF");
            boolean onOffModControl = (boolean) flowObj.getParameter().get("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF");
            doSetBeamformingSettingCmd(flowObj, onOff,onOffModControl);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doSetBeamformingSetting-end");
    }

    /**
     * Packs the two flags into bits 0 and 1 of a single byte, so both on gives 0x03, and echoes
     * them in the report.
     */
    private void doSetBeamformingSettingCmd(FlowObj flowObj, boolean beamformingOnOff, boolean modeControlOnOff) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.BEAMFORMING_SETTINGS.getValue());
        byte[] data = new byte[]{0};
        data[0] = (byte) (beamformingOnOff ? 1:0);
        data[0] = (byte) (data[0] | (byte) ((modeControlOnOff ? 1:0)<<1));
        sendStage.setRequestArray("data", data);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                LorvevelBeamformingSetting beamformingSetting = new LorvevelBeamformingSetting(beamformingOnOff,modeControlOnOff);
                performResult(flowObj, status, beamformingSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getAfcSetting( LorvevelDeviceListener lorvevelDeviceListener){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AFC_SETTING, LorvevelMessageID.HA_AFC_SETTING, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetAfcSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetAfcSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetAfcSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            doGetAfcSettingCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetAfcSetting-end");
    }

    /**
     * Bit 0 of byte 0 is the left AFC flag and bit 1 the right. The locals reuse the names of the
     * key fields and shadow them inside the lambda; here they hold decoded flags.
     */
    private void doGetAfcSettingCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type", (short) ConfigType.HA_AFC_CONFIG.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try {
                byte[] bytes = stage.getResponseArray("data");
                boolean KEY_HA_LEFT_AFC_ONOFF = (bytes[0]&(1<<0))>0;
                boolean KEY_HA_RIGHT_AFC_ONOFF = (((int)bytes[0]>>1)&(1<<0))>0;
                LorvevelHaAfcSetting afcSetting = new LorvevelHaAfcSetting(KEY_HA_LEFT_AFC_ONOFF,KEY_HA_RIGHT_AFC_ONOFF);
                performResult(flowObj, status, afcSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    @Override
    public final void setAfcSetting(LorvevelHaAfcSetting hearingAssistanceAfcSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_LEFT_AFC_ONOFF",hearingAssistanceAfcSetting.getLeftAfcOnOff());
        param.put("KEY_HA_RIGHT_AFC_ONOFF",hearingAssistanceAfcSetting.getRightAfcOnOff());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AFC_SETTING,LorvevelMessageID.HA_AFC_SETTING, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetAfcSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetAfcSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetAfcSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean leftonOff = (boolean) flowObj.getParameter().get("KEY_HA_LEFT_AFC_ONOFF");
            boolean rightonOff = (boolean) flowObj.getParameter().get("KEY_HA_RIGHT_AFC_ONOFF");
            doSetAfcSettingCmd(flowObj, leftonOff,rightonOff);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doSetAfcSetting-end");
    }

    /**
     * Left AFC goes in bit 0 and right in bit 1 of one byte, so left only gives 0x01 and both give
     * 0x03.
     */
    private void doSetAfcSettingCmd(FlowObj flowObj, boolean leftonOff,boolean rightonOff) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_AFC_CONFIG.getValue());
        byte[] data = new byte[]{0};
        data[0] = (byte) (leftonOff ? 1:0);
        data[0] = (byte) (data[0] | (byte) ((rightonOff ? 1:0)<<1));
        sendStage.setRequestArray("data", data);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                LorvevelHaAfcSetting afcSetting = new LorvevelHaAfcSetting(leftonOff,rightonOff);
                performResult(flowObj, status, afcSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getInrSetting(LorvevelDeviceListener lorvevelDeviceListener){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INR_SETTING,LorvevelMessageID.HA_INR_SETTING, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetInrSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetInrSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetInrSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            doGetInrSettingCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetInrSetting-end");
    }

    /**
     * Four bytes, two per ear. Byte 0 has on/off in bit 0 and a 4-bit sensitivity in bits 1-4, and
     * byte 1 a 2-bit intensity; bytes 2 and 3 hold the right ear the same way. Example: {0x0B,
     * 0x02, ...} gives left on, sensitivity 5, intensity 2. A reply shorter than four bytes fails
     * the flow.
     */
    private void doGetInrSettingCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type", (short) ConfigType.HA_INR_CONFIG.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try{
                byte[] data = stage.getResponseArray("data");
                boolean left_onOff = (data[0] & (1 << 0)) > 0;
                int left_sen = (data[0] >> 1) & 0x0F;
                int left_intensity = data[1] & 0x03;
                boolean right_onOff = (data[2] & (1 << 0)) > 0;
                int right_sen = (data[2] >> 1) & 0x0F;
                int right_intensity = data[3] & 0x03;
                LorvevelHaInrSetting hearingAssistanceInrSetting = new LorvevelHaInrSetting(
                        left_onOff,
                        left_sen,
                        left_intensity,
                        right_onOff,
                        right_sen,
                        right_intensity);
                performResult(flowObj, status, hearingAssistanceInrSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    /**
     * Stores all six INR values for the flow's casts.
     */
    @Override
    public final void setInrSetting(LorvevelHaInrSetting hearingAssistanceInrSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_LEFT_INR_ONOFF",hearingAssistanceInrSetting.getLeftInrOnOff());
        param.put("KEY_HA_LEFT_INR_SENSITIVITY",hearingAssistanceInrSetting.getLeftInrSensitivity());
        param.put("KEY_HA_LEFT_INR_INTENSITY",hearingAssistanceInrSetting.getLeftInrIntensity());
        param.put("KEY_HA_RIGHT_INR_ONOFF",hearingAssistanceInrSetting.getRightInrOnOff());
        param.put("KEY_HA_RIGHT_INR_SENSITIVITY",hearingAssistanceInrSetting.getRightInrSensitivity());
        param.put("KEY_HA_RIGHT_INR_INTENSITY",hearingAssistanceInrSetting.getRightInrIntensity());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INR_SETTING,LorvevelMessageID.HA_INR_SETTING, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetInrSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetInrSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetInrSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean inrLeftOnOff = (boolean) flowObj.getParameter().get("KEY_HA_LEFT_INR_ONOFF");
            int inrLeftSen = (int) flowObj.getParameter().get("KEY_HA_LEFT_INR_SENSITIVITY");
            int inrLeftIntensity = (int) flowObj.getParameter().get("KEY_HA_LEFT_INR_INTENSITY");
            boolean inrRightOnOff = (boolean) flowObj.getParameter().get("KEY_HA_RIGHT_INR_ONOFF");
            int inrRightSen = (int) flowObj.getParameter().get("KEY_HA_RIGHT_INR_SENSITIVITY");
            int inrRightIntensity = (int) flowObj.getParameter().get("KEY_HA_RIGHT_INR_INTENSITY");
            doSetInrSettingCmd(flowObj, inrLeftOnOff, inrLeftSen, inrLeftIntensity, inrRightOnOff, inrRightSen, inrRightIntensity);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doSetInrSetting-end");
    }

    /**
     * Encodes in the layout that doGetInrSettingCmd decodes. Sensitivity is masked to 4 bits and
     * intensity to 2, so 17 is sent as 1 and 6 as 2, while the report echoes the unmasked inputs.
     * Example: left on, sensitivity 5, intensity 2 gives byte 0 = 0x0B and byte 1 = 0x02.
     */
    private void doSetInrSettingCmd(FlowObj flowObj, boolean inrLeftOnOff, int inrLeftSen, int inrLeftIntensity, boolean inrRightOnOff, int inrRightSen, int inrRightIntensity) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_INR_CONFIG.getValue());
        byte[] data = new byte[]{0,0,0,0};
        // left
        data[0] = (byte) (inrLeftOnOff ? 1:0);
        // & binds tighter than |, so only the shifted sensitivity is masked before it is ORed in.
        data[0] = (byte) (data[0] | (inrLeftSen<<1) & 0x1E);
        data[1] = (byte) (inrLeftIntensity & 0x03);
        // right
        data[2] = (byte) (inrRightOnOff ? 1:0);
        data[2] = (byte) (data[2] | (inrRightSen<<1) & 0x1E);
        data[3] = (byte) (inrRightIntensity & 0x03);
        sendStage.setRequestArray("data", data);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                LorvevelHaInrSetting hearingAssistanceInrSetting = new LorvevelHaInrSetting(
                        inrLeftOnOff,
                        inrLeftSen,
                        inrLeftIntensity,
                        inrRightOnOff,
                        inrRightSen,
                        inrRightIntensity);
                performResult(flowObj, status, hearingAssistanceInrSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    /**
     * Reads the gains and the switches into one LorvevelHaUserEQSetting, reported under
     * HA_EQ_INFO.
     */
    @Override
    public final void getHaUserEQSetting(LorvevelDeviceListener lorvevelDeviceListener){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_USER_EQ_SETTING,LorvevelMessageID.HA_EQ_INFO, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHaUserEQSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHaUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetHaUserEQSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            // Order matters here: the switch callback reads mLorvevelHaUserEQSetting, which only the
            // gain callback sets. Sending the switch read first would leave that field null or
            // holding an older read.
            doGetUserEQGainCmd(flowObj);
            doGetUserEQSwitchCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetHaUserEQSetting-end");
    }

    /**
     * Reads the fine EQ gains and stores them as the shared setting, with both on/off flags false
     * until the switch reply fills them. The reply needs at least 102 bytes (indexes 0 to 101); a
     * shorter one throws and fails the flow. This command reports only on failure.
     */
    private void doGetUserEQGainCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_USEREQ_GAIN.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // layout: left overall, 50 left gains, right overall, 50 right gains
                byte[] data = stage.getResponseArray("data");
                HashMap<Integer, Integer> gainLeftCh = new HashMap<>();
                HashMap<Integer, Integer> gainRightCh = new HashMap<>();
                // Bands are keyed i * 250, so 0 to 12250. For example, i = 3 gives key 750, whose
                // left gain is data[4] and right gain is data[55]. The bytes are signed, so 0xFF
                // becomes -1.
                for (int i = 0; i < 50; ++i) {
                    gainLeftCh.put((Integer) (i * 250), (int) data[i + 1]);
                    gainRightCh.put((Integer) (i * 250), (int) data[i + 1 + 51]);
                }
                // The overall bytes at indexes 0 and 51 are passed as signed bytes.
                LorvevelHaUserEQPayload left = new LorvevelHaUserEQPayload( data[0], gainLeftCh);
                LorvevelHaUserEQPayload right = new LorvevelHaUserEQPayload( data[51], gainRightCh);
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, left, false, right);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    /**
     * Reads the EQ switch byte (bit 0 left, bit 1 right) into the shared setting, then reports
     * according to the flow's message id. HA_EQ_INFO returns the fine setting, HA_COARSE_EQ_INFO a
     * 16-band conversion, and HA_COMPENSATION_INFO the info the flow was queued with; any other id
     * reports nothing. If no gain callback has created the shared setting yet, the null reference
     * throws and fails the flow.
     */
    private void doGetUserEQSwitchCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_USEREQ_SWITCH.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try{
                byte[] data = stage.getResponseArray("data");
                byte left_voiceSwitch = (byte) ((data[0]>>0) & 1);
                byte right_voiceSwitch = (byte) ((data[0]>>1) & 1);
                mLorvevelHaUserEQSetting.setLeftOnOff(left_voiceSwitch != 0);
                mLorvevelHaUserEQSetting.setRightOnOff(right_voiceSwitch != 0);
                if(flowObj.getMsgID() == LorvevelMessageID.HA_EQ_INFO){
                    performResult(flowObj, status, mLorvevelHaUserEQSetting);
                }else if(flowObj.getMsgID() == LorvevelMessageID.HA_COARSE_EQ_INFO){
                    // The manager converts each 50-band map to a coarse map. A null from either
                    // side fails the flow.
                    HashMap<Integer, Integer> convert32bandGainleftCh = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> convert32bandGainrightCh = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if(convert32bandGainleftCh==null || convert32bandGainrightCh==null){
                        gLogger.d( TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        performFailResult(flowObj, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        return;
                    }
                    // The sorted entries fill the arrays in ascending frequency. Fewer than 16
                    // entries leave trailing nulls; more than 16 throw
                    // ArrayIndexOutOfBoundsException, which the catch turns into a failure.
                    LorvevelHaEQBand[] leftBands = new LorvevelHaEQBand[16];
                    LorvevelHaEQBand[] rightBands = new LorvevelHaEQBand[16];
                    TreeMap<Integer, Integer> leftBandMap = new TreeMap<Integer, Integer>();
                    TreeMap<Integer, Integer> rightBandMap = new TreeMap<Integer, Integer>();

                    leftBandMap.putAll(convert32bandGainleftCh);
                    rightBandMap.putAll(convert32bandGainrightCh);
                    int index = 0;
                    for (Map.Entry<Integer,Integer> i : leftBandMap.entrySet()) {
                        leftBands[index] = new LorvevelHaEQBand(i.getKey(),i.getValue());
                        index++;
                    }
                    index = 0;
                    for (Map.Entry<Integer,Integer> i : rightBandMap.entrySet()) {
                        rightBands[index] = new LorvevelHaEQBand(i.getKey(),i.getValue());
                        index++;
                    }

                    LorvevelHaCoarseUserEQPayload left = new LorvevelHaCoarseUserEQPayload( mLorvevelHaUserEQSetting.getLeftBand().getOverall(), leftBands);
                    LorvevelHaCoarseUserEQPayload right = new LorvevelHaCoarseUserEQPayload( mLorvevelHaUserEQSetting.getRightBand().getOverall(), rightBands);
                    LorvevelHaCoarseUserEQSetting setting = new LorvevelHaCoarseUserEQSetting(
                                                                                    mLorvevelHaUserEQSetting.getLeftOnOff(),
                                                                                    left,
                                                                                    mLorvevelHaUserEQSetting.getRightOnOff(),
                                                                                    right);
                    performResult(flowObj, status, new LorvevelHaCoarseUserEQInfo(setting));
                }else if(flowObj.getMsgID() == LorvevelMessageID.HA_COMPENSATION_INFO){
                    // The compensation save echoes the info it was given; nothing read here
                    // changes it.
                    LorvevelHaCompensationInfo info = (LorvevelHaCompensationInfo)flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
                    performResult(flowObj, status, info);
                }
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    /**
     * The bands maps are stored by reference, so any change the caller makes before the flow runs
     * is what gets sent.
     */
    @Override
    public final void setHaUserEQSetting(LorvevelHaUserEQSetting haUserEQSetting, LorvevelDeviceListener lorvevelDeviceListener){
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_USER_EQ_LEFT_ONOFF",haUserEQSetting.getLeftOnOff());
        param.put("KEY_HA_USER_EQ_LEFT_OVERALL",haUserEQSetting.getLeftBand().getOverall());
        param.put("KEY_HA_USER_EQ_LEFT_BANDS",haUserEQSetting.getLeftBand().getBands());
        param.put("KEY_HA_USER_EQ_RIGHT_ONOFF",haUserEQSetting.getRightOnOff());
        param.put("KEY_HA_USER_EQ_RIGHT_OVERALL",haUserEQSetting.getRightBand().getOverall());
        param.put("KEY_HA_USER_EQ_RIGHT_BANDS",haUserEQSetting.getRightBand().getBands());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING,LorvevelMessageID.HA_EQ_INFO, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetHaUserEQSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Hearing-aid (HA/PSAP) control. Each public call queues a FlowObj on the SDK. Its do...Flow
     * method runs when the SDK executes that flow and sends HaStage commands through mLorvevelHaMgr.
     * Results are reported from each stage's send-completion callback.
     */


    /* ----- User EQ Setting Flow -----*/
    final void doSetHaUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHaUserEQSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            int leftOverallParam = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_OVERALL");
            // The cast is unchecked: the stored object must be a HashMap whose keys and values are
            // Integers, or a later unboxing throws.
            HashMap<Integer, Integer> leftBandsParam = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_BANDS");

            int rightOverallParam = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_OVERALL");
            HashMap<Integer, Integer> rightBandsParam = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_BANDS");

            boolean leftOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_ONOFF");
            boolean rightOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_ONOFF");
            // Order matters. The gain command's completion creates mLorvevelHaUserEQSetting, which
            // the switch command's completion then updates and reports.
            doSetUserEQGainCmd(flowObj, leftOverallParam, leftBandsParam, rightOverallParam, rightBandsParam); // set ha userEQ gain
            doSetUserEQSwitchCmd(flowObj, leftOnOffParams, rightOnOffParams); // set ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetHaUserEQSetting-end");
    }

    /**
     * Builds the 102-byte gain payload: left overall at 0, left bands at 1 to 50, right overall at
     * 51 and right bands at 52 to 101. Each band's slot is its frequency key / 250 plus the
     * offset, and bands absent from a map stay 0. On completion the cache becomes a new setting
     * built from these inputs, with both on/off flags false.
     */
    private void doSetUserEQGainCmd(FlowObj flowObj, int leftOverallParam, HashMap<Integer, Integer> leftBandsParam, int rightOverallParam, HashMap<Integer, Integer> rightBandsParam) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_USEREQ_GAIN.getValue());
        byte[] dataArray = new byte[100 + 2];
        dataArray[0] = (byte) leftOverallParam;
        for (Map.Entry<Integer, Integer> entry : leftBandsParam.entrySet()) {
            // Integer division puts keys that fall between steps on the lower slot, so 760 lands
            // with 750 at index 4. A left key of 12500 would land on index 51, which the right
            // overall byte then overwrites.
            dataArray[entry.getKey() / 250 + 1] = entry.getValue().byteValue();
        }
        dataArray[51] = (byte) rightOverallParam;
        for (Map.Entry<Integer, Integer> entry : rightBandsParam.entrySet()) {
            // Right keys use offset 52, so 750 lands at 55. Gains on both sides keep only their
            // low 8 bits, so 200 goes out as -56.
            dataArray[entry.getKey() / 250 + 52] = entry.getValue().byteValue();
        }
        stage.setRequestArray("data", dataArray);
        stage.onSendCompletion((status, completedStage) -> {
            try {
                LorvevelHaUserEQPayload leftHaUserEQPayload = new LorvevelHaUserEQPayload(leftOverallParam, leftBandsParam);
                LorvevelHaUserEQPayload rightHaUserEQPayload = new LorvevelHaUserEQPayload(rightOverallParam, rightBandsParam);
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, leftHaUserEQPayload, false, rightHaUserEQPayload);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Writes the two switches as bits 0 and 1 of one byte, sets them in the cached setting, and
     * reports by message id as doGetUserEQSwitchCmd does. It depends on the gain command's
     * completion having created the cache first.
     */
    private void doSetUserEQSwitchCmd(FlowObj flowObj, boolean leftOnOffParams, boolean rightOnOffParams) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_USEREQ_SWITCH.getValue());
        byte[] dataArray = new byte[1];
        dataArray[0] = 0;
        dataArray[0] |= (leftOnOffParams ? 1 : 0);
        dataArray[0] |= ((rightOnOffParams ? 1 : 0) << 1);
        stage.setRequestArray("data", dataArray);
        stage.onSendCompletion((status, completedStage) -> {
            try {
                mLorvevelHaUserEQSetting.setLeftOnOff(leftOnOffParams);
                mLorvevelHaUserEQSetting.setRightOnOff(rightOnOffParams);
                if (flowObj.getMsgID() == LorvevelMessageID.HA_EQ_INFO) {
                    performResult(flowObj, status, mLorvevelHaUserEQSetting);
                } else if (flowObj.getMsgID() == LorvevelMessageID.HA_COARSE_EQ_INFO) {
                    // Same 50-to-16 conversion and sorting as the read path; a null from the
                    // manager fails the flow.
                    HashMap<Integer, Integer> leftBand50to16 = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> rightBand50to16 = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if (leftBand50to16 != null && rightBand50to16 != null) {
                        LorvevelHaEQBand[] leftCoarseGainBands = new LorvevelHaEQBand[16];
                        LorvevelHaEQBand[] rightCoarseGainBands = new LorvevelHaEQBand[16];

                        TreeMap<Integer, Integer> sortedTreeMap_left = new TreeMap<>();
                        sortedTreeMap_left.putAll(leftBand50to16);
                        TreeMap<Integer, Integer> sortedTreeMap_right = new TreeMap<>();
                        sortedTreeMap_right.putAll(rightBand50to16);

                        int i = 0;
                        for (Map.Entry<Integer, Integer> map : sortedTreeMap_left.entrySet()) {
                            leftCoarseGainBands[i] = new LorvevelHaEQBand(map.getKey(), map.getValue());
                            i++;
                        }

                        i = 0;
                        for (Map.Entry<Integer, Integer> entry : sortedTreeMap_right.entrySet()) {
                            rightCoarseGainBands[i] = new LorvevelHaEQBand(entry.getKey(), entry.getValue());
                            i++;
                        }

                        LorvevelHaCoarseUserEQPayload leftCoarseUserEQPayload = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getLeftBand().getOverall(), leftCoarseGainBands);
                        LorvevelHaCoarseUserEQPayload rightCoarseUserEQPayload = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getRightBand().getOverall(), rightCoarseGainBands);
                        LorvevelHaCoarseUserEQSetting coarseUserEQSetting = new LorvevelHaCoarseUserEQSetting(mLorvevelHaUserEQSetting.getLeftOnOff(), leftCoarseUserEQPayload, mLorvevelHaUserEQSetting.getRightOnOff(), rightCoarseUserEQPayload);

                        performResult(flowObj, status, new LorvevelHaCoarseUserEQInfo(coarseUserEQSetting));
                    } else {
                        gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        performFailResult(flowObj, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                    }
                } else if (flowObj.getMsgID() == LorvevelMessageID.HA_COMPENSATION_INFO) {
                    // The compensation save reports the info it was queued with, not the values
                    // just written.
                    performResult(flowObj, status, (LorvevelHaCompensationInfo) flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO"));
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Same gain and switch reads as getHaUserEQSetting. The HA_COARSE_EQ_INFO id makes the switch
     * callback convert the result to 16 bands.
     */
    @Override
    final public void getHaCoarseUserEQInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING,
                LorvevelMessageID.HA_COARSE_EQ_INFO,
                listener);
        flowObj.setExecution(this::doGetHaCoarseUserEQSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHaCoarseUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetUserEQGainCmd(flowObj); // get ha userEQ gain
            doGetUserEQSwitchCmd(flowObj); // get ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-end");
    }

    /**
     * Converts the coarse bands to 50 bands on the caller's thread, before anything is queued.
     * Exactly 16 bands per ear are read, so shorter arrays throw here. Each frequency and gain is
     * cast to int before conversion.
     */
    @Override
    final public void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo lorvevelHaCoarseUserEQInfo, LorvevelDeviceListener listener) {
        LorvevelHaEQBand[] lorvevelLeftCoarseGainBands = lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftBand().getBands();
        LorvevelHaEQBand[] lorvevelRightCoarseGainBands = lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightBand().getBands();
        HashMap<Integer, Integer> leftCoarseGainBands = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> rightCoarseGainBands = new HashMap<Integer, Integer>();
        // Duplicate frequencies collapse in the map, and the later band's gain is kept.
        for (int i = 0; i < 16; i++) {
            leftCoarseGainBands.put((int) lorvevelLeftCoarseGainBands[i].getFreq(), (int) lorvevelLeftCoarseGainBands[i].getGain());
            rightCoarseGainBands.put((int) lorvevelRightCoarseGainBands[i].getFreq(), (int) lorvevelRightCoarseGainBands[i].getGain());
        }
        HashMap<Integer, Integer> leftBand50 = mLorvevelHaMgr.convertGain16to50(leftCoarseGainBands);
        HashMap<Integer, Integer> rightBand50 = mLorvevelHaMgr.convertGain16to50(rightCoarseGainBands);

        if (leftBand50 != null && rightBand50 != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("KEY_HA_USER_EQ_LEFT_ONOFF", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftOnOff());
            data.put("KEY_HA_USER_EQ_LEFT_OVERALL", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftBand().getOverall());
            data.put("KEY_HA_USER_EQ_LEFT_BANDS", leftBand50);
            data.put("KEY_HA_USER_EQ_RIGHT_ONOFF", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightOnOff());
            data.put("KEY_HA_USER_EQ_RIGHT_OVERALL", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightBand().getOverall());
            data.put("KEY_HA_USER_EQ_RIGHT_BANDS", rightBand50);
            FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_COARSE_USER_EQ_SETTING, LorvevelMessageID.HA_COARSE_EQ_INFO, data, listener);
            flowObj.setExecution(this::doSetHaCoarseUserEQSettingFlow);
            flowObj.setUpdate(this::performChangedResult);
            mLorvevelSDK.addFlow(flowObj);
        } else {
            gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            // No flow is queued here, so the cancel goes straight to this call's listener.
            if (listener != null) {
                // The listener is called directly on the caller's thread; onGlobalChanged and the
                // flow queue are not involved.
                LorvevelBaseMsg cancelMsg = new LorvevelBaseMsg();
                cancelMsg.setMessageId(LorvevelMessageID.HA_COARSE_EQ_INFO);
                cancelMsg.setMsgContent("CANCEL: coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
                listener.onChanged(LorvevelStatusCode.STATUS_CANCEL, cancelMsg);
            }
        }
    }

    /**
     * Writes the already converted 50-band gains with the same two commands as the fine write. The
     * HA_COARSE_EQ_INFO id makes the switch callback report the coarse form.
     */
    final void doSetHaCoarseUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            int leftOverall = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_OVERALL");
            HashMap<Integer, Integer> leftBand50 = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_BANDS");

            int rightOverall = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_OVERALL");
            HashMap<Integer, Integer> rightBand50 = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_BANDS");

            boolean leftOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_ONOFF");
            boolean rightOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_ONOFF");

            doSetUserEQGainCmd(flowObj, leftOverall, leftBand50, rightOverall, rightBand50); // set ha userEQ gain
            doSetUserEQSwitchCmd(flowObj, leftOnOffParams, rightOnOffParams); // set ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-end");
    }

    /**
     * Reads the left and right speaker reference tables as one LorvevelSpeakerRefTable.
     */
    @Override
    final public void getSpeakerRefTable(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPEAKER_REF_TABLE,
                LorvevelMessageID.HA_SPEAKER_REF_TABLE,
                listener);
        flowObj.setExecution(this::doGetSpeakerRefTableFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetSpeakerRefTableFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSpeakerRefTable-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetSpeakerRefTableCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetSpeakerRefTable-end");
    }

    /**
     * The reply holds 10 left values, then 10 right values, each read unsigned and keyed by the
     * fixed frequency list. For example, 0xF0 at index 12 becomes right 250 -> 240. A reply
     * shorter than 20 bytes throws and fails the flow.
     */
    private void doGetSpeakerRefTableCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_SPEAKER_REFERENCE.getValue());
        stage.onSendCompletion((status, completedStage) -> {
            try {
                byte[] lorvevelSpeakerRefArray = completedStage.getResponseArray("data");
                HashMap<Integer, Integer> lorvevelLeftSpeakerRefMap = new HashMap<Integer, Integer>();
                HashMap<Integer, Integer> lorvevelRightSpeakerRefMap = new HashMap<Integer, Integer>();
                int[] freq = new int[]{64, 125, 250, 500, 1000, 2000, 4000, 6000, 8000, 12000};
                for (int k = 0; k < 10; k++) {
                    lorvevelLeftSpeakerRefMap.put(freq[k], ((int) lorvevelSpeakerRefArray[k]) & 0xFF);
                    lorvevelRightSpeakerRefMap.put(freq[k], ((int) lorvevelSpeakerRefArray[k + 10]) & 0xFF);
                }
                LorvevelHaTestSpeakerRef lorvevelLeftSpeakerRef = new LorvevelHaTestSpeakerRef(lorvevelLeftSpeakerRefMap);
                LorvevelHaTestSpeakerRef lorvevelRightSpeakerRef = new LorvevelHaTestSpeakerRef(lorvevelRightSpeakerRefMap);
                LorvevelSpeakerRefTable speakerRefTable = new LorvevelSpeakerRefTable(lorvevelLeftSpeakerRef, lorvevelRightSpeakerRef);
                performResult(flowObj, status, speakerRefTable);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Reads both pure-tone channels as one LorvevelHaPuretoneSetting.
     */
    @Override
    final public void getPuretoneGenerator(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE,
                listener);
        flowObj.setExecution(this::doGetPuretoneGeneratorFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetPuretoneGeneratorFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetPuretoneGenerator-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetPuretoneGeneratorCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetPuretoneGenerator-end");
    }

    /**
     * Reply layout: flags in byte 0 (left bit 0, right bit 1), left frequency in bytes 1-2, left
     * dBFS in byte 3, right frequency in bytes 4-5, right dBFS in byte 6. The set side writes each
     * frequency low byte first, so 1000 goes out as 0xE8 then 0x03; here Converter.bytesToU16
     * receives index 2 before index 1. The dBFS bytes are signed, so 0xEC reads as -20.
     */
    private void doGetPuretoneGeneratorCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_PURETONE_GENERATOR.getValue());
        stage.onSendCompletion((status, completedStage) -> {
            try {
                byte[] lorvevelPuretoneArray = completedStage.getResponseArray("data");
                byte puretoneEnable = lorvevelPuretoneArray[0];
                boolean leftOnOff = (puretoneEnable & 0b00000001) > 0 ? true : false;
                boolean rightOnOff = (puretoneEnable & 0b00000010) > 0 ? true : false;
                int leftFreq = Converter.bytesToU16(lorvevelPuretoneArray[2], lorvevelPuretoneArray[1]);
                int leftDbfs = lorvevelPuretoneArray[3];
                int rightFreq = Converter.bytesToU16(lorvevelPuretoneArray[5], lorvevelPuretoneArray[4]);
                int rightDbfs = lorvevelPuretoneArray[6];
                LorvevelHaPuretoneSetting puretoneSetting = new LorvevelHaPuretoneSetting(leftOnOff, leftFreq, leftDbfs, rightOnOff, rightFreq, rightDbfs);
                performResult(flowObj, status, puretoneSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Six values are stored separately and read back with (boolean) and (int) casts.
     */
    @Override
    final public void setPuretoneGenerator(LorvevelHaPuretoneSetting lorvevelHaPuretoneSetting, LorvevelDeviceListener listener) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("KEY_HA_PURETONE_LEFT_ONOFF", lorvevelHaPuretoneSetting.getLeftOnOff());
        data.put("KEY_HA_PURETONE_LEFT_FREQ", lorvevelHaPuretoneSetting.getLeftFreq());
        data.put("KEY_HA_PURETONE_LEFT_DBFS", lorvevelHaPuretoneSetting.getLeftdbFS());
        data.put("KEY_HA_PURETONE_RIGHT_ONOFF", lorvevelHaPuretoneSetting.getRightOnOff());
        data.put("KEY_HA_PURETONE_RIGHT_FREQ", lorvevelHaPuretoneSetting.getRightFreq());
        data.put("KEY_HA_PURETONE_RIGHT_DBFS", lorvevelHaPuretoneSetting.getRightdBFS());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE,
                data,
                listener);
        flowObj.setExecution(this::doSetPuretoneGeneratorFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetPuretoneGeneratorFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPuretoneGenerator-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            boolean leftOnOff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_ONOFF");
            int leftFreq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_FREQ");
            int leftdbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_DBFS");
            boolean rightOnOff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_ONOFF");
            int rightFreq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_FREQ");
            int rightdBFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_DBFS");

            doSetPuretoneGeneratorCmd(flowObj, leftOnOff, leftFreq, leftdbFS, rightOnOff, rightFreq, rightdBFS);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetPuretoneGenerator-end");
    }

    /**
     * Writes the seven-byte layout that doGetPuretoneGeneratorCmd reads. Example: left on at 1000
     * and -20 dBFS gives a first four bytes of {0x01, 0xE8, 0x03, 0xEC}. Frequencies keep 16 bits
     * and dBFS 8 bits, so 70000 would go out as 4464.
     */
    private void doSetPuretoneGeneratorCmd(FlowObj flowObj, boolean leftOnOff, int leftFreq, int leftDbfs, boolean rightOnOff, int rightFreq, int rightDbfs) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_PURETONE_GENERATOR.getValue());
        byte[] dataArray = new byte[7];
        dataArray[0] = 0;
        dataArray[0] |= (leftOnOff ? 1 : 0);
        dataArray[0] |= ((rightOnOff ? 1 : 0) << 1);

        dataArray[1] = (byte) (leftFreq & 0xFF);
        dataArray[2] = (byte) ((leftFreq >> 8) & 0xFF);

        dataArray[3] = (byte) (leftDbfs & 0xFF);

        dataArray[4] = (byte) (rightFreq & 0xFF);
        dataArray[5] = (byte) ((rightFreq >> 8) & 0xFF);

        dataArray[6] = (byte) (rightDbfs & 0xFF);

        stage.setRequestArray("data", dataArray);
        stage.onSendCompletion((status, completedStage) -> {
            try {
                LorvevelHaPuretoneSetting lorvevelHaPuretoneSetting = new LorvevelHaPuretoneSetting(leftOnOff, leftFreq, leftDbfs, rightOnOff, rightFreq, rightDbfs);
                performResult(flowObj, status, lorvevelHaPuretoneSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Reads the A2DP, SCO and VP mix-mode parameters as one LorvevelHaMixModeSetting.
     */
    @Override
    final public void getMixModeSetting(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING,
                listener);
        flowObj.setExecution(this::doGetMixModeSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMixModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMixModeSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetMixModeSettingCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetMixModeSetting-end");
    }

    /**
     * Hearing-aid and PSAP control. Each public call packs its arguments into a map and queues a
     * FlowObj on mLorvevelSDK. The flow's execution method checks device capability, then sends a
     * HaStage through mLorvevelHaMgr. The stage's completion callback reports through performResult, or
     * through performFailResult if it throws.
     */


    private void doGetMixModeSettingCmd(FlowObj flow){
        // Decodes the nine-byte mix-mode reply into three parameter sets. Example: A2DP flags 0x09
        // mean on with left DRC, while SCO flags 0x09 mean on with left MFA, because the two
        // layouts place the flags differently. Gains are signed bytes. A reply shorter than nine
        // bytes fails the flow.
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MIXMODE_TOTALSETTING.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                byte[] mode = rsp.getResponseArray("data");

                // Index 0 is A2DP, 1 is SCO and 2 is VP, matching the argument order of
                // LorvevelHaMixModeSetting and the encoder in doSetMixModeSettingCmd.
                LorvevelHaMixModeParameter modeParameters[] = new LorvevelHaMixModeParameter[3];

                // 3 bytes per mode (A2DP, SCO, VP): flags, left gain, right gain.
                // A2DP keeps its DRC/MFA flags at bits 3-6, the others at bits 1-4.
                for (int i = 0; i < 3; i ++) {
                    if(i == 0) {
                        boolean OnOff = ((mode[i * 3] & 0x01) > 0) ? true : false;
                        boolean LeftDrcOnOff = ((mode[i * 3] >> 3 & 0x01) > 0)? true : false;
                        boolean RightDrcOnOff = ((mode[i * 3] >> 4 & 0x01) > 0) ? true : false;
                        boolean LeftMfaOnOff = ((mode[i * 3] >> 5 & 0x01)> 0) ? true : false;
                        boolean RightMfaOnOff = ((mode[i * 3] >> 6 & 0x01) > 0) ? true : false;
                        byte leftGain = mode[i * 3 + 1];
                        byte rightGain = mode[i * 3 + 2];
                        // Constructor order is on/off, left DRC, left MFA, left gain, right DRC,
                        // right MFA, right gain, which is not the bit order.
                        modeParameters[i] = new LorvevelHaMixModeParameter(OnOff,LeftDrcOnOff,LeftMfaOnOff,leftGain,RightDrcOnOff,RightMfaOnOff,rightGain);
                    }
                    else {
                        boolean OnOff = ((mode[i * 3] & 0x01) > 0) ? true : false;
                        boolean LeftDrcOnOff = ((mode[i * 3] >> 1 & 0x01) > 0)? true : false;
                        boolean RightDrcOnOff = ((mode[i * 3] >> 2 & 0x01) > 0) ? true : false;
                        boolean LeftMfaOnOff = ((mode[i * 3] >> 3 & 0x01)> 0) ? true : false;
                        boolean RightMfaOnOff = ((mode[i * 3] >> 4 & 0x01) > 0) ? true : false;
                        byte leftGain = mode[i * 3 + 1];
                        byte rightGain = mode[i * 3 + 2];
                        modeParameters[i] = new LorvevelHaMixModeParameter(OnOff,LeftDrcOnOff,LeftMfaOnOff,leftGain,RightDrcOnOff,RightMfaOnOff,rightGain);
                    }

                }

                LorvevelHaMixModeSetting data = new LorvevelHaMixModeSetting(modeParameters[0],modeParameters[1],modeParameters[2]);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * All 21 values go into the map separately; the flow rebuilds the three parameter sets from
     * them.
     */
    @Override
    public final void setMixModeSetting(LorvevelHaMixModeSetting mixModeSetting, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();

        parameter.put("KEY_HA_MIXMODE_A2DP_ONOFF", mixModeSetting.getA2dpParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF", mixModeSetting.getA2dpParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF", mixModeSetting.getA2dpParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF", mixModeSetting.getA2dpParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF", mixModeSetting.getA2dpParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_GAIN", mixModeSetting.getA2dpParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN", mixModeSetting.getA2dpParam().getRightGain());

        parameter.put("KEY_HA_MIXMODE_SCO_ONOFF", mixModeSetting.getScoParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF", mixModeSetting.getScoParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF", mixModeSetting.getScoParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF", mixModeSetting.getScoParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF", mixModeSetting.getScoParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_GAIN", mixModeSetting.getScoParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_GAIN", mixModeSetting.getScoParam().getRightGain());

        parameter.put("KEY_HA_MIXMODE_VP_ONOFF", mixModeSetting.getVpParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF", mixModeSetting.getVpParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF", mixModeSetting.getVpParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF", mixModeSetting.getVpParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF", mixModeSetting.getVpParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_GAIN", mixModeSetting.getVpParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_GAIN", mixModeSetting.getVpParam().getRightGain());

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING,
                parameter,
                listener);
        flow.setExecution(this::doSetMixModeSettingFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Cancels without HA or PSAP support; otherwise rebuilds the A2DP, SCO and VP parameters in
     * that order and sends them in one write.
     */
    final void doSetMixModeSettingFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetMixModeSetting-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        boolean setA2dpOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_ONOFF");
        boolean setA2dpLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF");
        boolean setA2dpRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF");
        boolean setA2dpLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF");
        boolean setA2dpRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF");
        int setA2dpLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_GAIN");
        int setA2dpRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN");

        boolean setScoOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_ONOFF");
        boolean setScoLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF");
        boolean setScoRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF");
        boolean setScoLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF");
        boolean setScoRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF");
        int setScoLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_GAIN");
        int setScoRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_GAIN");

        boolean setVpOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_ONOFF");
        boolean setVpLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF");
        boolean setVpRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF");
        boolean setVpLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF");
        boolean setVpRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF");
        int setVpLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_GAIN");
        int setVpRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_GAIN");

        LorvevelHaMixModeParameter[] param = new LorvevelHaMixModeParameter[3];
        param[0] = new LorvevelHaMixModeParameter(setA2dpOnOff,setA2dpLeftDrcOnOff,setA2dpLeftMfaOnOff, setA2dpLeftGain, setA2dpRightDrcOnOff,setA2dpRightMfaOnOff, setA2dpRightGain);
        param[1] = new LorvevelHaMixModeParameter(setScoOnOff,setScoLeftDrcOnOff,setScoLeftMfaOnOff, setScoLeftGain, setScoRightDrcOnOff,setScoRightMfaOnOff, setScoRightGain);
        param[2] = new LorvevelHaMixModeParameter(setVpOnOff,setVpLeftDrcOnOff,setVpLeftMfaOnOff, setVpLeftGain, setVpRightDrcOnOff,setVpRightMfaOnOff, setVpRightGain);

        doSetMixModeSettingCmd(flow, param[0], param[1], param[2]);

        gLogger.d(TAG, "function = doSetMixModeSetting-end");
    }

    /**
     * Encodes each mode as flags plus two gains, in the layout the read decodes. Gains are cut to
     * 8 bits, so -3 goes out as 0xFD. The report reuses the parameter objects that were sent.
     */
    private void doSetMixModeSettingCmd(FlowObj flow, LorvevelHaMixModeParameter a2dp, LorvevelHaMixModeParameter sco, LorvevelHaMixModeParameter vp){

        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MIXMODE_TOTALSETTING.getValue());

        LorvevelHaMixModeParameter modeParameters[] = new LorvevelHaMixModeParameter[3];
        modeParameters[0] = a2dp;
        modeParameters[1] = sco;
        modeParameters[2] = vp;
        byte data[] = new byte[9];
        for (int i = 0; i < 3; i ++) {
            if(i == 0) {
                data[i * 3] = 0;
                data[i * 3] |=  (modeParameters[i].getOnOff()) ? 0x01 : 0;
                data[i * 3] |=  (modeParameters[i].getLeftDrcOnOff()) ? 0x01 << 3 : 0;
                data[i * 3] |=  (modeParameters[i].getRightDrcOnOff()) ? 0x01 << 4 : 0;
                data[i * 3] |=  (modeParameters[i].getLeftMfaOnOff()) ? 0x01 << 5 : 0;
                data[i * 3] |=  (modeParameters[i].getRightMfaOnOff()) ? 0x01 << 6 : 0;
                data[i * 3 + 1] = (byte)(modeParameters[i].getLeftGain() & 0xFF);
                data[i * 3 + 2] = (byte)(modeParameters[i].getRightGain() & 0xFF);
            }
            else {
                data[i * 3] = 0;
                data[i * 3] |=  (modeParameters[i].getOnOff()) ? 0x01 : 0;
                data[i * 3] |=  (modeParameters[i].getLeftDrcOnOff()) ? 0x01 << 1 : 0;
                data[i * 3] |=  (modeParameters[i].getRightDrcOnOff()) ? 0x01 << 2 : 0;
                data[i * 3] |=  (modeParameters[i].getLeftMfaOnOff()) ? 0x01 << 3 : 0;
                data[i * 3] |=  (modeParameters[i].getRightMfaOnOff()) ? 0x01 << 4 : 0;
                data[i * 3 + 1] = (byte)(modeParameters[i].getLeftGain() & 0xFF);
                data[i * 3 + 2] = (byte)(modeParameters[i].getRightGain() & 0xFF);
            }
        }
        stage.setRequestArray("data",data);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                LorvevelHaMixModeSetting setting = new LorvevelHaMixModeSetting(modeParameters[0],modeParameters[1],modeParameters[2]);

                performResult(flow, sc, setting);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void getHearingTuningModeStatus(LorvevelDeviceListener listener){

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                listener);
        flow.setExecution(this::doGetTuningModeStatusFlow);
        flow.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doGetTuningModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doGetTuningModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        doGetTuningModeStatusCmd(flow);

        gLogger.d(TAG, "function = doGetTuningModeStatus-end");
    }

    /**
     * Bit 0 of byte 0 becomes the left status and bit 1 the right, each as 0 or 1.
     */
    private void doGetTuningModeStatusCmd(FlowObj flow){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTUNINGMODE_SWITCH.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                byte[] status = rsp.getResponseArray("data");
                int leftStatus = ((status[0] & 0x01) > 0) ? 1 : 0;
                int rightStatus = ((status[0] & 0x02) > 0) ? 1 : 0;

                LorvevelHaStatus data = new LorvevelHaStatus(leftStatus, rightStatus);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * The LorvevelHaStatus object itself is stored; the flow reads its left and right values.
     */
    @Override
    public final void setHearingTuningModeStatus(LorvevelHaStatus mode, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_TUNINGMODE_STATUS", mode);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                parameter,
                listener);
        flow.setExecution(this::doSetTuningModeStatusFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doSetTuningModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetTuningModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        LorvevelHaStatus obj = (LorvevelHaStatus)flow.getParameter().get("KEY_HA_TUNINGMODE_STATUS");

        doSetTuningModeStatusCmd(flow, obj.getLeftStatus(), obj.getRightStatus());

        gLogger.d(TAG, "function = doSetTuningModeStatus-end");
    }

    /**
     * Any nonzero value sets its bit, so left 2 and right 0 send 0x01, while the report echoes (2,
     * 0) as given.
     */
    private void doSetTuningModeStatusCmd(FlowObj flow, int left, int right){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTUNINGMODE_SWITCH.getValue());

        byte status[] = new byte[1];
        status[0] = 0;
        status[0] |=  (left == 0)? 0 : 1;
        status[0] |=  (right == 0)? 0 : 1 << 1;

        stage.setRequestArray("data", status);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                LorvevelHaStatus data = new LorvevelHaStatus(left, right);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void getTestModeStatus(LorvevelDeviceListener listener){
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                listener);
        flow.setExecution(this::doGetTestModeStatusFlow);
        flow.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doGetTestModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doGetTestModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        doGetTestModeStatusCmd(flow);

        gLogger.d(TAG, "function = doGetTestModeStatus-end");
    }

    /**
     * Reports byte 0 of the reply as an Integer, sign-extended.
     */
    private void doGetTestModeStatusCmd(FlowObj flow){

        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MPTESTMODE_SWITCH.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                byte[] status = rsp.getResponseArray("data");

                performResult(flow, sc, Integer.valueOf(status[0]));
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void setTestModeStatus(int status, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_TESTMODE_STATUS", status);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                parameter,
                listener);
        flow.setExecution(this::doSetTestModeStatusFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doSetTestModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetTestModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        int status = (int)flow.getParameter().get("KEY_HA_TESTMODE_STATUS");

        doSetTestModeStatusCmd(flow, status);

        gLogger.d(TAG, "function = doSetTestModeStatus-end");
    }

    /**
     * The status goes out as its low byte and is echoed as an Integer.
     */
    private void doSetTestModeStatusCmd(FlowObj flow, int status){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MPTESTMODE_SWITCH.getValue());

        byte testmodeStatus[] = new byte[1];
        testmodeStatus[0] = (byte) status;

        stage.setRequestArray("data", testmodeStatus);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                performResult(flow, sc, Integer.valueOf(status));
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * The result echoes restoreType under HA_RESTORE_SETTING.
     */
    @Override
    public final void restoreHearingAidSetting(int restoreType, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_RESTORE_TYPE", restoreType);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESTORE_HA_SETTING,
                LorvevelMessageID.HA_RESTORE_SETTING,
                parameter,
                listener);
        flow.setExecution(this::doRestoreHaSettingFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doRestoreHaSettingFlow(FlowObj flow){
        gLogger.d(TAG, "function = doRestoreHaSetting-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        int status = (int)flow.getParameter().get("KEY_HA_RESTORE_TYPE");

        doRestoreSettingCmd(flow, status);

        gLogger.d(TAG, "function = doRestoreHaSetting-end");
    }

    /**
     * Each public call queues a FlowObj on LorvevelSDK. Its execution method later checks device support
     * and sends one GET_HA_CONFIG or SET_HA_CONFIG stage selected by config_type. Get flows report
     * through performReadResult and set flows through performChangedResult.
     */


    private void doRestoreSettingCmd(FlowObj flowObj, int payload) {
        // Sends the restore type as one byte and reports the int given, marked failed if the
        // status byte is nonzero.
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_RESTORE_SETTING.getValue());
        cmd.setRequestArray("data", new byte[]{(byte) payload});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }


    @Override
    public final void setMuteStatus(LorvevelHaStatus lorvevelHaStatus, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_LEFT_MUTE_STATUS", lorvevelHaStatus.getLeftStatus());
        params.put("KEY_HA_RIGHT_MUTE_STATUS", lorvevelHaStatus.getRightStatus());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MUTE_STATUS, LorvevelMessageID.HA_MUTE_STATUS, params, lorvevelDeviceListener);
        // Execution is deferred until LorvevelSDK runs this queued flow. Later updates for
        // HA_MUTE_STATUS go through performChangedResult.
        flowObj.setExecution(this::doSetMuteStatusFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Cancels without HA or PSAP support; otherwise sends both mute values in one write.
     */
    final void doSetMuteStatusFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doRestoreHaSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetMuteStatusCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_LEFT_MUTE_STATUS"),
                (int) flowObj.getParameter().get("KEY_HA_RIGHT_MUTE_STATUS"));

        gLogger.d(TAG, "function = doRestoreHaSetting-end");
    }

    /**
     * Two bytes, left then right, each cut to its low 8 bits. The report is a LorvevelHaStatus
     * built from the ints given.
     */
    private void doSetMuteStatusCmd(FlowObj flowObj, int leftStatus, int rightStatus) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_MUTE.getValue());
        cmd.setRequestArray("data", new byte[]{(byte) leftStatus, (byte) rightStatus});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                LorvevelHaStatus payload = new LorvevelHaStatus(leftStatus, rightStatus);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getHowlingDetectionSetting(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HOWLING_DETECTION_SETTING, LorvevelMessageID.HA_HOWLING_DETECTION_STATUS, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHowlingDetectionSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHowlingDetectionSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHowlingDetectionSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetHowlingDetectionSettingCmd(flowObj);
        gLogger.d(TAG, "function = doGetHowlingDetectionSetting-end");
    }

    /**
     * A nonzero byte 0 means enabled. Bytes 1 and 2 carry the frame size, which the set side
     * writes low byte first, so 480 goes out as 0xE0, 0x01.
     */
    private void doGetHowlingDetectionSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HOWLING_DETECTION.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                byte[] resData = response.getResponseArray("data");
                boolean enable = resData[0] != 0x00;
                int frameSize = Converter.bytesToU16(resData[2], resData[1]);
                LorvevelHaHowlingDetectionSetting payload = new LorvevelHaHowlingDetectionSetting(enable, frameSize);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setHowlingDetectionSetting(LorvevelHaHowlingDetectionSetting lorvevelHowlingDetectionSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_HOWLING_DETECTION_ONOFF", lorvevelHowlingDetectionSetting.getEnable()); //enable
        params.put("KEY_HA_HOWLING_DETECTION_FRAME_SIZE", lorvevelHowlingDetectionSetting.getSuppressionFrameSize()); //suppressionFrameSize
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HOWLING_DETECTION_SETTING, LorvevelMessageID.HA_HOWLING_DETECTION_STATUS, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetHowlingDetectionSettingFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetHowlingDetectionSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHowlingDetectionSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetHowlingDetectionSettingCmd(flowObj,
                (boolean) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_ONOFF"),
                (int) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_FRAME_SIZE"));

        gLogger.d(TAG, "function = doSetHowlingDetectionSetting-end");
    }

    /**
     * Sends {enable, frame size low byte, high byte}; sizes above 65535 keep only their low 16
     * bits. The report echoes the inputs.
     */
    private void doSetHowlingDetectionSettingCmd(FlowObj flowObj, boolean enable, int suppressionFrameSize) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HOWLING_DETECTION.getValue());
        cmd.setRequestArray("data", new byte[]{
                (byte) (enable ? 0x01 : 0x00),
                (byte) (suppressionFrameSize & 0xFF),
                (byte) ((suppressionFrameSize >> 8) & 0xFF)
        });
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                LorvevelHaHowlingDetectionSetting payload = new LorvevelHaHowlingDetectionSetting(enable, suppressionFrameSize);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getMpoAdjustment(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MPO_ADJUSTMENT, LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetMpoAdjustmentFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMpoAdjustmentFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMpoAdjustment-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetMpoAdjustmentSettingCmd(flowObj);
        gLogger.d(TAG, "function = doGetMpoAdjustment-end");
    }

    /**
     * Bit 0 of byte 0 is on/off and bits 1-7 are the adjustment. The shift keeps the sign, so a
     * byte with bit 7 set gives a negative value: 0xFD decodes as on with -2, and 0x0B as on with
     * 5.
     */
    private void doGetMpoAdjustmentSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_MPO_ADJUSTMENT.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                byte[] resData = response.getResponseArray("data");
                boolean onOff = (resData[0] & 0x01) > 0;
                int adjValue = (resData[0] >> 1);
                LorvevelHaMpoAdjustmentSetting payload = new LorvevelHaMpoAdjustmentSetting(onOff, adjValue);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setMpoAdjustment(LorvevelHaMpoAdjustmentSetting lorvevelHaMpoAdjustmentSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_MPO_ADJUSTMENT_ONOFF", lorvevelHaMpoAdjustmentSetting.getOnOff()); //onOff
        params.put("KEY_HA_MPO_ADJUSTMENT_VALUE", lorvevelHaMpoAdjustmentSetting.getAdjustmentValue()); //adjValue
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MPO_ADJUSTMENT, LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetMpoAdjustmentFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMpoAdjustmentFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMpoAdjustment-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetMpoAdjustmentSettingCmd(flowObj,
                (boolean) flowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_ONOFF"),
                (int) flowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_VALUE"));

        gLogger.d(TAG, "function = doSetMpoAdjustment-end");
    }

    /**
     * Example: on with 5 sends 0x0B, and on with -2 sends 0xFD. Values outside -64 to 63 lose
     * their top bits. The report echoes the inputs.
     */
    private void doSetMpoAdjustmentSettingCmd(FlowObj flowObj, boolean onOff, int adjValue) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MPO_ADJUSTMENT.getValue());
        // bit 0: on/off, bits 1-7: adjustment value
        byte[] onByte = new byte[]{0x00};
        // The byte starts at 0, so the off branch leaves it 0, and only the shifted value is ORed
        // in next.
        onByte[0] = (byte) (onOff ? onByte[0] | 1 : onByte[0] & 0xfe);
        onByte[0] = (byte) (onByte[0] | ((adjValue << 1) & 0xfe));
        cmd.setRequestArray("data", onByte);
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                LorvevelHaMpoAdjustmentSetting payload = new LorvevelHaMpoAdjustmentSetting(onOff, adjValue);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getInearDetectionOnOff(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetInEarDetectionOnOffFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetInEarDetectionOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetInearDetectionOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-end");
    }

    /**
     * Reports the first reply byte, sign-extended, as the in-ear detection switch.
     */
    private void doGetInearDetectionOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_INEAR_DETECTION.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setInearDetectionOnOff(int inEarDetectionOnOff, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_INEAR_DETECTION_ONOFF", inEarDetectionOnOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetInEarDetectionOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetInEarDetectionOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetInearDetectionOnOffCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_INEAR_DETECTION_ONOFF"));
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-end");
    }

    /**
     * Sends the low byte of onoff and echoes the int.
     */
    private void doSetInearDetectionOnOffCmd(FlowObj flowObj, int onoff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_INEAR_DETECTION.getValue());
        cmd.setRequestArray("data", new byte[]{(byte) onoff});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                performResult(flowObj, lorvevelStatusCode, onoff);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getHaMicControlChannel(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetMicControlChannelFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMicControlChannelFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMicControlChannel-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetMicControlChannelCmd(flowObj);
        gLogger.d(TAG, "function = doGetMicControlChannel-end");
    }

    /**
     * Reports the first reply byte, sign-extended, as the mic control channel.
     */
    private void doGetMicControlChannelCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MIC_CONTROL.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setHaMicControlChannel(int micChannel, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_MIC_CONTROL_CHANNEL", micChannel);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetMicControlChannelFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMicControlChannelFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMicControlChannel-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetMicControlChannelCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_MIC_CONTROL_CHANNEL"));
        gLogger.d(TAG, "function = doSetMicControlChannel-end");
    }

    /**
     * Sends the channel's low byte and echoes the int given.
     */
    private void doSetMicControlChannelCmd(FlowObj flowObj, int micChannel) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MIC_CONTROL.getValue());
        cmd.setRequestArray("data", new byte[]{(byte) micChannel});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                performResult(flowObj, lorvevelStatusCode, micChannel);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public void getHearingTestModeSwitchOnOff(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHearingTestModeSwitchOnOffFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * AB159x chips are cancelled before the capability check, with a message that names the chip.
     */
    final void doGetHearingTestModeSwitchOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-begin");
        if (mLorvevelSDK.getChipType() == ChipType.AB159x) {
            performCancelResult(flowObj, "AB159x does not support this API.");
            return;
        }
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetHearingTestModeOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-end");
    }

    /**
     * Reports the first reply byte, sign-extended.
     */
    private void doGetHearingTestModeOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTESTMODE_SWITCH.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    /**
     * Hearing-aid features. Each public call queues a FlowObj on mLorvevelSDK. Its execution step checks
     * device capabilities, then sends HaStage commands through mLorvevelHaMgr. Left and right ears are
     * mapped to agent and partner by isAgentRightSideDevice.
     */


    @Override
    public void setHearingTestModeSwitchOnOff(int onOff, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEARING_TEST_MODE_ONOFF", onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, parameter, deviceListener);
        flowObj.setExecution(this::doSetHearingTestModeSwitchOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Same chip and capability checks as the read.
     */
    final void doSetHearingTestModeSwitchOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-begin");

        if (mLorvevelSDK.getChipType() == ChipType.AB159x) {
            performCancelResult(flowObj, "AB159x does not support this API.");
            return;
        }

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // The (Integer) cast unboxes the stored value for the int parameter.
        doSetHearingTestModeOnOffCmd(flowObj, (Integer) flowObj.getParameter().get("KEY_HEARING_TEST_MODE_ONOFF"));

        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-end");
    }

    /**
     * Sends the low byte of onOff and echoes the int given.
     */
    private void doSetHearingTestModeOnOffCmd(FlowObj flowObj, int onOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTESTMODE_SWITCH.getValue());
        haStage.setRequestArray("data", new byte[]{(byte) onOff});

        haStage.onSendCompletion((status, stage) -> {
            try {
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Computes the compensation locally from the audiogram. It runs in the queue like the other
     * flows but sends no HaStage, and the result arrives under HA_COMPENSATION_INFO through
     * performReadResult.
     */
    @Override
    public final void calculateHearingAidCompensation(LorvevelHaAudiogramInfo audiogramInfo, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_AUDIOGRAM_INFO", audiogramInfo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.CAL_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, parameter, deviceListener);
        flowObj.setExecution(this::doCalHaCompensationInfoFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doCalHaCompensationInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doCalHaCompensationInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doCalHaCompensationInfoCmd(flowObj);
        gLogger.d(TAG, "function = doCalHaCompensationInfo-end");
    }

    /**
     * For each ear with points, the levels go to the manager together with that ear's fog value,
     * and the manager returns an input threshold and a compression-ratio array. Ratio i is paired
     * with the frequency of audiogram point i, so the ratio array must not be longer than the
     * audiogram. The pairs are converted to 50 bands, and the result carries an EQ setting with
     * both ears on and overall 0.
     */
    private void doCalHaCompensationInfoCmd(FlowObj flowObj) {
        LorvevelHaAudiogramInfo haAudiogramInfo = (LorvevelHaAudiogramInfo) flowObj.getParameter().get("KEY_HA_AUDIOGRAM_INFO");
        // Any null array cancels the flow. An empty audiogram is allowed and leaves that ear with
        // threshold 0 and no ratios.
        if (haAudiogramInfo.getLeftAudiogram() == null || haAudiogramInfo.getRightAudiogram() == null ||
                haAudiogramInfo.getLeftFog() == null || haAudiogramInfo.getRightFog() == null) {
            gLogger.d(TAG, "error = doCalHaCompensationInfo: invalid input.");
            performCancelResult(flowObj, "doCalHaCompensationInfo: invalid input.");
            return;
        }

        double[] leftCompressionRatio = new double[0];
        int leftInputThr = 0;
        int leftAudiogramSize = haAudiogramInfo.getLeftAudiogram().length;
        int[] leftAudiogram = new int[leftAudiogramSize];
        if (leftAudiogramSize > 0) {
            for (int i = 0; i < leftAudiogramSize; i++) {
                leftAudiogram[i] = (int) haAudiogramInfo.getLeftAudiogram()[i].getLevel();
            }
            // The manager's result is read as {Integer threshold, double[] ratios}; any other
            // shape throws ClassCastException.
            Object[] leftResult = mLorvevelHaMgr.calHaCompensationInfo(haAudiogramInfo.getLeftFog(), leftAudiogram);
            leftInputThr = (Integer) leftResult[0];
            leftCompressionRatio = (double[]) leftResult[1];
        }
        double[] rightCompressionRatio = new double[0];
        int rightInputThr = 0;
        int rightAudiogramSize = haAudiogramInfo.getRightAudiogram().length;
        int[] rightAudiogram = new int[rightAudiogramSize];
        if (rightAudiogramSize > 0) {
            for (int i = 0; i < rightAudiogramSize; i++) {
                rightAudiogram[i] = (int) haAudiogramInfo.getRightAudiogram()[i].getLevel();
            }
            Object[] rightResult = mLorvevelHaMgr.calHaCompensationInfo(haAudiogramInfo.getRightFog(), rightAudiogram);
            rightInputThr = (Integer) rightResult[0];
            rightCompressionRatio = (double[]) rightResult[1];
        }

        // Ratios and frequencies are cast to int, so a ratio of 2.7 becomes 2.
        HashMap<Integer, Integer> agentPeqMap = new HashMap<>();
        for (int i = 0; i < leftCompressionRatio.length; i++) {
            agentPeqMap.put((int) haAudiogramInfo.getLeftAudiogram()[i].getFreq(), (int) leftCompressionRatio[i]);
        }
        HashMap<Integer, Integer> partnerPeqMap = new HashMap<>();
        for (int i = 0; i < rightCompressionRatio.length; i++) {
            partnerPeqMap.put((int) haAudiogramInfo.getRightAudiogram()[i].getFreq(), (int) rightCompressionRatio[i]);
        }

        // An ear without points passes an empty map to the converter.
        HashMap<Integer, Integer> agentPeqMap_50 = mLorvevelHaMgr.convertGain7to50(agentPeqMap);
        HashMap<Integer, Integer> partnerPeqMap_50 = mLorvevelHaMgr.convertGain7to50(partnerPeqMap);

        if (agentPeqMap_50 == null || partnerPeqMap_50 == null) {
            gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            performCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            return;
        }

        LorvevelHaUserEQPayload leftUserEQPayload = new LorvevelHaUserEQPayload(0, agentPeqMap_50);
        LorvevelHaUserEQPayload rightUserEQPayload = new LorvevelHaUserEQPayload(0, partnerPeqMap_50);
        LorvevelHaUserEQSetting lorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(true, leftUserEQPayload, true, rightUserEQPayload);

        LorvevelHaCompensationInfo lorvevelHaCompensationInfo = new LorvevelHaCompensationInfo(haAudiogramInfo.getLeftAudiogram(),
                haAudiogramInfo.getRightAudiogram(),
                leftInputThr, rightInputThr,
                lorvevelHaUserEQSetting);
        // Reported at once with STATUS_SUCCESS; no device status is involved.
        performResult(flowObj, LorvevelStatusCode.STATUS_SUCCESS, lorvevelHaCompensationInfo);
    }

    /**
     * Queues a write of a compensation result, such as one produced by
     * calculateHearingAidCompensation, to the agent and, when present, the partner.
     */
    @Override
    public final void saveHearingAidCompensation(LorvevelHaCompensationInfo compensationInfo, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_COMPENSATION_INFO", compensationInfo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SAVE_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, parameter, deviceListener);
        flowObj.setExecution(this::doSaveHaCompensationInfoFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Writes the audiograms, the level index and the user EQ. Commands go out in this order: relay
     * query, partner audiogram, agent audiogram, level index, EQ gain, EQ switch. Only the EQ
     * switch reports, echoing the given info. A nonzero status on an audiogram write reports a
     * failure, while the later commands still go out.
     */
    final void doSaveHaCompensationInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // When no partner exists, only this log line results; the agent-side writes below still go
        // out.
        if (!mLorvevelSDK.isPartnerExisting()) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }


        LorvevelHaCompensationInfo lorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
        // Duplicate frequencies keep the later point's level.
        HashMap<Integer, Integer> agentAudiogramMap = new HashMap<>();
        for (int i = 0; i < lorvevelHaCompensationInfo.getLeftAudiogram().length; i++) {
            agentAudiogramMap.put((int) lorvevelHaCompensationInfo.getLeftAudiogram()[i].getFreq(),
                    (int) lorvevelHaCompensationInfo.getLeftAudiogram()[i].getLevel());
        }
        HashMap<Integer, Integer> partnerAudiogramMap = new HashMap<>();
        for (int i = 0; i < lorvevelHaCompensationInfo.getRightAudiogram().length; i++) {
            partnerAudiogramMap.put((int) lorvevelHaCompensationInfo.getRightAudiogram()[i].getFreq(),
                    (int) lorvevelHaCompensationInfo.getRightAudiogram()[i].getLevel());
        }

        // Trace: with the agent on the right, the partner receives the map built from
        // getLeftAudiogram and the agent the map from getRightAudiogram. With the agent on the
        // left, the maps swap, so each side always receives its own ear.
        HashMap<Integer, Integer> leftAudiogramMap = agentAudiogramMap;
        HashMap<Integer, Integer> rightAudiogramMap = partnerAudiogramMap;
        if (!mLorvevelSDK.isAgentRightSideDevice()) {
            leftAudiogramMap = partnerAudiogramMap;
            rightAudiogramMap = agentAudiogramMap;
        }

        if (mLorvevelSDK.isPartnerExisting()) {
            doGetAvaDstCmd(flowObj);
            doSetAudiogramCmd(flowObj, leftAudiogramMap, AgentPartnerEnum.PARTNER);
        }

        doSetAudiogramCmd(flowObj, rightAudiogramMap, AgentPartnerEnum.AGENT);
        // Updates the cached volume setting's level indexes and never reports.
        doSetLevelIndexCmd(flowObj, lorvevelHaCompensationInfo.getLeftIndex(), lorvevelHaCompensationInfo.getRightIndex());
        doSetUserEQGainCmd(flowObj, lorvevelHaCompensationInfo.getUserEQ().getLeftBand().getOverall(), lorvevelHaCompensationInfo.getUserEQ().getLeftBand().getBands(),
                lorvevelHaCompensationInfo.getUserEQ().getRightBand().getOverall(), lorvevelHaCompensationInfo.getUserEQ().getRightBand().getBands());
        doSetUserEQSwitchCmd(flowObj, lorvevelHaCompensationInfo.getUserEQ().getLeftOnOff(), lorvevelHaCompensationInfo.getUserEQ().getRightOnOff());
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-end");
    }

    /**
     * Queries the agent's relay ids and gives the manager the entry of type 0x05, or null when
     * there is none. type_list is read as (type, id) pairs, and an odd trailing byte is ignored.
     * Example: {0x01, 0x00, 0x05, 0x02} yields two entries and picks the second.
     */
    private void doGetAvaDstCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "QUERY_RELAY_ID", AgentPartnerEnum.AGENT, false);
        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("type_list");
                List<Dst> getResult = new ArrayList<>();
                for (int i = 0; i < responseArray.length - 1; i = i + 2) {
                    Dst dst = new Dst();
                    dst.Type = responseArray[i];
                    dst.Id = responseArray[i + 1];
                    getResult.add(dst);
                }
                // the AWS peer is the relay destination of type 0x05
                Dst avaDst = null;
                for (Dst dst : getResult) {
                    if (dst.Type == 0x05) {
                        avaDst = dst;
                        break;
                    }
                }

                if (avaDst == null) {
                    gLogger.d(TAG, "partner not existing");
                }

                // Set even when null. The flow fails only if the reply cannot be read.
                mLorvevelHaMgr.setAwsPeerDst(avaDst);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Writes one ear's audiogram to nvkey 0xEF60 on the given side. Points are sorted by frequency
     * and packed 7 bytes each: 0x01, frequency x 100 in 4 bytes, gain x 100 in 2 bytes. Example:
     * 500 Hz at 30 gives 50000 and 3000. A gain above 327 overflows the short, and an empty map
     * sends an empty payload.
     */
    private void doSetAudiogramCmd(FlowObj flowObj, HashMap<Integer, Integer> audiogramMap, AgentPartnerEnum agentPartnerEnum) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "UPDATE_NVKEY_RESP_NVID", agentPartnerEnum);
        haStage.setRequestUInt16("nvkey_id", (short) 0xEF60);

        TreeMap<Integer, Integer> treeMap = new TreeMap<>();
        treeMap.putAll(audiogramMap);
        byte[] payloadByteArray = new byte[7 * audiogramMap.size()];

        int index = 0;
        for (Map.Entry<Integer, Integer> entry : treeMap.entrySet()) {
            byte[] freqByteArray = Converter.intToBytes(entry.getKey() * 100);
            byte[] gainByteArray = Converter.shortToBytes((short) (entry.getValue() * 100));
            payloadByteArray[index * 7] = 0x01;
            payloadByteArray[index * 7 + 1] = freqByteArray[0];
            payloadByteArray[index * 7 + 2] = freqByteArray[1];
            payloadByteArray[index * 7 + 3] = freqByteArray[2];
            payloadByteArray[index * 7 + 4] = freqByteArray[3];
            payloadByteArray[index * 7 + 5] = gainByteArray[0];
            payloadByteArray[index * 7 + 6] = gainByteArray[1];
            index++;
        }

        haStage.setRequestArray("payload", payloadByteArray);
        haStage.onSendCompletion((status, stage) -> {
            onAudiogramWritten(flowObj, status, stage);
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    // The audiogram writes only fail the flow; the last step of the flow reports the result.
    private void onAudiogramWritten(FlowObj flowObj, byte status, HaStage stage) {
        if (status != 0) {
            performFailResult(flowObj, "Failed to update the audiogram: status= " + Converter.byte2HexStr(status));
        }
    }

    @Override
    public final void getAudiogramInfo(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUDIOGRAM_INFO, LorvevelMessageID.HA_AUDIOGRAM_INFO, deviceListener);
        flowObj.setExecution(this::doGetHaAudiogramInfoFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Reads the partner's audiogram first when a partner exists, then the agent's, and the agent's
     * callback reports both. Without a partner, the partner ear comes from mPartnerAudiogramPoints
     * as an earlier read left it, or is empty.
     */
    final void doGetHaAudiogramInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        if (!mLorvevelSDK.isPartnerExisting()) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }

        if (mLorvevelSDK.isPartnerExisting()) {
            doGetAvaDstCmd(flowObj);
            doGetAudiogramCmd(flowObj, AgentPartnerEnum.PARTNER);
        }

        doGetAudiogramCmd(flowObj, AgentPartnerEnum.AGENT);
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-end");
    }

    private void doGetAudiogramCmd(FlowObj flowObj, AgentPartnerEnum agentPartnerEnum) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "READ_NVKEY_RESP_NVID", agentPartnerEnum);
        // Asks for 1000 bytes but parses only the first 49: seven points of 7 bytes each, the
        // layout that doSetAudiogramCmd writes.
        int AUDIOGRAM_PAYLOAD_LEN = 1000;
        haStage.setRequestUInt16("nvkey_id", (short) 0xEF60);
        haStage.setRequestUInt16("length_of_read_bytes", (short) AUDIOGRAM_PAYLOAD_LEN);

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("payload");
                final int AUDIOGRAM_POINT_PER_EAR = 7;
                LorvevelAudiogramPoint[] lorvevelAudiogramPoints = new LorvevelAudiogramPoint[AUDIOGRAM_POINT_PER_EAR];
                for (int i = 0; i < AUDIOGRAM_POINT_PER_EAR; i++) {
                    // Point i's frequency sits at i*7+1 to i*7+4 and its gain at i*7+5 and i*7+6,
                    // passed to Converter highest index first. Both are divided by 100 with
                    // truncation, so 12345 becomes 123. Point 2, for example, uses bytes 15-18 and
                    // 19-20.
                    int freqOffset = i * 7 + 1;
                    int gainOffset = i * 7 + 5;
                    int freq = (Converter.bytesToInt32BE(responseArray[freqOffset + 3], responseArray[freqOffset + 2],
                            responseArray[freqOffset + 1], responseArray[freqOffset])) / 100;
                    int gain = (Converter.bytesToShort(responseArray[gainOffset + 1], responseArray[gainOffset])) / 100;
                    lorvevelAudiogramPoints[i] = new LorvevelAudiogramPoint(freq, gain);
                }

                // The partner reply only stores its points, and the agent reply reports. The
                // agent's points go on the right ear when the agent is the right-side device, and
                // on the left otherwise.
                if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
                    mPartnerAudiogramPoints = lorvevelAudiogramPoints;
                } else if (agentPartnerEnum == AgentPartnerEnum.AGENT) {
                    LorvevelAudiogramPoint[] leftAudiogram = mLorvevelSDK.isAgentRightSideDevice() ? mPartnerAudiogramPoints : lorvevelAudiogramPoints;
                    LorvevelAudiogramPoint[] rightAudiogram = mLorvevelSDK.isAgentRightSideDevice() ? lorvevelAudiogramPoints : mPartnerAudiogramPoints;
                    performResult(flowObj, status, new LorvevelHaAudiogramInfo(leftAudiogram, rightAudiogram));
                }

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Passes both frequency lists straight to the manager; no flow is queued.
     */
    @Override
    public final void setHaEQUtilsFreqs(double[] coarsePEQFreqs, double[] finePEQFreqs) {
        mLorvevelHaMgr.setHaEQUtilsFreqs(coarsePEQFreqs, finePEQFreqs);
    }

    /**
     * Computed by the manager on the caller's thread, outside the flow queue.
     */
    @Override
    public int[][] calculateHlcWithFakePrescription(int[] levelIndex, double[] slope) {
        return mLorvevelHaMgr.calculateHlcWithFakePrescription(levelIndex, slope);
    }

    /**
     * Narrows each int from the manager to its low 8 bits, so 300 becomes 44 and -1 becomes 0xFF.
     */
    @Override
    public byte[] transformHlcToNvKeyData(int[] HLCString, int[] calibrationARRAY) {
        int[] nvKeyData = mLorvevelHaMgr.transformHlcToNvKeyData(HLCString, calibrationARRAY);
        byte[] byteData = new byte[nvKeyData.length];
        for (int i = 0; i < nvKeyData.length; i++) {
            byteData[i] = (byte) nvKeyData[i];
        }
        return byteData;
    }

    @Override
    public final void getHearThroughMode(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, deviceListener);
        flowObj.setExecution(this::doGetHearThroughModeFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * No capability check runs before the command.
     */
    final void doGetHearThroughModeFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearThroughMode-begin");
        doGetHearThroughModeCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearThroughMode-end");
    }

    /**
     * Reports byte 0 of the reply, sign-extended, as the hear-through mode.
     */
    private void doGetHearThroughModeCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_MODE.getValue());

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("data");
                performResult(flowObj, status, (int) responseArray[0]);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    @Override
    public final void setHearThroughMode(int mode, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEAR_THROUGH_MODE", mode);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, parameter, deviceListener);
        flowObj.setExecution(this::doSetHearThroughModeFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * No capability check. The mode is unboxed with an (Integer) cast.
     */
    final void doSetHearThroughModeFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearThroughMode-begin");

        doSetHearThroughModeCmd(flowObj, (Integer) flowObj.getParameter().get("KEY_HEAR_THROUGH_MODE"));

        gLogger.d(TAG, "function = doSetHearThroughMode-end");
    }

    /**
     * Reports the requested mode once the write completes, with STATUS_FAIL if the status byte is
     * nonzero.
     */
    private void doSetHearThroughModeCmd(FlowObj flowObj, int mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_MODE.getValue());

        // mode byte followed by four zero bytes
        haStage.setRequestArray("data", new byte[]{(byte) mode, 0, 0, 0, 0});

        haStage.onSendCompletion((status, stage) -> {
            try {
                performResult(flowObj, status, mode);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /********************
     *     Vivid PT     *
     *******************/

    @Override
    public void getVividPtAfcSetting(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_AFC_SETTING, LorvevelMessageID.VIVID_PT_AFC_SETTING, deviceListener);
        flowObj.setExecution(this::doGetVividPtAfcSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Only devices reporting Vivid PT support get the command; all others are cancelled.
     */
    final void doGetVividPtAfcSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetVividPtAfcSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetVividPtAfcSettingCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtAfcSetting-end");
    }

    /**
     * Reports byte 0 of the reply, sign-extended, as the AFC switch.
     */
    private void doGetVividPtAfcSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_AFC_SWITCH.getValue());

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("data");
                performResult(flowObj, status, (int) responseArray[0]);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Hearing-aid control over mLorvevelHaMgr. Each public method queues a FlowObj on mLorvevelSDK. Its
     * execution step builds an HaStage named "GET_HA_CONFIG" or "SET_HA_CONFIG", keyed by a UInt16
     * config_type, and the send-completion callback reports through performResult or
     * performFailResult.
     */


    //--------------------- Vivid PT ---------------------

    @Override
    public void setVividPtAfcSetting(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_AFC_ONOFF", set_OnOff);

        // The get and set flows for the same feature share one LorvevelMessageID. Only the FLOW_ENUM
        // tells them apart.
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_AFC_SETTING,
                LorvevelMessageID.VIVID_PT_AFC_SETTING,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtAfcSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtAfcSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtAfcSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int set_OnOff = (int) flowObj.getParameter().get("KEY_VIVID_PT_AFC_ONOFF");
        doSetVividPtAfcSettingCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetVividPtAfcSetting-end");
    }
    /**
     * Sends the low byte of the switch and echoes the int given.
     */
    private void doSetVividPtAfcSettingCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtAfcCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtAfcCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_AFC_SWITCH.getValue());
        setVividPtAfcCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setVividPtAfcCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtAfcCmd);
    }

    @Override
    public void getVividPtLdnrSetting(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_LDNR_SETTING,
                LorvevelMessageID.VIVID_PT_LDNR_SETTING,
                listener
        );
        flowObj.setExecution(this::doGetVividPtLdnrSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Cancels unless Vivid PT is supported, then reads the LDNR switch.
     */
    final void doGetVividPtLdnrSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetVividPtLdnrSettingCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-end");
    }
    /**
     * Reports byte 0 of the reply, sign-extended.
     */
    private void doGetVividPtLdnrSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtLdnrCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtLdnrCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_LDNR_SWITCH.getValue());
        getVividPtLdnrCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtLdnrCmd);
    }

    @Override
    public void setVividPtLdnrSetting(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_LDNR_ONOFF", set_OnOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_LDNR_SETTING,
                LorvevelMessageID.VIVID_PT_LDNR_SETTING,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtLdnrSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtLdnrSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int set_OnOff = (int) flowObj.getParameter().get("KEY_VIVID_PT_LDNR_ONOFF");
        doSetVividPtLdnrSettingCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-end");
    }
    /**
     * Sends the low byte of the switch and echoes the int given.
     */
    private void doSetVividPtLdnrSettingCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtLdnrCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtLdnrCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_LDNR_SWITCH.getValue());
        setVividPtLdnrCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setVividPtLdnrCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtLdnrCmd);
    }

    @Override
    public void getVividPtMode(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_MODE,
                LorvevelMessageID.VIVID_PT_MODE,
                listener
        );
        flowObj.setExecution(this::doGetVividPtModeFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Unlike the Vivid PT AFC and LDNR flows, the mode and gain-table flows send their commands
     * without a capability check.
     */
    final void doGetVividPtModeFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtMode-begin");

        doGetVividPtModeCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtMode-end");
    }
    /**
     * Reports byte 0 of the reply, sign-extended, as the mode.
     */
    private void doGetVividPtModeCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtModeCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtModeCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_MODE.getValue());
        getVividPtModeCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtModeCmd);
    }

    @Override
    public void setVividPtMode(int set_Mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_MODE", set_Mode);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_MODE,
                LorvevelMessageID.VIVID_PT_MODE,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtModeFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtModeFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtMode-begin");

        int set_Mode = (int) flowObj.getParameter().get("KEY_VIVID_PT_MODE");
        doSetVividPtModeCmd(flowObj, set_Mode);

        gLogger.d(TAG, "function = doSetVividPtMode-end");
    }
    /**
     * Sends the mode's low byte and echoes the int given.
     */
    private void doSetVividPtModeCmd(FlowObj flowObj, int set_Mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtModeCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtModeCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_MODE.getValue());
        setVividPtModeCmd.setRequestArray("data", new byte[]{(byte)set_Mode});
        setVividPtModeCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_Mode);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtModeCmd);
    }

    @Override
    public void getVividPtGainTableMaxCount(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_GAINTABLE_MAXCOUNT,
                LorvevelMessageID.VIVID_PT_GAINTABLE_MAXCOUNT,
                listener
        );
        flowObj.setExecution(this::doGetVividPtGainTableMaxCountFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetVividPtGainTableMaxCountFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtGainTableMaxCount-begin");

        doGetVividPtGainTableMaxCountCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtGainTableMaxCount-end");
    }
    /**
     * Bytes 0 and 1 are the maximum counts for mode 1 and mode 2, read as signed bytes.
     */
    private void doGetVividPtGainTableMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtGtMaxCountCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtGtMaxCountCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_GAINTABLE_MAXCOUNT.getValue());
        getVividPtGtMaxCountCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                int mode1Max = result[0];
                int mode2Max = result[1];
                LorvevelVividPtGainTableMaxCount ptGtMaxCount = new LorvevelVividPtGainTableMaxCount(mode1Max, mode2Max);

                performResult(flowObj, status, ptGtMaxCount);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtGtMaxCountCmd);
    }

    @Override
    public void getVividPtGainTable(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_GAINTABLE,
                LorvevelMessageID.VIVID_PT_GAINTABLE,
                listener
        );
        flowObj.setExecution(this::doGetVividPtGainTableFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetVividPtGainTableFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtGainTable-begin");

        doGetVividPtGainTableCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtGainTable-end");
    }
    /**
     * Each 4-byte entry starts with a mode number: 1 fills mode1Node, 2 fills mode2Node, and any
     * other value fills mode3Node. A repeated mode keeps the last entry. An empty reply reports
     * three nulls, and a length that is not a multiple of 4 throws on the partial entry and fails
     * the flow.
     */
    private void doGetVividPtGainTableCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtGtCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtGtCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_GAINTABLE_INDEX.getValue());
        getVividPtGtCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] vividPtGtArray = resultObject.getResponseArray("data");
                LorvevelVividPtGainTableNode mode1Node = null;
                LorvevelVividPtGainTableNode mode2Node = null;
                LorvevelVividPtGainTableNode mode3Node = null;
                // each entry is 4 bytes: mode, overall gain, left balance gain, right balance gain
                for(int i = 0; i * 4 < vividPtGtArray.length; i++) {
                    // The first byte of each entry, held in overallIndex, is the mode number that
                    // selects the node.
                    int overallIndex = vividPtGtArray[i * 4];
                    LorvevelVividPtGainTableNode node = new LorvevelVividPtGainTableNode(
                            vividPtGtArray[i*4 + 1],
                            vividPtGtArray[i*4 + 2],
                            vividPtGtArray[i*4 + 3]
                    );
                    if(overallIndex == 1) {
                        mode1Node = node;
                    } else if (overallIndex == 2) {
                        mode2Node = node;
                    } else {
                        mode3Node = node;
                    }
                }
                LorvevelVividPtGainTable ptGainTable = new LorvevelVividPtGainTable(mode1Node, mode2Node, mode3Node);
                performResult(flowObj, status, ptGainTable);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtGtCmd);
    }

    @Override
    public void setVividPtGainTable(LorvevelVividPtGainTable set_Gain_Table, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_GAIN_TABLE", set_Gain_Table);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_GAINTABLE,
                LorvevelMessageID.VIVID_PT_GAINTABLE,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtGainTableFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Only one node is written: the first non-null one of modes 1, 2 and 3. Example: a table with
     * modes 2 and 3 sends mode 2 only. With all three null, mode 0 and three zero gains are sent.
     */
    final void doSetVividPtGainTableFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtGainTable-begin");

        LorvevelVividPtGainTable ptGainTable = (LorvevelVividPtGainTable) flowObj.getParameter().get("KEY_VIVID_PT_GAIN_TABLE");

        int modeIndex = 0;
        int overallIndex;
        int HAGain;
        int LAGain;

        LorvevelVividPtGainTableNode updateGtNode = new LorvevelVividPtGainTableNode(0, 0, 0);
        if(ptGainTable.getMode1Node() != null) {
            modeIndex = 1;
            updateGtNode = ptGainTable.getMode1Node();
        } else if(ptGainTable.getMode2Node() != null) {
            modeIndex = 2;
            updateGtNode = ptGainTable.getMode2Node();
        } else if(ptGainTable.getMode3Node() != null) {
            modeIndex = 3;
            updateGtNode = ptGainTable.getMode3Node();
        }

        overallIndex = updateGtNode.getOverallGainIndex();
        HAGain = updateGtNode.getLeftBalanceGainIndex();
        LAGain = updateGtNode.getRightBalanceGainIndex();

        doSetVividPtGainTableCmd(flowObj, modeIndex, overallIndex, HAGain, LAGain);

        gLogger.d(TAG, "function = doSetVividPtGainTable-end");
    }
    /**
     * Sends {mode, overall, left balance, right balance} as bytes and reports a table that holds
     * only that node. Mode 0 lands in mode3Node, as does every index other than 1 and 2.
     */
    private void doSetVividPtGainTableCmd(FlowObj flowObj, int set_Mode_Index, int overallGain, int HAGain, int LAGain) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtGtCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtGtCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_GAINTABLE_INDEX.getValue());
        setVividPtGtCmd.setRequestArray("data", new byte[]{(byte)set_Mode_Index, (byte)overallGain, (byte)HAGain, (byte)LAGain});
        setVividPtGtCmd.onSendCompletion((status, resultObject) -> {
            try {
                LorvevelVividPtGainTableNode updateGtNode = new LorvevelVividPtGainTableNode(overallGain, HAGain, LAGain);
                LorvevelVividPtGainTableNode mode1Node = null;
                LorvevelVividPtGainTableNode mode2Node = null;
                LorvevelVividPtGainTableNode mode3Node = null;
                if(set_Mode_Index == 1) {
                    mode1Node = updateGtNode;
                } else if(set_Mode_Index == 2) {
                    mode2Node = updateGtNode;
                } else {
                    mode3Node = updateGtNode;
                }
                LorvevelVividPtGainTable ptGainTable = new LorvevelVividPtGainTable(mode1Node, mode2Node, mode3Node);
                performResult(flowObj, status, ptGainTable);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtGtCmd);
    }

    //--------------------- Sidetone Switch On/Off ---------------------

    @Override
    public final void getSidetoneSwitchOnOff(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SIDETONE_SWITCH_ONOFF,
                LorvevelMessageID.SIDETONE_SWITCH,
                listener
        );
        flowObj.setExecution(this::doGetSidetoneSwitchOnOffFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * No capability check runs before the sidetone switch read.
     */
    final void doGetSidetoneSwitchOnOffFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetSidetoneSwitchOnOff-begin");

        doGetSidetoneSwitchOnOffCmd(flowObj);

        gLogger.d(TAG, "function = doGetSidetoneSwitchOnOff-end");
    }
    /**
     * Reports byte 0 of the reply, sign-extended.
     */
    private void doGetSidetoneSwitchOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getSidetoneSwitchCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getSidetoneSwitchCmd.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_SWITCH.getValue());
        getSidetoneSwitchCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getSidetoneSwitchCmd);
    }

    @Override
    public final void setSidetoneSwitchOnOff(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_SIDETONE_SWITCH_ONOFF", set_OnOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_SIDETONE_SWITCH_ONOFF,
                LorvevelMessageID.SIDETONE_SWITCH,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetSidetoneSwitchOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetSidetoneSwitchOnOffFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetSidetoneSwitchOnOff-begin");

        int set_OnOff = (int) flowObj.getParameter().get("KEY_SIDETONE_SWITCH_ONOFF");
        doSetSidetoneSwitchOnOffCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetSidetoneSwitchOnOff-end");
    }
    /**
     * Sends the low byte of the switch and echoes the int given.
     */
    private void doSetSidetoneSwitchOnOffCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setSidetoneSwitchCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setSidetoneSwitchCmd.setRequestUInt16("config_type", (short)ConfigType.SIDETONE_SWITCH.getValue());
        setSidetoneSwitchCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setSidetoneSwitchCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setSidetoneSwitchCmd);
    }

    //--------------------- Sidetone Volume ---------------------

    @Override
    public final void getSidetoneVolumeLevelSetting(LorvevelDeviceListener listener) {
        // Reset at call time, like the HA volume read; the max-count callback replaces it again
        // when the flow runs.
        mLorvevelSidetoneVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SIDETONE_VOLUME_LEVEL_SETTING,
                LorvevelMessageID.SIDETONE_VOLUME_LEVEL_SETTING,
                listener
        );
        flowObj.setExecution(this::doGetSidetoneVolumeLevelSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Gated on sidetone-with-beamforming support rather than on HA or PSAP support.
     */
    final void doGetSidetoneVolumeLevelSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetSidetoneVolumeLevelSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // All five commands are handed to mLorvevelHaMgr in this order within one execution step.
        // The max count command goes first because its callback replaces
        // mLorvevelSidetoneVolumeLevelSetting with an object built from the case map and counts.
        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneLevelSyncSwitchCmd(flowObj);
        doGetSidetoneLevelIndexCmd(flowObj);
        doGetSidetoneVolumeSyncSwitchCmd(flowObj);
        doGetSidetoneVolumeIndexCmd(flowObj);

        gLogger.d(TAG, "function = doGetSidetoneVolumeLevelSetting-end");
    }
    /**
     * Replaces the shared sidetone setting with one built from the case map, mode count and step
     * count (bytes 0-2, signed), and stores the mode count in mSidetoneModeMaxCount. It never
     * reports; failures are only logged.
     */
    private void doGetSidetoneLevelModeMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getSidetoneLevelModeMaxCountCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getSidetoneLevelModeMaxCountCmd.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_MODE_MAXCOUNT.getValue());
        getSidetoneLevelModeMaxCountCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");

                int caseMap = (int)result[0];
                int modeMaxCount = (int)result[1];

                int stepMaxCount = (int)result[2];
                mSidetoneModeMaxCount = modeMaxCount;

                mLorvevelSidetoneVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(caseMap, modeMaxCount, stepMaxCount);
            }catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(getSidetoneLevelModeMaxCountCmd);
    }

    /**
     * A nonzero byte 0 turns the cached level sync on. Errors are only logged.
     */
    private void doGetSidetoneLevelSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_SYNC_SWITCH.getValue());
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                boolean onoff = (outputArr[0]) != 0;
                mLorvevelSidetoneVolumeLevelSetting.setLevelSyncSwitchOnOff(onoff);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }


    /**
     * Stores the signed left and right level indexes in the cache without reporting.
     */
    private void doGetSidetoneLevelIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                byte value_l = outputArr[0];
                byte value_r = outputArr[1];
                mLorvevelSidetoneVolumeLevelSetting.setLevelIndex(value_l, value_r);

            } catch (Exception e) {
                gLogger.e(e);
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);

    }

    /**
     * Stores the volume sync switch, nonzero meaning on, without reporting.
     */
    private void doGetSidetoneVolumeSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_SYNC_SWITCH.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                boolean onoff = (outputArr[0]) != 0;
                mLorvevelSidetoneVolumeLevelSetting.setVolumeSyncSwitchOnOff(onoff);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }

    /**
     * Final sidetone read: stores the volume indexes and reports the shared setting object itself.
     */
    private void doGetSidetoneVolumeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                byte value_l = outputArr[0];
                byte value_r = outputArr[1];
                mLorvevelSidetoneVolumeLevelSetting.setVolumeIndex(value_l, value_r);
                performResult(flowObj, lorvevelStatusCode, mLorvevelSidetoneVolumeLevelSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }


    /**
     * Stores the six values for the flow's casts, so the indexes must box to Integer and the
     * switches to Boolean.
     */
    @Override
    public final void setSidetoneVolumeLevelSetting(final LorvevelHaVolumeLevelSetting setting, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_LEFT_LEVEL_INDEX", setting.getLeftLevelIndex());
        map.put("KEY_SIDETONE_RIGHT_LEVEL_INDEX", setting.getRightLevelIndex());
        map.put("KEY_SIDETONE_LEFT_VOLUME_INDEX", setting.getLeftVolumeIndex());

        map.put("KEY_SIDETONE_RIGHT_VOLUME_INDEX", setting.getRightVolumeIndex());
        map.put("KEY_SIDETONE_LEVEL_SYNC_SWITCH", setting.getLevelSyncSwitchOnOff());
        map.put("KEY_SIDETONE_VOLUME_SYNC_SWITCH", setting.getVolumeSyncSwitchOnOff());

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_VOLUME_LEVEL_SETTING, LorvevelMessageID.SIDETONE_VOLUME_LEVEL_SETTING, map, listener);
        flow.setExecution(this::doSetSidetoneVolumeLevelSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }


    /**
     * Cancels without sidetone-with-beamforming support, or on a half-set index pair as in the HA
     * write. Otherwise sends four writes, of which only the volume-index write reports.
     */
    final void doSetSidetoneVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneVolumeLevelSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        boolean value_level_sync = (boolean) flowObj.getParameter().get("KEY_SIDETONE_LEVEL_SYNC_SWITCH");
        int value_l_level = (int) flowObj.getParameter().get("KEY_SIDETONE_LEFT_LEVEL_INDEX");
        int value_r_level = (int) flowObj.getParameter().get("KEY_SIDETONE_RIGHT_LEVEL_INDEX");
        boolean value_volume_sync = (boolean) flowObj.getParameter().get("KEY_SIDETONE_VOLUME_SYNC_SWITCH");
        int value_l_volume = (int) flowObj.getParameter().get("KEY_SIDETONE_LEFT_VOLUME_INDEX");
        int value_r_volume = (int) flowObj.getParameter().get("KEY_SIDETONE_RIGHT_VOLUME_INDEX");

        // Example: level (2, 3) with volume (-1, -1) passes; level (2, -1) cancels.
        if ((value_l_level != -1 && value_r_level == -1) || (value_l_level == -1 && value_r_level != -1)
                || (value_l_volume != -1 && value_r_volume == -1) || (value_l_volume == -1 && value_r_volume != -1)) {
            gLogger.d(TAG, "error = SetSidetoneVolumeLevelSetting: doSetSidetoneVolumeLevelSetting: invalid value of index.");
            performCancelResult(flowObj, "doSetSidetoneVolumeLevelSetting: invalid value of index.");
        } else {

            doSetSidetoneLevelSyncSwitchCmd(flowObj, value_level_sync);
            doSetSidetoneLevelIndexCmd(flowObj, value_l_level, value_r_level);
            doSetSidetoneVolumeSyncSwitchCmd(flowObj, value_volume_sync);
            doSetSidetoneVolumeIndexCmd(flowObj, value_l_volume, value_r_volume);
        }
        gLogger.d(TAG, "function = doSetSidetoneVolumeLevelSetting-end");
    }


    /**
     * Updates the cached sidetone level sync whatever the status byte; it does not report.
     */
    private void doSetSidetoneLevelSyncSwitchCmd(FlowObj flowObj, boolean level_sync) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_SYNC_SWITCH.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) (level_sync ? 1 : 0)
        });
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setLevelSyncSwitchOnOff(level_sync);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    /**
     * Each index is cut to one byte, while the cache keeps the ints.
     */
    private void doSetSidetoneLevelIndexCmd(FlowObj flowObj, int l_level, int r_level) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_INDEX.getValue());

        haStage.setRequestArray("data", new byte[]{
                (byte) l_level,
                (byte) r_level});

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setLevelIndex(l_level, r_level);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    /**
     * Updates the cached volume sync whatever the status byte; it does not report.
     */
    private void doSetSidetoneVolumeSyncSwitchCmd(FlowObj flowObj, boolean volume_sync) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_SYNC_SWITCH.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) (volume_sync ? 1 : 0)
        });
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setVolumeSyncSwitchOnOff(volume_sync);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);

    }

    /**
     * Final write: updates the cache and reports a copy built with -1 for the three constructor
     * values, carrying the indexes and sync switches only.
     */
    private void doSetSidetoneVolumeIndexCmd(FlowObj flowObj, int l_volume, int r_volume) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_INDEX.getValue());

        haStage.setRequestArray("data", new byte[]{
                (byte) l_volume,
                (byte) r_volume});

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setVolumeIndex(l_volume, r_volume);

                LorvevelHaVolumeLevelSetting uiSetting = new LorvevelHaVolumeLevelSetting(-1, -1, -1);

                uiSetting.setLevelIndex(mLorvevelSidetoneVolumeLevelSetting.getLeftLevelIndex()
                        , mLorvevelSidetoneVolumeLevelSetting.getRightLevelIndex());
                uiSetting.setVolumeIndex(mLorvevelSidetoneVolumeLevelSetting.getLeftVolumeIndex(),
                        mLorvevelSidetoneVolumeLevelSetting.getRightVolumeIndex());
                uiSetting.setLevelSyncSwitchOnOff(mLorvevelSidetoneVolumeLevelSetting.getLevelSyncSwitchOnOff());
                uiSetting.setVolumeSyncSwitchOnOff(mLorvevelSidetoneVolumeLevelSetting.getVolumeSyncSwitchOnOff());

                performResult(flowObj, lorvevelStatusCode, uiSetting);

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    @Override
    public final void getSidetoneRunningSpecificModeSetting(LorvevelDeviceListener listener) {

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_RUNNING_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_RUNNING_SPECIFIC_MODE_SETTING, listener);
        flow.setExecution(this::doGetSidetoneRunningSpecificModeSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Reads the max count and then the sidetone mode index. The index callback then fetches the
     * running mode's table, and that table's callback reports.
     */
    final void doGetSidetoneRunningSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneRunningSpecificModeSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneModeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetSidetoneRunningSpecificModeSetting-end");
    }

    /**
     * Sidetone version of doGetModeIndexCmd. It stores the running index, clears the list, then
     * fetches one mode, all modes for 0xFF, or the running mode, depending on the message id. The
     * set flow stores its request under a different key, so for a set this callback only refreshes
     * the index and the list.
     */
    private void doGetSidetoneModeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_MODE_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                mSidetoneRunningModeIndex = outputArr[0];

                mLorvevelSidetoneSpecificModeSettingList = new LinkedList<>();
                if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING) {
                    Object obj = flowObj.getParameter().get("KEY_SIDETONE_MODE_INDEX");
                    if (obj != null) {
                        // After the mask, -1 and 255 both select all modes.
                        int key_index = ((int) obj) & 0xFF;
                        if (key_index != 0xFF) {
                            doGetSidetoneSpecificModeTableCmd(flowObj, context, key_index);
                        } else {
                            // 0xFF requests every mode
                            for (int index = 0; index < mSidetoneModeMaxCount; index++) {
                                doGetSidetoneSpecificModeTableCmd(flowObj, context, index);
                            }

                        }
                    }
                } else if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_RUNNING_SPECIFIC_MODE_SETTING) {
                    doGetSidetoneSpecificModeTableCmd(flowObj, context, mSidetoneRunningModeIndex);
                }

            } catch (Exception e) {
                gLogger.e(e);
            }

        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    /**
     * Decodes the sidetone table reply: eight flags from byte 0 and a threshold from byte 1, read
     * unsigned. They go to LorvevelHaSpecificModeTable in bit order 0 to 7, with byte 1 in the
     * seventh argument position. These are the positions that doSetSidetoneSpecificModeTableCmd
     * reads back through the table's getters.
     */
    private void doGetSidetoneSpecificModeTableCmd(FlowObj flowObj, Context context, int index) {
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_SPECIFIC_MODE_TABLE");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_SPECIFIC_MODE_TABLE.getValue());
        haStage.setRequestArray("mode_index", new byte[]{(byte) index});


        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                // first byte holds the mode flags, one per bit
                int factor = outputArr[0];
                // Example: byte 0 = 0x12 (0001 0010) sets the flags from bits 1 and 4 and clears
                // the rest.
                boolean reserved1 = (factor & 0b00000001) > 0;
                boolean on_off = ((factor >> 1) & 0b00000001) > 0;
                boolean sync_switch_on = ((factor >> 2) & 0b00000001) > 0;
                boolean show_mode_switch = ((factor >> 3) & 0b00000001) > 0;
                boolean always_on_tone_detect_enable = ((factor >> 4) & 0b00000001) > 0;
                int always_on_tone_detect_threshold = (outputArr[1] & 0xFF);
                boolean smart_gain_control_active = ((factor >> 5) & 0b00000001) > 0;
                boolean digital_equalizer_active = ((factor >> 6) & 0b00000001) > 0;
                boolean reserved7 = ((factor >> 7) & 0b00000001) > 0;
                LorvevelHaSpecificModeTable table = new LorvevelHaSpecificModeTable(index, reserved1, on_off, sync_switch_on,
                        show_mode_switch, always_on_tone_detect_enable, always_on_tone_detect_threshold,
                        smart_gain_control_active, digital_equalizer_active, reserved7);
                LorvevelHaSpecificModeSetting setting = new LorvevelHaSpecificModeSetting(index, table, (index == mSidetoneRunningModeIndex) ? 1 : 0);

                mLorvevelSidetoneSpecificModeSettingList.add(setting);

                if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING) {
                    Object obj = flowObj.getParameter().get("KEY_SIDETONE_MODE_INDEX");
                    if (obj != null) {
                        int key_index = ((int) obj) & 0xFF;
                        if (key_index == 0xFF) {
                            if (mLorvevelSidetoneSpecificModeSettingList.size() != mSidetoneModeMaxCount) {
                                // not the last setting
                                return;
                            }
                        }
                    }
                }

                // Reports the shared sidetone list. With 0xFF requested, it waits until the list
                // holds mSidetoneModeMaxCount entries.
                performResult(flowObj, lorvevelStatusCode, mLorvevelSidetoneSpecificModeSettingList);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    @Override
    public final void getSidetoneSpecificModeSetting(int modeIndex, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_MODE_INDEX", modeIndex);

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING,
                map, listener);
        flow.setExecution(this::doGetSidetoneSpecificModeSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }


    /**
     * Same command sequence as the running-mode read; the message id makes the index callback use
     * the requested index.
     */
    final void doGetSidetoneSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneSpecificModeSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneModeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetSidetoneSpecificModeSetting-end");
    }

    @Override
    public final void setSidetoneSpecificModeSetting(LorvevelHaSpecificModeSetting setting, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_SPECIFIC_MODE_SETTING", setting);

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING,
                map, listener);
        flow.setExecution(this::doSetSidetoneSpecificModeSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Same decision as the HA mode write. With no table, only the index is written, and that write
     * reports. With a table, the max count and index are read, the index is written when status is
     * 1, and the table write reports.
     */
    final void doSetSidetoneSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneSpecificModeSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        LorvevelHaSpecificModeSetting setting = (LorvevelHaSpecificModeSetting)
                flowObj.getParameter().get("KEY_SIDETONE_SPECIFIC_MODE_SETTING");
        if (setting.getTable() == null) {
            doSetSidetoneModeIndexCmd(flowObj, setting);
        } else {
            doGetSidetoneLevelModeMaxCountCmd(flowObj);
            doGetSidetoneModeIndexCmd(flowObj);
            if (setting.getStatus() == 1) {
                doSetSidetoneModeIndexCmd(flowObj, setting);
            }
            doSetSidetoneSpecificModeTableCmd(flowObj, setting);
        }
        gLogger.d(TAG, "function = doSetSidetoneSpecificModeSetting-end");
    }

    /**
     * Makes the requested index the running sidetone index whatever the status byte, and reports a
     * one-entry list only when the request has no table.
     */
    private void doSetSidetoneModeIndexCmd(FlowObj flowObj, LorvevelHaSpecificModeSetting setting) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_MODE_INDEX.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) setting.getIndex()
        });

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mSidetoneRunningModeIndex = setting.getIndex();
                if (setting.getTable() == null) {
                    LinkedList<LorvevelHaSpecificModeSetting> setList = new LinkedList<>();
                    setList.add(setting);
                    performResult(flowObj, lorvevelStatusCode, setList);
                }

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Each public sidetone call queues a FlowObj on LorvevelSDK. The matching do...Flow method runs
     * later, when the SDK executes it. That method checks the capability, then sends one HaStage
     * command whose completion callback finishes the flow.
     */


    private void doSetSidetoneSpecificModeTableCmd(FlowObj flowObj, LorvevelHaSpecificModeSetting setting) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_SPECIFIC_MODE_TABLE.getValue());
        int index = setting.getIndex();
        // one on/off bit per feature, bit 0 to bit 7
        byte switches = (byte)((setting.getTable().getLeftMFAOnOff()?1:0)
                | (setting.getTable().getRightMFAOnOff()?1:0)<<1
                | (setting.getTable().getLeftLowCutOnOff()?1:0)<<2
                | (setting.getTable().getRightLowCutOnOff()?1:0)<<3
                | (setting.getTable().getNROnOff()?1:0)<<4
                | (setting.getTable().getBeamformingOnOff()?1:0)<<5
                | (setting.getTable().getLeftInrOnOff()?1:0)<<6
                | (setting.getTable().getRightInrOnOff()?1:0)<<7);
        // Layout {index, flags, NR level, 0}, the same as the HA table write. Example: index 1
        // with only right MFA and beamforming on, and level 0, gives {0x01, 0x22, 0x00, 0x00}.
        byte[] data = new byte[4];
        data[0] = (byte)index;
        data[1] = switches;
        data[2] = (byte)(setting.getTable().getNRLevel() & 0xff);
        data[3] = 0;
        sendStage.setRequestArray("data",data);
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // Status comes from mSidetoneRunningModeIndex when the reply arrives.
                LorvevelHaSpecificModeSetting result = new LorvevelHaSpecificModeSetting(index, setting.getTable(),
                        index == mSidetoneRunningModeIndex ? 1 : 0);
                LinkedList<LorvevelHaSpecificModeSetting> list = new LinkedList<>();
                list.add(result);
                performResult(flowObj,code,list);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getSidetoneWnrOnOff(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_WNR_ONOFF, LorvevelMessageID.SIDETONE_WNR_SWITCH, delegate);
        flow.setExecution(this::doGetSidetoneWnrOnOffFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Cancels unless sidetone with beamforming is supported, then reads the WNR switch.
     */
    final void doGetSidetoneWnrOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetSidetoneWnrOnOff-begin");
        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneWnrOnOffCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneWnrOnOff-end");
    }

    /**
     * Reports byte 0 sign-extended as an Integer.
     */
    private void doGetSidetoneWnrOnOffCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_WNR_SWITCH.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                byte[] responseData = stage.getResponseArray("data");
                performResult(flowObj,code,Integer.valueOf((int)(responseData[0])));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);
    }


    @Override
    public final void setSidetoneWnrOnOff(int onOff,LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_WNR_ONOFF",onOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_WNR_ONOFF, LorvevelMessageID.SIDETONE_WNR_SWITCH, params, delegate);
        flow.setExecution(this::doSetSidetoneWnrOnOffFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneWnrOnOffFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneWnrOnOff-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doSetSidetoneWnrOnOffCmd(flowObj,(int)flowObj.getParameter().get("KEY_SIDETONE_WNR_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneWnrOnOff-end");

    }

    /**
     * Sends the switch's low byte and echoes the int given.
     */
    private void doSetSidetoneWnrOnOffCmd(FlowObj flowObj, int onOff) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_WNR_SWITCH.getValue());
        sendStage.setRequestArray("data",new byte[]{(byte)onOff});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                performResult(flowObj,code,onOff);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }


    @Override
    public final void getSidetoneBeamformingSetting(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_BEAMFORMING_SETTING, LorvevelMessageID.SIDETONE_BEAMFORMING_SETTING, delegate);
        flow.setExecution(this::doGetSidetoneBeamformingSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneBeamformingSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doGetSidetoneBeamformingSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneBeamformingSettingCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneBeamformingSetting-end");

    }

    /**
     * Bits 0 and 1 of byte 0 fill the two beamforming flags, as in the HA read.
     */
    private void doGetSidetoneBeamformingSettingCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_BEAMFORMING_SETTINGS.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                byte responseData = stage.getResponseArray("data")[0];
                performResult(flowObj,code,new LorvevelBeamformingSetting((responseData&0x01)>0, (responseData>>1&0x01)>0));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void setSidetoneBeamformingSetting(LorvevelBeamformingSetting setting, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_BEAMFORMING_ONOFF",setting.getBeamformingOnOff());
        params.put("KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF",setting.getbeamformingModeControlOnOff());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_BEAMFORMING_SETTING, LorvevelMessageID.SIDETONE_BEAMFORMING_SETTING, params, delegate);
        flow.setExecution(this::doSetSidetoneBeamformingSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneBeamformingSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneBeamformingSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doSetSidetoneBeamformingSettingCmd(flowObj,(boolean)flowObj.getParameter().get("KEY_SIDETONE_BEAMFORMING_ONOFF"),
                (boolean)flowObj.getParameter().get("KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneBeamformingSetting-end");

    }

    /**
     * Flags go in bits 0 and 1 of one byte, so mode control alone gives 0x02.
     */
    private void doSetSidetoneBeamformingSettingCmd(FlowObj flowObj, boolean beamforming, boolean beamformingModeControl) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_BEAMFORMING_SETTINGS.getValue());
        byte data0 = (byte)0;
        data0 = (byte)((data0 | (beamforming?1:0))|(beamformingModeControl?1:0)<<1);
        sendStage.setRequestArray("data",new byte[]{data0});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                LorvevelBeamformingSetting setting= new LorvevelBeamformingSetting(beamforming,beamformingModeControl);
                performResult(flowObj,code,setting);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getSidetoneAfcSetting(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_AFC_SETTING, LorvevelMessageID.SIDETONE_AFC_SETTING, delegate);
        flow.setExecution(this::doGetSidetoneAfcSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneAfcSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doGetSidetoneAfcSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneAfcSettingCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneAfcSetting-end");

    }

    /**
     * Left AFC comes from bit 0 and right from bit 1 of byte 0.
     */
    private void doGetSidetoneAfcSettingCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_AFC_CONFIG.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                byte responseData = stage.getResponseArray("data")[0];
                performResult(flowObj,code,new LorvevelHaAfcSetting((responseData&0x01)>0, (responseData>>1&0x01)>0));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void setSidetoneAfcSetting(LorvevelHaAfcSetting setting, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_LEFT_AFC_ONOFF",setting.getLeftAfcOnOff());
        params.put("KEY_SIDETONE_RIGHT_AFC_ONOFF",setting.getRightAfcOnOff());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_AFC_SETTING, LorvevelMessageID.SIDETONE_AFC_SETTING, params, delegate);
        flow.setExecution(this::doSetSidetoneAfcSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneAfcSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneAfcSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doSetSidetoneAfcSettingCmd(flowObj,(boolean)flowObj.getParameter().get("KEY_SIDETONE_LEFT_AFC_ONOFF"),
                (boolean)flowObj.getParameter().get("KEY_SIDETONE_RIGHT_AFC_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneAfcSetting-end");

    }

    /**
     * Left goes in bit 0 and right in bit 1, so right alone gives 0x02.
     */
    private void doSetSidetoneAfcSettingCmd(FlowObj flowObj, boolean leftAFC, boolean rightAFC) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_AFC_CONFIG.getValue());
        byte data0 = (byte)0;
        data0 = (byte)((data0 | (leftAFC?1:0))|(rightAFC?1:0)<<1);
        sendStage.setRequestArray("data",new byte[]{data0});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                LorvevelHaAfcSetting setting = new LorvevelHaAfcSetting(leftAFC, rightAFC);
                performResult(flowObj,code,setting);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void restoreSidetoneSetting(int restoreType, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_RESTORE_TYPE",restoreType);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_SIDETONE_SETTING, LorvevelMessageID.SIDETONE_RESTORE_SETTING, params, delegate);
        flow.setExecution(this::doRestoreSidetoneSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doRestoreSidetoneSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doRestoreSidetoneSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doRestoreSidetoneSettingCmd(flowObj,(int)flowObj.getParameter().get("KEY_SIDETONE_RESTORE_TYPE"));

        gLogger.d(TAG,"function = doRestoreSidetoneSetting-end");

    }

    /**
     * Sends the restore type's low byte and echoes the int given.
     */
    private void doRestoreSidetoneSettingCmd(FlowObj flowObj, int restoreType) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_RESTORE_SETTING.getValue());
        sendStage.setRequestArray("data",new byte[]{(byte) restoreType});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                performResult(flowObj,code,restoreType);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    /**
     * Identifiers sent as the UInt16 config_type of each GET_HA_CONFIG, SET_HA_CONFIG or table
     * stage. Every value fits in a signed short, so the (short) casts at the call sites keep it
     * unchanged. The HA, hear-through, Vivid PT and sidetone groups use separate value ranges.
     */
    enum ConfigType{
        HA_LEVEL_INDEX (2,"HA_LEVEL_INDEX"),
        HA_LEVEL_SYNC_SWITCH (3,"HA_LEVEL_SYNC_SWITCH"),
        HA_LEVEL_MODE_MAXCOUNT (4, "HA_LEVEL_MODE_MAXCOUNT"),
        HA_VOLUME_INDEX (5,"HA_VOLUME_INDEX"),
        HA_VOLUME_SYNC_SWITCH (6,"HA_VOLUME_SYNC_SWITCH"),
        HA_MODE_INDEX (7,"HA_MODE_INDEX"),
        HA_SPECIFIC_MODE_TABLE (8,"HA_SPECIFIC_MODE_TABLE"),
        HA_AEA_CONFIGURATION (9,"HA_AEA_CONFIGURATION"),
        HA_WNR_SWITCH (10,"HA_WNR_SWITCH"),
        BEAMFORMING_SETTINGS (11,"BEAMFORMING_SETTINGS"),
        HA_AFC_CONFIG (12,"HA_AFC_CONFIG"),
        HA_INR_CONFIG (13,"HA_INR_CONFIG"),
        HA_USEREQ_SWITCH (14,"HA_USEREQ_SWITCH"),
        HA_USEREQ_GAIN (15,"HA_USEREQ_GAIN"),
        HA_SPEAKER_REFERENCE (16,"HA_SPEAKER_REFERENCE"),
        HA_PURETONE_GENERATOR (17,"HA_PURETONE_GENERATOR"),
        HA_MIXMODE_TOTALSETTING (18,"HA_MIXMODE_TOTALSETTING"),
        HA_HEARINGTUNINGMODE_SWITCH (19,"HA_HEARINGTUNINGMODE_SWITCH"),
        HA_MPTESTMODE_SWITCH (20,"HA_MPTESTMODE_SWITCH"),
        HA_RESTORE_SETTING (21,"HA_RESTORE_SETTING"),
        HA_MUTE (23,"HA_MUTE"),
        HA_HOWLING_DETECTION (24,"HA_HOWLING_DETECTION"),
        HA_MPO_ADJUSTMENT (25,"HA_MPO_ADJUSTMENT"),
        HA_INEAR_DETECTION (26,"HA_INEAR_DETECTION"),
        HA_MIC_CONTROL (28,"HA_MIC_CONTROL"),
        HA_HEARINGTESTMODE_SWITCH (32,"HA_HEARINGTESTMODE_SWITCH"),

        HEAR_THROUGH_SWITCH (4097,"HEAR_THROUGH_SWITCH"),
        HEAR_THROUGH_MODE (4098,"HEAR_THROUGH_MODE"),

        VIVIDPT_AFC_SWITCH (8193,"VIVIDPT_AFC_SWITCH"),
        VIVIDPT_LDNR_SWITCH (8194,"VIVIDPT_LDNR_SWITCH"),
        VIVIDPT_MODE (8197,"VIVIDPT_MODE"),
        VIVIDPT_GAINTABLE_MAXCOUNT (8198,"VIVIDPT_GAINTABLE_MAXCOUNT"),
        VIVIDPT_GAINTABLE_INDEX (8199,"VIVIDPT_GAINTABLE_INDEX"),

        SIDETONE_SWITCH (12289,"SIDETONE_SWITCH"),
        SIDETONE_LEVEL_INDEX (12290,"SIDETONE_LEVEL_INDEX"),
        SIDETONE_LEVEL_SYNC_SWITCH (12291,"SIDETONE_LEVEL_SYNC_SWITCH"),
        SIDETONE_LEVEL_MODE_MAXCOUNT (12292, "SIDETONE_LEVEL_MODE_MAXCOUNT"),
        SIDETONE_VOLUME_INDEX (12293,"SIDETONE_VOLUME_INDEX"),
        SIDETONE_VOLUME_SYNC_SWITCH (12294,"SIDETONE_VOLUME_SYNC_SWITCH"),
        SIDETONE_MODE_INDEX (12295,"SIDETONE_MODE_INDEX"),
        SIDETONE_SPECIFIC_MODE_TABLE (12296,"SIDETONE_SPECIFIC_MODE_TABLE"),
        SIDETONE_WNR_SWITCH (12298,"SIDETONE_WNR_SWITCH"),
        SIDETONE_BEAMFORMING_SETTINGS (12299,"SIDETONE_BEAMFORMING_SETTINGS"),
        SIDETONE_AFC_CONFIG (12300,"SIDETONE_AFC_CONFIG"),
        SIDETONE_USEREQ_SWITCH (12302,"SIDETONE_USEREQ_SWITCH"),
        SIDETONE_USEREQ_GAIN (12303,"SIDETONE_USEREQ_GAIN"),
        SIDETONE_RESTORE_SETTING (12309,"SIDETONE_RESTORE_SETTING");

        /**
         * mName repeats the constant's own name, and getName returns it.
         */
        private int mValue;
        private String mName;

        ConfigType(int value, String name) {
            mValue = value;
            mName = name;
        }

        public int getValue() {
            return mValue;
        }

        public String getName() {
            return mName;
        }
    }
}
