/*
 * Controls one AB158x-family device. Each public API call packs its arguments into a FlowObj
 * parameter map and queues it on mLorvevelSDK. When the SDK runs that flow, execFlow invokes the
 * flow's execution hook or dispatches to the matching do method, which sends commands through one
 * of four managers. Replies arrive here as listener callbacks, which build a message for
 * mLorvevelSDK.mRunningFlow and deliver it through updateResult or the flow's update hook; both
 * then start the next flow. Unsolicited pushes go to updateGlobalResult. Partner and side flags,
 * cached ANC settings, gesture lists and a pending LE audio group are shared across these paths.
 */
package com.lorvevel.sdk;

import android.media.MediaPlayer;
import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceRole;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.DeviceType;
import android.content.Context;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import java.io.File;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.utils.AudioChannel;
import java.util.LinkedList;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelAdaptiveEqInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.message.LorvevelWindInfo;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncPerformanceInfo;


/**
 * Control for one connected device. It registers itself as listener on the three MMI managers and
 * the ANC manager, so their callbacks all arrive on this instance.
 * <p>
 * This class queues each request as a FlowObj through LorvevelSDK.addFlow. The matching do* method
 * later sends commands through the MMI managers or answers from cached state.
 * <p>
 * Device control for AB158x-family headsets. Each feature has a public method that only queues a
 * FlowObj, tagged with a flow enum and a message ID, on the SDK, and a matching do method that
 * runs when the SDK executes that flow. Most commands go through the 1568 MMI manager. Dynamic L/R
 * uses the 158x MMI manager, and ANC training uses the ANC manager.
 * <p>
 * The Top control, all api control are here.
 * <p>
 * Device function control for Lorvevel AB158x series devices.
 * <p>
 * Bridges the device control API to the 158x MMI manager. Public calls only queue a FlowObj on
 * mLorvevelSDK. The matching do* method sends the request when that flow runs. The listener
 * callbacks turn device responses into a result for mLorvevelSDK.mRunningFlow through updateResult.
 * <p>
 * Turns agent and partner notifications from the MMI and ANC managers into results for the flow
 * currently running in mLorvevelSDK. Most callbacks drop a notification when no flow is running;
 * notifyIrOnOff, notifyCustomResp and notifyFwInfo post a result regardless.
 * <p>
 * Turns MMI and ANC notifications from the device into status messages for SDK callers. It keeps
 * the last ANC settings, sidetone state and pending LE audio group needed to build them.
 * <p>
 * The Class AB158xDeviceControl.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl,
    LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    /**
     * Used both as the log tag and as the key under which the constructor registers this instance
     * on each of the four managers, so all four registrations share one key.
     */
    protected String TAG = AB158xDeviceControl.class.getSimpleName();
    /**
     * Shared logger instance obtained once. Several methods log whole messages after serializing
     * them with Gson.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Player for the music that runs during a sealing check with music. playMusic creates it on
     * its own thread, and stopPlayMusic releases it and sets it back to null on another thread, so
     * null means no player is held.
     */
    MediaPlayer mPlayer = null;

    // --- KEY of device control info ----------------------------------------------------------- /
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    /**
     * The key strings below name FlowObj parameter entries. DEVICE_CHANNEL and BEHAVIOR carry the
     * setFindMyBuds arguments. After the find-me stage succeeds, OnRespSuccess reads them back
     * from the running flow and copies them into mFindMeChannel and mFindMeState.
     */
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    /**
     * MULTIAI holds the voice assistant index given to setMultiAIStatus. doSetMultiAiStatus
     * unboxes it as an Integer and narrows it to a byte when sending.
     */
    private final String KEY_MULTI_AI = "MULTIAI";
    /**
     * GESTURE holds the requested gesture ID for a read. notifyGetKeyMap decides from it: 0xFF
     * asks for every gesture, 0xFE for even IDs, 0xFD for odd IDs, and any other value for that
     * single ID.
     */
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    /**
     * RESET_GESTURE holds the reset target that doResetGestureStatus reads: 0xFF, 253, 254 or
     * another gesture ID.
     */
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    /**
     * ANC_PASSTHRU_FILTER is the UI filter ordinal from LorvevelAncSettings, not the device code.
     * OnAncTurnOff reads it from the running flow and posts a result only when it is 0.
     */
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    /**
     * ANC_PASSTHRU_GAIN is a Double in UI units. The do methods multiply it by 100 and truncate to
     * a short before sending, so 0.75 is sent as 75.
     */
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    /**
     * ANC_FILTER_MODE and ANC_SYNC_MODE are Integers. A sync mode of -1 means that, when the
     * request was queued, the cached feature capabilities did not report sync mode support.
     */
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";
    /**
     * AUTO_PAUSE_ONOFF is a Boolean. AUTO_POWER_OFF_INTERVAL is in minutes; it becomes seconds
     * only when sent, and notifySetAutoPowerOffStatus echoes the minute value back.
     */
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";
    /**
     * SMART_SWITCH_STATUS takes 1 or 2. doSetSmartSwitchStatus sends no command for any other
     * value.
     */
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    /**
     * SEND_CUSTOM_CMD holds the raw command bytes and RESP_CUSTOM_TYPE a Byte response type. Both
     * go to the MMI manager unchanged.
     */
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    /**
     * SHARE_MODE_ONOFF, TOUCH_STATUS and ADVANCED_PASSTHROUGH_STATUS are read back with primitive
     * casts, so their boxed types must match: a Byte for share mode and Integers for the two
     * switches.
     */
    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    private final String TOUCH_STATUS = "TOUCH_STATUS";
    private final String ADVANCED_PASSTHROUGH_STATUS = "ADVANCED_PASSTHROUGH_STATUS";
    /**
     * KEY_SIDETONE_INFO stores a reference to the caller's LorvevelSidetoneInfo. Its on flag and
     * level are read when the flow runs, not when it is queued.
     */
    private final String KEY_SIDETONE_INFO = "KEY_SIDETONE_INFO";
    /**
     * The game chat mix ratio and the mic volume are range-checked only when the flow runs,
     * against 0..20 and 0..100.
     */
    private final String KEY_GAME_CHAT_MIX_RATIO = "KEY_GAME_CHAT_MIX_RATIO";
    private final String KEY_GAME_MIC_VOLUME = "KEY_GAME_MIC_VOLUME";
    /**
     * Flags for environment and wind detection. Only 0 and 1 lead to a command.
     */
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";
    private final String KEY_WIND_DETECTION_STATUS = "KEY_WIND_DETECTION_STATUS";
    /**
     * Input and output paths passed to AncUserTriggerUtils.init when training starts.
     */
    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";
    /**
     * Per-side offset and coefficient entries for updateAncUserTriggerCoef. The offsets are
     * Integers and the coefficients byte arrays, and OnAncTurnOn echoes all four back from the
     * running flow.
     */
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";
    /**
     * Holds the caller's LorvevelEarCanalCompensationInfo. doSetEarCanalCompensationStatus copies
     * only its on/off value into the cached info.
     */
    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";
    private final String KEY_ANC_STREAM_STATUS = "KEY_ANC_STREAM_STATUS";
    /**
     * The stored string is SEALING_MUSIC_PATH, without the KEY_ prefix. getSealingStatusWithMusic
     * and doGetSealingStatusWithMusic use that same literal.
     */
    private final String KEY_SEALING_MUSIC_PATH = "SEALING_MUSIC_PATH";
    /**
     * Adaptive EQ flags. The out-of-ear and suspend-update requests compare the flag with 1 to get
     * a boolean, so 2 counts as off. The detection-status flag is passed on as an int.
     */
    private final String ADAPTIVE_EQ_DETECTION_STATUS = "ADAPTIVE_EQ_DETECTION_STATUS";
    private final String ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS = "ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS";
    private final String ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = "ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS";
    /**
     * PARTNER_EXIST is written into a flow's map when its do method runs. notifyAdaptiveEqIndex
     * and notifyFullAdaptiveAncPerformanceData therefore read the partner state from when the
     * request was sent, not the live flag.
     */
    private final String PARTNER_EXIST = "PARTNER_EXIST";

    /**
     * Full adaptive ANC entries. The index is a UI filter ordinal that the do methods translate.
     * The remaining values are read back with byte casts, so they must be stored as Byte.
     */
    private final String KEY_FULL_ADAPTIVE_ANC_INDEX = "KEY_FULL_ADAPTIVE_ANC_INDEX";
    private final String KEY_FULL_ADAPTIVE_ANC_MODE = "KEY_FULL_ADAPTIVE_ANC_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE =
        "KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE =
        "KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE";
    private final String KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE =
        "KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE";
    private final String KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE =
        "KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE";
    private final String KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME =
        "KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME";

    /**
     * LE audio broadcast entries: scan mode, selected source, subgroup to play, BIS index and
     * broadcast code. Each is read by the matching do...Flow method when its flow runs.
     */
    private final String KEY_BIS_SCAN_MODE = "KEY_BIS_SCAN_MODE";
    private final String KEY_BIS_BROADCAST_SOURCE = "KEY_BIS_BROADCAST_SOURCE";
    private final String KEY_BIS_PLAY_SBUGROUP = "KEY_BIS_PLAY_SBUGROUP";
    private final String KEY_BIS_PLAY_INDEX = "KEY_BIS_PLAY_INDEX";
    private final String KEY_BROADCAST_CODE = "KEY_BROADCAST_CODE";
    /**
     * NV key entries: the LorvevelNvkeyInfo for a write, and for a read the left-role flag plus a
     * Short key ID.
     */
    private final String KEY_NVKEY_RESP_NVID_INFO = "KEY_NVKEY_RESP_NVID_INFO";
    private final String KEY_NVKEY_RESP_NVID_LEFT_ROLE = "KEY_NVKEY_RESP_NVID_LEFT_ROLE";
    private final String KEY_NVKEY_RESP_NVID_ID = "KEY_NVKEY_RESP_NVID_ID";
    /**
     * Left-role flags for DSP suspend and resume. The do methods compare them with mIsAgentRight
     * to choose AGENT or PARTNER.
     */
    private final String KEY_DSP_SUSPEND_LEFT_ROLE = "KEY_DSP_SUSPEND_LEFT_ROLE";
    private final String KEY_DSP_RESUME_LEFT_ROLE = "KEY_DSP_RESUME_LEFT_ROLE";

    /**
     * Dynamic L/R entries: the on/off Integer, the requested gesture type for a read, and the
     * gesture settings list for a write.
     */
    private final String KEY_DYNAMIC_LR_STATUS = "KEY_DYNAMIC_LR_STATUS";
    private final String KEY_DYNAMIC_LR_GESTURE = "KEY_DYNAMIC_LR_GESTURE";
    private final String KEY_DYNAMIC_LR_GESTURE_LIST = "KEY_DYNAMIC_LR_GESTURE_LIST";


    /**
     * The owning SDK. It holds the flow queue, the running flow and the lock that updateResult
     * takes, plus flags this class writes, such as gIsPartnerExisting and gFeatureCapabilities.
     */
    LorvevelSDK mLorvevelSDK;
    /**
     * Connector for this device. It supplies the device, the linker host and the Android context
     * that every MmiStage command needs.
     */
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    /**
     * Target address shared by all four managers and by the device info this class reports.
     */
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * Holds what is learned about the partner bud: name, firmware, battery level, role and
     * channel. Nothing connects to it directly, and doGetDeviceInfo sets its MAC to the agent's
     * target address.
     */
    LorvevelDevice mLorvevelDevicePartner;
    /**
     * GATT parameters for BLE or LE audio links, SPP parameters otherwise. The constructor chooses
     * them once.
     */
    LinkParam mLinkParam;

    /**
     * Last find-me channel and behavior the device accepted. doGetFindMyBuds answers from these
     * without a device query, so both read 0 until the first set succeeds.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;

    /**
     * Set by notifyAgentIsRight. It decides which reported value is left and which is right in
     * sealing, environment, adaptive EQ and ANC performance results, which gesture IDs belong to
     * the absent side, and which bud an NV key or DSP request goes to.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Current partner presence, written by notifyPartnerIsExisting and by TWS_STATUS pushes in
     * updateGlobalResult, and mirrored into mLorvevelSDK.gIsPartnerExisting. execFlow copies it
     * onto each flow as that flow starts.
     */
    volatile boolean mIsPartnerExisting = false;

    // for multi-connection (false=default)
    volatile boolean mIsSetPartnerMultiAi = false;
    /**
     * mSetAiIndex is the index doSetMultiAiStatus last sent, and the value notifyReloadNv reports.
     * The flag above records that the partner reloaded successfully; it is cleared at the start of
     * each set.
     */
    volatile int mSetAiIndex = 0;
    /**
     * Agent index from the last agent reply in notifyGetVaIndex. A read succeeds only if the
     * partner reply equals it.
     */
    volatile int mGetAiIndex = 0;

    // for set get
    volatile byte mAncIndex;
    /**
     * Receives the agent DSP on/off byte from OnPassThrough and from the fallback branch of
     * OnAncTurnOn.
     */
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;

    /**
     * All four managers share one host and one set of link parameters. Most plain get and set
     * commands go through mLorvevelMmiMgr or mLorvevelMmiMgr1568, MmiStage commands go through
     * mLorvevelMmiMgr158x, and ANC training, detection and adaptive features go through
     * mLorvevelAncMgr.
     */
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelAncMgr mLorvevelAncMgr;
    /**
     * Timer and task that post a parsed LE audio group 500 ms after it arrives, unless a metadata
     * push comes first. startTimerForLeAudioGroup always replaces both.
     */
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;
    /**
     * LE audio group waiting for its metadata. The 0x2201 push sets it, and callbackPaReport takes
     * and clears it.
     */
    LorvevelLeAudioGroup mLeAudioGroup;

    // for saving sidetone action state
    boolean mSidetoneIsOn = false;

    // flag for stop anc user trigger
    boolean mStopAncUserTriggerResult = false;

    // agent partner left/right iir ui and fir coefficients
    byte[] _agent_iir_ui_data = new byte[100];
    /**
     * Each FIR buffer holds 300 four-byte coefficients. Fragment 0x01 fills bytes 0 to 639 and
     * fragment 0x02 fills bytes 640 to 1199. Fragment 0x00 replaces the IIR buffers whole.
     */
    byte[] _agent_fir_coef_data = new byte[1200];
    byte[] _partner_iir_ui_data = new byte[100];
    byte[] _partner_fir_coef_data = new byte[1200];

    // save adaptive eq status
    byte _adaptive_eq_status = 0x00;

    // save current of adaptive eq index
    int mAgentAdaptiveEqIndex = -1;

    /**
     * The one cached ANC state, shared by the set path, the ANC notifications and the NV
     * write-back. Results put this object itself into their message list.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();
    /**
     * Ear canal compensation state. doGetEarCanalCompensationStatus replaces it with a fresh
     * object, while a set request updates whichever object is current.
     */
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();

    /**
     * mGotDynamicLRGestureSetting holds the combined left and right gestures from the last read or
     * successful write. mToSetDynamicLRGestureSetting holds the merged list being written.
     */
    List<LorvevelGestureInfo> mGotDynamicLRGestureSetting = new ArrayList();
    List<LorvevelGestureInfo> mToSetDynamicLRGestureSetting = new ArrayList();

    /**
     * Binds to the connector's device and host, then builds one manager of each kind on the same
     * address, host and link parameters. Each manager registers this instance as its listener
     * under TAG and is set to stop when a command fails.
     */
    public AB158xDeviceControl(LorvevelSDK lorvevelSDK, LorvevelConnector con) {
        super();
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = con;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // The partner device takes the agent's preferred protocol. Its other fields stay empty
        // until replies for the partner role fill them.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());

        // BLE and LE audio links use GATT parameters with the related device MAC. Every other
        // protocol falls back to SPP on the target address.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
            mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            GattLinkParam glp = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            glp.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            mLinkParam = glp;
        } else { // spp
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // The do methods call these managers without null checks, so all four must be built here
        // before any flow runs.
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr.addListener(TAG, this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);

        mLorvevelMmiMgr1568 = new LorvevelMmiMgr1568(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr1568.addListener(TAG, this);
        mLorvevelMmiMgr1568.setMgrStopWhenFail(true);

        mLorvevelMmiMgr158x = new LorvevelMmiMgr158x(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr158x.addListener(TAG, this);
        mLorvevelMmiMgr158x.setMgrStopWhenFail(true);

        mLorvevelAncMgr = new LorvevelAncMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelAncMgr.addListener(TAG, this);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    public final LorvevelMmiMgr1568 getLorvevelMmiMgr1568() {
        return mLorvevelMmiMgr1568;
    }

    public final LorvevelMmiMgr158x getLorvevelMmiMgr158x() {
        return mLorvevelMmiMgr158x;
    }

    public final LorvevelAncMgr getLorvevelAncMgr() {
        return mLorvevelAncMgr;
    }

    /**
     * Handles pushes that no request asked for. TWS_STATUS only refreshes the partner flag and its
     * SDK copy and is not passed on. The listed IDs are marked as push and sent to
     * onGlobalChanged, and any other ID is dropped. It takes no lock and never advances the flow
     * queue.
     */
    protected final void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg msgContent) {
        gLogger.d(TAG,"function = updateGlobalResult");
        switch (msgContent.getMsgID()) {
            case TWS_STATUS:
                // The content must be a Boolean. notifyUpdateDeviceStatus builds it as value != 0.
                mIsPartnerExisting = (boolean)msgContent.getMsgContent();
                mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG,"variable = mIsPartnerExisting: " + mIsPartnerExisting);
                break;
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case TOUCH_STATUS:
            case ADVANCED_PASSTHROUGH_STATUS:
            case ENVIRONMENT_DETECTION_INFO:
            case ADAPTIVE_EQ_INDEX:
            case ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case WIND_INFO:
            case LEAUDIO_BROADCAST_SOURCE:
            case LEAUDIO_SUBGROUP:
            case LEAUDIO_BIG_SYNC:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_BIG_INFO:
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                gLogger.d(TAG,"result = " + new Gson().toJson(msgContent));
                msgContent.setPush(true);
                onGlobalChanged(status, msgContent);
                break;
            default:
                break;
        }
    }


    /**
     * Delivers a result to whichever flow is running when it is called, which need not be the flow
     * that caused the reply, and then always asks the SDK to run the next flow.
     */
    protected final void updateResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            // The first tryLock returns at once; only if it fails does the second wait, for up to
            // 3000 ms. If both fail, no callback is made, but the queue still advances below.
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // With no running flow the message is dropped.
                if (mLorvevelSDK.mRunningFlow != null) {
                    // Call the corresponding callback
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                    // Stop the music started for the sealing check
                    if (mLorvevelSDK.mRunningFlow.getFlowEnum() != null &&
                            mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                        stopPlayMusic();
                    }
                }
            }
        } catch (Exception e) {
            // An InterruptedException from the timed wait also lands here and is only logged.
            gLogger.e(e);
        } finally {
            // Unlocks only when this thread holds the lock, because it may never have been taken.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }
        // Reached on every path, including when the lock was not taken or no flow was running.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Only the message ID comes from resultFlowObj. updateResult sends the callback to
     * mLorvevelSDK.mRunningFlow, whichever flow that is at the time.
     */
    final void updateCancelResult(FlowObj resultFlowObj, String failReason) {
        // The content is a string: for example, reason "Partner is not found." gives "CANCEL:
        // Partner is not found.".
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(resultFlowObj.getMsgID());
        msg.setMsgContent("CANCEL: " + failReason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
    }

    /**
     * Same as updateCancelResult, but with STATUS_FAIL and the prefix "FAIL: ".
     */
    final void updateFailResult(FlowObj resultFlowObj, String failReason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(resultFlowObj.getMsgID());
        msg.setMsgContent("FAIL: " + failReason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Starts one flow. It first records the current partner state on the flow; doGetBatteryInfo
     * and OnBattery later read it from there. A flow built with setExecution runs that hook and
     * returns, and older flows fall through to the switch. It always returns true, also for enums
     * with no case, such as GET_SDK_VERSION, which then run nothing.
     */
    @Override
    protected final boolean execFlow(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + resultFlowObj.getFlowEnum());
        resultFlowObj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG, "variable = " + new Gson().toJson(resultFlowObj));

        // As the log below says, performExecution is false when the flow has no execution hook.
        // The dynamic L/R set, dynamic L/R gesture and LE audio flows set a hook; the rest rely on
        // the switch.
        if (resultFlowObj.performExecution()) {
            return true;
        } else {
            gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");
        }

        switch (resultFlowObj.getFlowEnum()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(resultFlowObj);
                break;
            case GET_ANC_SETTINGS:
                doGetAncSettings(resultFlowObj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(resultFlowObj);
                break;
            case GET_AUTO_POWER_OFF_STATUS:
                doGetAutoPowerOffStatus(resultFlowObj);
                break;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(resultFlowObj);
                break;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(resultFlowObj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(resultFlowObj);
                break;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(resultFlowObj);
                break;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(resultFlowObj);
                break;
            case GET_SEALING_STATUS:
                doGetSealingStatus(resultFlowObj);
                break;
            case GET_SEALING_STATUS_WITH_MUSIC:
                doGetSealingStatusWithMusic(resultFlowObj);
                break;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(resultFlowObj);
                break;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(resultFlowObj);
                break;
            case GET_TOUCH_STATUS:
                doGetTouchStatus(resultFlowObj);
                break;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(resultFlowObj);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(resultFlowObj);
                break;
            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus(resultFlowObj);
                break;
            case GET_GAME_CHAT_MIX_RATIO:
                doGetGameChatMixRatio(resultFlowObj);
                break;
            case GET_GAME_MIC_VOLUME:
                doGetGameMicVolume(resultFlowObj);
                break;
            case GET_DYNAMIC_LR_STATUS:
                doGetDynamicLRStatus(resultFlowObj);
                break;
            case GET_ADVANCED_PASSTHROUGH_STATUS:
                doGetAdvancedPassthroughStatus(resultFlowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(resultFlowObj);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(resultFlowObj);
                break;
            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus(resultFlowObj);
                break;
            case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                doGetAdaptiveEqDetectionStatus(resultFlowObj);
                break;
            case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                doGetAdaptiveEqDetectionRuntimeStatus(resultFlowObj);
                break;
            case GET_ADAPTIVE_EQ_INDEX:
                doGetAdaptiveEqInfo(resultFlowObj);
                break;
            case GET_FULL_ADAPTIVE_ANC_STATUS:
                doGetFullAdaptiveAncStatus(resultFlowObj);
                break;
            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                doGetAdaptiveEqOutOfEarDetectionStatus(resultFlowObj);
                break;
            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                doGetAdaptiveEqSuspendUpdateStatus(resultFlowObj);
                break;
            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                doGetFullAdaptiveAncPerformance(resultFlowObj);
                break;
            case GET_WIND_INFO:
                doGetWindInfo(resultFlowObj);
                break;
            case GET_AUDIO_FEATURE_CAPABILITY:
                doGetAudioFeatureCapability(resultFlowObj);
                break;
            case GET_NVKEY_RESP_NVID:
                doGetNvkeyInfo(resultFlowObj);
                break;
            case GET_WIND_DETECTION_STATUS:
                doGetWindDetectionStatus(resultFlowObj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(resultFlowObj);
                break;
            case SET_ANC_SETTINGS:
                doSetAncSettings(resultFlowObj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(resultFlowObj);
                break;
            case SET_AUTO_POWER_OFF_STATUS:
                doSetAutoPowerOffStatus(resultFlowObj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(resultFlowObj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(resultFlowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(resultFlowObj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(resultFlowObj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(resultFlowObj);
                break;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(resultFlowObj);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(resultFlowObj);
                break;
            case SET_SIDETONE_STATUS:
                doSetSidetoneStatus(resultFlowObj);
                break;
            case SET_GAME_CHAT_MIX_RATIO:
                doSetGameChatMixRatio(resultFlowObj);
                break;
            case SET_GAME_MIC_VOLUME:
                doSetGameMicVolume(resultFlowObj);
                break;
            case SET_ADVANCED_PASSTHROUGH_STATUS:
                doSetAdvancedPassthroughStatus(resultFlowObj);
                break;
            case START_ANC_USER_TRIGGER:
                doStartAncUserTrigger(resultFlowObj);
                break;
            case STOP_ANC_USER_TRIGGER:
                doStopAncUserTrigger(resultFlowObj);
                break;
            case RESTORE_ANC_USER_TRIGGER_COEF:
                doRestoreAncUserTriggerCoef(resultFlowObj);
                break;
            case UPDATE_ANC_USER_TRIGGER_COEF:
                doUpdateAncUserTriggerCoef(resultFlowObj);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(resultFlowObj);
                break;
            case SET_EAR_CANAL_COMPENSATION_STATUS:
                doSetEarCanalCompensationStatus(resultFlowObj);
                break;
            case SET_ADAPTIVE_EQ_DETECTION_STATUS:
                doSetAdaptiveEqDetectionStatus(resultFlowObj);
                break;
            case SET_FULL_ADAPTIVE_ANC_STATUS:
                doSetFullAdaptiveAncStatus(resultFlowObj);
                break;
            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                doSetAdaptiveEqOutOfEarDetectionStatus(resultFlowObj);
                break;
            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                doSetAdaptiveEqSuspendUpdateStatus(resultFlowObj);
                break;
            case SET_NVKEY_RESP_NVID:
                doSetNvkeyInfo(resultFlowObj);
                break;
            case SUSPEND_DSP:
                doSuspendDsp(resultFlowObj);
                break;
            case RESUME_DSP:
                doResumeDsp(resultFlowObj);
                break;
            case SET_WIND_DETECTION_STATUS:
                doSetWindDetectionStatus(resultFlowObj);
                break;
            case SET_PURE_ANC_GAIN:
                doSetPureAncGain(resultFlowObj);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Runs listener code on a new thread, so it never runs while the caller holds gFairLocker.
     * Read-type enums go to onRead and change-type enums go to onChanged. In each case the global
     * handler is called before the flow's own listener. Enums not listed get no callback here.
     * Exceptions from either listener are caught and
     * logged inside the thread.
     */
    protected final void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flows whose results go through performReadResult or performChangedResult,
                    // such as the dynamic L/R gesture and LE audio flows, are not listed here and
                    // get no callback from this method.
                    switch (resultFlowObj.getFlowEnum()) {
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_AUTO_POWER_OFF_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_SEALING_STATUS_WITH_MUSIC:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_TOUCH_STATUS:
                        case SEND_CUSTOM_CMD:
                        case GET_SDK_VERSION:
                        case GET_SHARE_MODE_STATE:
                        case GET_SIDETONE_STATUS:
                        case GET_GAME_CHAT_MIX_RATIO:
                        case GET_GAME_MIC_VOLUME:
                        case GET_DYNAMIC_LR_STATUS:
                        case GET_ADVANCED_PASSTHROUGH_STATUS:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                        case GET_EAR_CANAL_COMPENSATION_STATUS:
                        case GET_ADAPTIVE_EQ_DETECTION_STATUS:
                        case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
                        case GET_ADAPTIVE_EQ_INDEX:
                        case GET_FULL_ADAPTIVE_ANC_STATUS:
                        case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                        case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                        case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
                        case GET_WIND_INFO:
                        case GET_AUDIO_FEATURE_CAPABILITY:
                        case GET_NVKEY_RESP_NVID:
                        case GET_WIND_DETECTION_STATUS:
                            // onGlobalRead runs first, then the flow's own listener if one was
                            // given. getTwsConnectStatus may be queued with a null listener.
                            onGlobalRead(code, msg);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onRead(code, msg);
                            }
                            break;
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_AUTO_POWER_OFF_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SMART_SWITCH_STATUS:
                        case SET_TOUCH_STATUS:
                        case SET_SHARE_MODE:
                        case SET_SIDETONE_STATUS:
                        case SET_GAME_CHAT_MIX_RATIO:
                        case SET_GAME_MIC_VOLUME:
                        case SET_ADVANCED_PASSTHROUGH_STATUS:
                        case START_ANC_USER_TRIGGER:
                        case STOP_ANC_USER_TRIGGER:
                        case RESTORE_ANC_USER_TRIGGER_COEF:
                        case UPDATE_ANC_USER_TRIGGER_COEF:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                        case SET_EAR_CANAL_COMPENSATION_STATUS:
                        case SET_ADAPTIVE_EQ_DETECTION_STATUS:
                        case SET_FULL_ADAPTIVE_ANC_STATUS:
                        case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
                        case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
                        case SET_NVKEY_RESP_NVID:
                        case SUSPEND_DSP:
                        case RESUME_DSP:
                        case SET_WIND_DETECTION_STATUS:
                        case SET_PURE_ANC_GAIN:
                            onGlobalChanged(code, msg);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(code, msg);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    /**
     * Queues a TWS status read. notifyUpdateDeviceStatus also calls this, with a null listener,
     * when the partner link state changes.
     */
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends two queries. Only notifyPartnerIsExisting posts the TWS_STATUS result, and only while
     * this flow is the running flow.
     */
    public final void doGetTwsConnectStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    /**
     * Queues a device info read. The result is assembled from several replies and posted from
     * notifyFwInfo.
     */
    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The new name travels in the parameter map under DEVICE_NAME, and OnRespSuccess echoes it
     * back as the content of the result.
     */
    @Override
    public final void setDeviceName(final String newDeviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("DEVICE_NAME", newDeviceName);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }
    // Utilities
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
     * Counterpart of performReadCallbackByThread that always calls onChanged.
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
     * Update hook for new-style read flows. It takes the same lock and queue steps as
     * updateResult, but the callbacks go through onRead and no sealing music is stopped.
     */
    private void performReadResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performReadResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    performReadCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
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
     * Update hook for new-style set flows; the callbacks go through onChanged.
     */
    private void performChangedResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performChangedResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    performChangedCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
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
     * Wraps the content in a message with the flow's own message ID and hands it to the flow's
     * update hook. It returns false and delivers nothing when the flow has no hook; callers such
     * as onResponseTimeout then fall back to updateResult.
     */
    private boolean performResult(FlowObj flowObj, LorvevelStatusCode statusCode, Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowObj.getMsgID());
        msg.setMsgContent(content);
        if (flowObj.performUpdate(statusCode, msg)) {
            return true;
        } else {
            gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
            return false;
        }
    }

    /**
     * Maps a device status byte to a code: 0 is success, and any other value, for example 0x03, is
     * failure.
     */
    private boolean performResult(FlowObj flowObj, byte resultStatus, Object content){
        LorvevelStatusCode statusCode = (resultStatus==0)?LorvevelStatusCode.STATUS_SUCCESS:LorvevelStatusCode.STATUS_FAIL;
        return performResult(flowObj, statusCode, content);
    }

    /**
     * Each of these helpers prefixes the reason, giving for example "FAIL: bad status", and
     * returns false for flows without an update hook.
     */
    final boolean performFailResult(FlowObj flowObj, String failReason) {
        String message = "FAIL: " + failReason;
        return performResult(flowObj, LorvevelStatusCode.STATUS_FAIL, message);
    }

    final boolean performCancelResult(FlowObj flowObj, String failReason) {
        String message = "CANCEL: " + failReason;
        return performResult(flowObj, LorvevelStatusCode.STATUS_CANCEL, message);
    }

    final boolean performTimeoutResult(FlowObj flowObj, String failReason) {
        String message = "TIMEOUT: " + failReason;
        return performResult(flowObj, LorvevelStatusCode.STATUS_TIMEOUT, message);
    }

    /**
     * Sends the agent queries and, when a partner is known, the partner queries, and sets roles at
     * once from the cached partner flag. The result comes later: notifyDeviceName stores names,
     * notifyFwVersion stores versions and asks for firmware info, and notifyFwInfo posts one
     * device or both.
     */
    public final void doGetDeviceInfo(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        // The device MAC is taken from the connection's target address. In the partner branch
        // below, the partner gets the same address.
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);

        // Get partner information
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            // With a partner, the agent is the TWS master and the partner the TWS slave; only the
            // master is marked connectable.
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }


    /**
     * On earbuds a missing partner cancels the rename. Otherwise the name goes to the agent and is
     * relayed to the partner when one exists. OnRespSuccess posts the result on the plain stage
     * when there is no partner and on the relay stage when there is one.
     */
    public final void doSetDeviceName(FlowObj flowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");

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

    /**
     * Answers from the cached find-me values, with no device traffic.
     */
    public final void doGetFindMyBuds(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");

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
     * Translates the public channel and behavior codes into findMe arguments. Channel 1 gives side
     * 1, channel 2 gives side 0, channels 0 and 3 give side 2, and any other channel keeps side 0.
     * Behavior 1 gives actions (0,1), 2 gives (1,0), 3 gives (1,1), and any other value gives
     * (0,0).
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

        // When the device accepts the find-me stage, OnRespSuccess posts the result and caches the
        // request's channel and behavior.
        mLorvevelMmiMgr.findMe(firstAction, secondAction, commonDataSide);

        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * On earbuds a missing partner cancels the read. Otherwise the reply is built at once from the
     * SDK's gFotaStatus, with no device query.
     */
    public final void doGetRunningOTAInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doGetRunningOTAInfo: Partner is not found.");
        }else {
            LorvevelOTAInfo lorvevelOTAInfo = new LorvevelOTAInfo();

            lorvevelOTAInfo.setFotaStatus(mLorvevelSDK.gFotaStatus);

            LorvevelOTAInfoMsg lorvevelOTAInfoMsg = new LorvevelOTAInfoMsg(lorvevelOTAInfo);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelOTAInfoMsg);
        }

        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /**
     * The sync mode is chosen when the call is queued: 2 if the cached feature capabilities report
     * sync mode support, otherwise -1. notifyAudioFeatureCapability replaces gFeatureCapabilities.
     */
    @Override
    public final void setPureAncGain(double consumerGain, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setPureAncGain-begin");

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

    /**
     * Sends only the gain, multiplied by 100 and truncated to a short, so 1.25 is sent as 125 and
     * -0.5 as -50. A sync mode of -1 is passed on as byte -1. notifySetAncPassThruPureGainOnly
     * posts the PURE_ANC_GAIN result.
     */
    public final void doSetPureAncGain(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPureAncGain-begin");

        double consumerGain = (double) flowObj.getParameter().get("ANC_PASSTHRU_GAIN");
        int currentSyncMode = (int) flowObj.getParameter().get("ANC_SYNC_MODE");

        byte aumAncSyncMode = -1;

        if (currentSyncMode != -1) {
            aumAncSyncMode = (byte) currentSyncMode;
        }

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

    /**
     * Asks for the ANC status before the pass-through gain. notifyAncStatus caches the filter and
     * ANC gain, and notifyGetPassThruGain then builds and posts the settings, so the gain reply
     * must come after the status reply.
     */
    public final void doGetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");

        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    /**
     * Writes the sync mode into the caller's settings object before copying its values into the
     * flow map, so afterwards the caller sees 2 or -1 in that object.
     */
    @Override
    public final void setAncSetting(LorvevelAncSettings lorvevelAncSettings, boolean isSaveNV, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");

        int currentSyncMode = -1;
        if (mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
            currentSyncMode = 2;
        }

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


    /**
     * UI filter OFF, or any UI value without an ANC or pass-through case, maps to device filter 0
     * and sends only turnAncOff; OnAncTurnOff then posts the result. Otherwise ANC is turned on
     * with the device filter and mode, and then the gain is set. Without NV saving,
     * notifySetAncPassThruGain posts the result; with saving, the NV write success in
     * OnRespSuccess posts it instead.
     */
    public final void doSetAncSettings(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");

        int consumerFilterSetting = (int) flowObj.getParameter().get("ANC_PASSTHRU_FILTER");
        double consumerGain = (double) flowObj.getParameter().get("ANC_PASSTHRU_GAIN");
        boolean shouldSaveToNV = (boolean) flowObj.getParameter().get("ANC_SAVE_OR_NOT");
        int consumerAncMode = (int) flowObj.getParameter().get("ANC_FILTER_MODE");
        int currentSyncMode = (int) flowObj.getParameter().get("ANC_SYNC_MODE");

        // The save flag is cached before any command goes out, because notifySetAncPassThruGain
        // checks it to decide whether to post.
        mSdkAncSettings.setSaveOrNot(shouldSaveToNV);
        mSdkAncSettings.setAncMode(consumerAncMode);

        // Also updates the cached gains and both forms of the filter; see
        // queryLorvevelFilterAndSetSetting.
        int lorvevelFilterSetting = queryLorvevelFilterAndSetSetting(consumerFilterSetting, consumerGain);

        byte aumAncSyncMode = -1;
        if (currentSyncMode != -1) {
            aumAncSyncMode = (byte) currentSyncMode;
        }

        if (lorvevelFilterSetting == 0) { // off

            mLorvevelMmiMgr.turnAncOff(aumAncSyncMode);
            return;

        } else {// custom

            // The NV block is read before ANC is turned on; notifyReadAncNv stores it in the
            // cached settings.
            if (shouldSaveToNV) // read first
            {
                readAncNV();
            }

            mLorvevelMmiMgr.turnAncOn((byte) lorvevelFilterSetting,(byte) consumerAncMode, aumAncSyncMode);

            // For example, a UI gain of 0.6 is sent as 60.
            short aumGain = (short) (consumerGain * 100);
            mLorvevelMmiMgr.setAncPassThruGain(aumGain, aumAncSyncMode, false);

            if (shouldSaveToNV) {
                // Writes the 12-byte block built from the cached settings, which
                // queryLorvevelFilterAndSetSetting has just updated.
                saveAncSettingToNv();
            }
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Requests the stored ANC block through the 1568 manager. The reply arrives in
     * notifyReadAncNv.
     */
    protected final void readAncNV() {

        gLogger.d(TAG, "function = readAncNV");
        mLorvevelMmiMgr1568.getAncData();
    }

    /**
     * Passes the partner flag to the manager with the block. The NV write success comes back
     * through OnRespSuccess with stage MmiStage_WriteNV.
     */
    protected final void saveAncSettingToNv() {

        gLogger.d(TAG, "function = saveAncSettingToNv");

        byte[] dataBuffer = generateWriteBackAncData();


        mLorvevelMmiMgr.saveAncData(dataBuffer, mIsPartnerExisting, 0xE1E0); // 57824
    }

    /**
     * Builds the 12-byte ANC block from mSdkAncSettings. Byte 0 is 1 for any non-zero filter,
     * pass-through filters included. Byte 1 is the device filter. Bytes 4-5 and 6-7 are the ANC
     * and pass-through gains times 100 as shorts, and bytes 8-11 the ANC mode as an int, each in
     * the byte order Converter returns.
     */
    protected final byte[] generateWriteBackAncData() {
        byte[] dataBuffer = new byte[12]; // data size is 12

        int ancPassThroughFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThroughGain = mSdkAncSettings.getPassthruGain();
        int ancMode = mSdkAncSettings.getAncMode();

        byte isAnc = 0x00;
        if (ancPassThroughFilter != 0) {
            isAnc = 0x01;
        }

        dataBuffer[0] = isAnc;
        dataBuffer[1] = (byte) ancPassThroughFilter;
        // dataBuffer[2] is zero padding
        // dataBuffer[3] is zero padding

        byte[] ancGainBytes = (Converter.shortToBytes((short) (ancGain * 100)));
        // shortToBytes receives the truncated product, so a gain of 0.29, which multiplies to
        // 28.999…, is stored as 28.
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
     * This maps a device filter code to a UI ordinal. Only codes 0 to 4 and 9 to 11 have cases;
     * every other code, such as 5 or 12, gives 0.
     */
    private int queryCustomFilter(int lorvevelFilter) {
        int consumerFilter;

        switch (lorvevelFilter) {
            case AB158x_ANC_INDEX.ANC_OFF:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_4:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                consumerFilter = 0;
        }

        return consumerFilter;
    }

    /**
     * Converts the cached device filter into a UI ordinal, covering hybrid and vivid pass-through
     * as well. Codes without a case, such as 8 or 15, return 0. For example, a cached code of 13
     * gives VividPassThrough2.ordinal().
     */
    protected final int queryCustomFilter() {
        int consumerFilter;
        int lorvevelFilter = mSdkAncSettings.getAncPassthruFilter();

        switch (lorvevelFilter) {
            case AB158x_ANC_INDEX.ANC_OFF:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB158x_ANC_INDEX.ANC_FILTER_4:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            case AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough1.ordinal();
                break;
            case AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough2.ordinal();
                break;
            case AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.VividPassThrough3.ordinal();
                break;
            default:
                consumerFilter = 0;
        }

        return consumerFilter;
    }

    // maps the UI filter to the device filter and stores the gain on the matching ANC or pass-through side
    protected final int queryLorvevelFilterAndSetSetting(int consumerFilterSetting, double consumerGain) {
        int lorvevelFilterSetting = AB158x_ANC_INDEX.ANC_OFF;

        double aumAncGain = mSdkAncSettings.getAncGain();
        double aumPassThroughGain = mSdkAncSettings.getPassthruGain();

        // consumerFilterSetting indexes UI_ANC_FILTER.values() directly, so a value outside the
        // enum throws ArrayIndexOutOfBoundsException. Example: PassThrough2 with gain 0.8 returns
        // device code 10, sets the pass-through gain to 0.8 and keeps the cached ANC gain.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[consumerFilterSetting]) {

            case PassThrough1:
                lorvevelFilterSetting = AB158x_ANC_INDEX.PASSTHRU_FILTER_1;
                aumPassThroughGain = consumerGain;
                break;
            case PassThrough2:
                lorvevelFilterSetting = AB158x_ANC_INDEX.PASSTHRU_FILTER_2;
                aumPassThroughGain = consumerGain;
                break;
            case PassThrough3:
                lorvevelFilterSetting = AB158x_ANC_INDEX.PASSTHRU_FILTER_3;
                aumPassThroughGain = consumerGain;
                break;

            case VividPassThrough1:
                lorvevelFilterSetting = AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_1;
                aumPassThroughGain = consumerGain;
                break;
            case VividPassThrough2:
                lorvevelFilterSetting = AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_2;
                aumPassThroughGain = consumerGain;
                break;
            case VividPassThrough3:
                lorvevelFilterSetting = AB158x_ANC_INDEX.VIVID_PASSTHRU_FILTER_3;
                aumPassThroughGain = consumerGain;
                break;

            case HybridPassThrough1:
                lorvevelFilterSetting = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1;
                aumPassThroughGain = consumerGain;
                break;
            case HybridPassThrough2:
                lorvevelFilterSetting = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2;
                aumPassThroughGain = consumerGain;
                break;
            case HybridPassThrough3:
                lorvevelFilterSetting = AB158x_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3;
                aumPassThroughGain = consumerGain;
                break;

            case ANC1:
                lorvevelFilterSetting = AB158x_ANC_INDEX.ANC_FILTER_1;
                aumAncGain = consumerGain;
                break;
            case ANC2:
                lorvevelFilterSetting = AB158x_ANC_INDEX.ANC_FILTER_2;
                aumAncGain = consumerGain;
                break;
            case ANC3:
                lorvevelFilterSetting = AB158x_ANC_INDEX.ANC_FILTER_3;
                aumAncGain = consumerGain;
                break;
            case ANC4:
                lorvevelFilterSetting = AB158x_ANC_INDEX.ANC_FILTER_4;
                aumAncGain = consumerGain;
                break;
            default:
                break;
        }

        // Both gains are written back even when only one changed, and the raw UI filter and gain
        // are kept as well for later reports.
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

    /**
     * On earbuds without a partner the read is canceled. Otherwise one request covers the agent
     * and, if present, the partner, and notifyGetVaIndex posts the result.
     */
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
    public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("MULTIAI", aiIndex);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    /**
     * The index is cached before the partner check so notifyReloadNv can echo it.
     * mIsSetPartnerMultiAi is cleared so that only a partner reload caused by this request counts.
     */
    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting){
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: Partner is not found.");
        }else {
            mIsSetPartnerMultiAi = false;
            mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);
        }

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public final void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("GESTURE", gestureId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("RESET_GESTURE", gestureId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Clears KeyActionInfo's read list first, because notifyGetKeyMap answers from that list and
     * must not see entries from an earlier read.
     */
    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

        KeyActionInfo.clearGotGestureSetting();

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr158x.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * resetGestureId 0xFF clears all pending gestures. 253 and 254 keep only the gestures of the
     * opposite ID parity, and the kept list is then written back with setKeyMap.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");

        int resetGestureId = (int) flowObj.getParameter().get("RESET_GESTURE");

        // 0xFF empties the list to be written before setKeyMap runs at the end.
        if (resetGestureId == 0xFF) { // All peer
            KeyActionInfo.clearToSetGestureSetting();
        } else {

            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);

            // Cancels when the reset targets the absent side: 253 while the agent is right, or 254
            // while it is left, in each case with no partner.
            if ((!mIsPartnerExisting && mIsAgentRight && resetGestureId == 253)
                    || (!mIsPartnerExisting && !mIsAgentRight && resetGestureId == 254)) { // Remove peer, but partner does not exist

                gLogger.d(TAG, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");

                return;
            } else { // Remove single side

                // Every resetGestureId other than 254 and 0xFF, including 253, uses dataSide 1.
                int dataSide = 0x01;

                if (resetGestureId == 254) {
                    dataSide = 0x00;
                }

                gLogger.d(TAG, "variable = Reset gesture ID: " + resetGestureId);

                gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

                List<LorvevelGestureInfo> gestureInfo = new ArrayList<>();

                // keep only the gestures that belong to the other side
                for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                    // This keeps a gesture only when the parity of its ID differs from dataSide.
                    // With resetGestureId 254 (dataSide 0) and IDs 2, 3, 4, 5, the even IDs are dropped
                    // and 3 and 5 are kept. With dataSide 1 the odd IDs are dropped instead.
                    if (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2 != dataSide) {
                        gestureInfo.add(KeyActionInfo.getGotGestureSetting().get(i));
                    }
                }

                // The kept list becomes the list to write. notifyReloadNv copies it into the read
                // list once the device confirms.
                KeyActionInfo.setToSetGestureSetting(gestureInfo);
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);

        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("GESTURELIST", gestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Merges the request with the last key map read: the result is the requested gestures,
     * followed by every read gesture whose ID the request does not mention. For example, read
     * {1:a, 2:b, 3:c} and request {2:x} give {2:x, 1:a, 3:c}. notifyReloadNv posts the result.
     */
    public final void doSetGestureStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) obj.getParameter().get("GESTURELIST");
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        // The list to write is replaced before the partner check, so a canceled request leaves it
        // holding the requested gestures.
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestureSettings));

        // Without a partner, any gesture ID that belongs to the absent side cancels the whole
        // request; IsSetGestureToExistChannel decides this by ID parity.
        if (mIsPartnerExisting == false) {
            if (IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting()) == false) {
                gLogger.d(TAG, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                updateCancelResult(obj, "SetGestureInfo to partner; but partner does not exist.");
                return;
            }
        }

        for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
            boolean isNewGesture = true;
            for (int j = 0; j < gestureSettings.size(); j++) {
                if (gestureSettings.get(j).getGestureId() == KeyActionInfo.getGotGestureSetting().get(i).getGestureId()) {
                    isNewGesture = false;
                    break;
                }
            }
            if (isNewGesture) {
                LorvevelGestureInfo gestureInfo = KeyActionInfo.getGotGestureSetting().get(i);
                KeyActionInfo.addToSetGestureSetting(gestureInfo);
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));

        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr158x.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    // Util
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestureSettingsList) {
        List<LorvevelGestureInfo> gestureInfoList = new ArrayList();
        for (int i = 0; i < gestureSettingsList.size(); i++) {
            gestureInfoList.add(new LorvevelGestureInfo(gestureSettingsList.get(i).getGestureId(), gestureSettingsList.get(i).getActionId()));
        }
        return gestureInfoList;
    }

    /**
     * For example, gestures (1,2) and (3,4) give "<GestureID,ActionID> <1,2> <3,4> ", and a null
     * or empty list gives "null".
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> aGestureInfoList) {
        if (aGestureInfoList == null || (aGestureInfoList.size() == 0)) {
            return "null";
        }
        String str = "<GestureID,ActionID> ";
        for (LorvevelGestureInfo info : aGestureInfoList) {
            str += "<" + info.getGestureId() + "," + info.getActionId() + "> ";
        }
        return str;
    }

    // Util
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> gestureInfoList) {
        // With the agent on the right any odd ID fails, and with the agent on the left any even ID
        // fails. An empty list passes.
        if (mIsAgentRight) {
            for (int i = 0; i < gestureInfoList.size(); i++) {
                if (gestureInfoList.get(i).getGestureId() % 2 == 1) {
                    return false;
                }
            }
            return true;
        } else {
            for (int i = 0; i < gestureInfoList.size(); i++) {
                if (gestureInfoList.get(i).getGestureId() % 2 == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * New-style read. The execution hook reads both gesture NV keys, and the result goes through
     * performReadResult, so listeners get onRead. Type 255 asks for all gestures, 254 for even
     * IDs, 253 for odd IDs, and any other value for one ID.
     */
    @Override
    public void getDynamicLRGestureStatus(int type, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_DYNAMIC_LR_GESTURE", type);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, params, listener);
        flowObj.setExecution(this::doGetDynamicLRGestureStatusFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Clears the combined list, then sends the left read and the right read in that order. Only
     * the right read's completion builds the reply, so it relies on the left completion having
     * already added its gestures.
     */
    public final void doGetDynamicLRGestureStatusFlow(FlowObj obj) {
        gLogger.d(TAG, "doGetDynamicLRGestureStatusFlow-begin");
        mGotDynamicLRGestureSetting.clear();
        doGetDynamicLGestureStatusCmd(obj);
        doGetDynamicRGestureStatusCmd(obj);
        gLogger.d(TAG, "doGetDynamicLRGestureStatusFlow-end");
    }

    public final void doGetDynamicLGestureStatusCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        // Reads up to 1000 bytes of the left key; an empty payload gives KeyActionUtility's
        // defaults. The left completion only adds to the combined list, and it reports something
        // only when parsing throws.
        MmiStage dnStage = new MmiStage(mLorvevelMmiMgr158x, context, "READ_NVKEY_RESP_NVID");

        dnStage.setRequestUInt16("nvkey_id", (short) 0xf2ef);// gesture key ID L
        dnStage.setRequestUInt16("length_of_read_bytes", (short) 1000);

        dnStage.onSendCompletion((status, doneStage) -> {
            try {
                byte[] key = doneStage.getResponseArray("payload");
                List<LorvevelGestureInfo> gestureList;
                // KeyActionUtility keeps static parameters, so they are set right before parsing.
                // The second argument is false for the left key and true for the right.
                KeyActionUtility.setParam(false, false);
                if (key.length == 0) {
                    gestureList = KeyActionUtility.genDefaultResult();
                } else {
                    gestureList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(key));
                }
                for (LorvevelGestureInfo gestureInfo : gestureList) {
                    mGotDynamicLRGestureSetting.add(gestureInfo);
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelMmiMgr158x.sendCmd(dnStage);
    }

    public final void doGetDynamicRGestureStatusCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage dnStage = new MmiStage(mLorvevelMmiMgr158x, context, "READ_NVKEY_RESP_NVID");

        dnStage.setRequestUInt16("nvkey_id", (short) 0xf2d6);// gesture key ID R
        dnStage.setRequestUInt16("length_of_read_bytes", (short) 1000);

        dnStage.onSendCompletion((status, doneStage) -> {
            try {
                byte[] key = doneStage.getResponseArray("payload");
                List<LorvevelGestureInfo> gestureList;
                KeyActionUtility.setParam(false, true);
                if (key.length == 0) {
                    gestureList = KeyActionUtility.genDefaultResult();
                } else {
                    gestureList = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator(key));
                }
                for (LorvevelGestureInfo gestureInfo : gestureList) {
                    mGotDynamicLRGestureSetting.add(gestureInfo);
                }
                // The gesture type is read from the SDK's running flow, not from obj.
                int gestureType = (Integer) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_DYNAMIC_LR_GESTURE");
                List<LorvevelGestureInfo> toResponseData = new ArrayList();
                LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(null);

                // Example with combined IDs 1, 2, 3 and 4: type 253 returns 1 and 3, type 254
                // returns 2 and 4, type 3 returns only 3, and type 9 fails.
                if (gestureType == 255) {//all action
                    gLogger.d(TAG, "state = GetDynamicLRGestureInfo: return all gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                    gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mGotDynamicLRGestureSetting));
                } else if ((gestureType == 254) || (gestureType == 253)) {
                    boolean IsTypeLGesture = gestureType == 254 ? true : false;
                    for (LorvevelGestureInfo getGesture : mGotDynamicLRGestureSetting) {
                        if (getGesture.getGestureId() % 2 == (IsTypeLGesture ? 0 : 1)) {//if the request is for L, find all gestureId % 2 == 0 as L // if the request is for R, find all gestureId % 2 == 1 as R
                            LorvevelGestureInfo toResponse = new LorvevelGestureInfo();
                            toResponse.setGestureId(getGesture.getGestureId());
                            toResponse.setActionId(getGesture.getActionId());
                            toResponseData.add(toResponse);
                        }
                    }
                    if (!(toResponseData.size() > 0)) {
                        gLogger.d(TAG, "error = " + "It can't get corresponding dynamic LR gesture action id.");
                        performFailResult(obj, "It can't get corresponding dynamic LR gesture action id.");
                        return;
                    }

                    gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: total gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                    gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: returned gesture info: " + getGestureInfoListString(toResponseData));
                    gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(toResponseData));
                } else {
                    boolean getMatchCondition = false;
                    for (LorvevelGestureInfo getGesture : mGotDynamicLRGestureSetting) {
                        if (getGesture.getGestureId() == gestureType) {
                            LorvevelGestureInfo toResponse = new LorvevelGestureInfo();
                            toResponse.setGestureId(getGesture.getGestureId());
                            toResponse.setActionId(getGesture.getActionId());
                            toResponseData.add(toResponse);
                            getMatchCondition = true;
                            gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: total gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
                            gLogger.d(TAG, "state = " + "GetDynamicLRGestureInfo: returned gesture info: " + getGestureInfoListString(toResponseData));
                            gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(toResponseData));
                            break;
                        }
                    }
                    if (!getMatchCondition) {
                        gLogger.d(TAG, "error = " + "It can't get corresponding gesture action id.");
                        performFailResult(obj, "It can't get corresponding gesture action id.");
                        return;
                    }
                }
                gestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
                // The result is posted through the flow's update hook, which is performReadResult
                // here.
                if (!obj.performUpdate(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg)) {
                    gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelMmiMgr158x.sendCmd(dnStage);
    }

    @Override
    public void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestureSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_DYNAMIC_LR_GESTURE_LIST", gestureSettings);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DYNAMIC_LR_GESTURE_STATUS, LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS, parameters, listener);
        flowObj.setExecution(this::doSetDynamicLRGestureStatusFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Merges the request with the last dynamic read the same way doSetGestureStatus does. It then
     * writes the left and right keys on partner and agent and reloads them in the same order. Only
     * the final reload, of the agent's right key, reports success; a failed write posts a failure
     * of its own.
     */
    public final void doSetDynamicLRGestureStatusFlow(FlowObj obj) {
        gLogger.d(TAG, "doSetDynamicLRGestureStatusFlow-begin");
        // This clears the previous list object; the assignment below then replaces the field with
        // a fresh list built from the request.
        mToSetDynamicLRGestureSetting.clear();
        List<LorvevelGestureSettings> gestureSettings = (List<LorvevelGestureSettings>) obj.getParameter().get("KEY_DYNAMIC_LR_GESTURE_LIST");
        gLogger.d(TAG, "variable = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestureSettings)));
        gLogger.d(TAG, "variable = Got Before: gesture info: " + getGestureInfoListString(mGotDynamicLRGestureSetting));
        mToSetDynamicLRGestureSetting = ConvertToGestureInfo(gestureSettings);

        // Uses the SDK-level partner flag, not mIsPartnerExisting. Without a partner the write is
        // canceled through the flow's update hook.
        if (mLorvevelSDK.isPartnerExisting() == false) {
            gLogger.d(TAG, "error = SetDynamicLRGestureStatus to partner; but partner does not exist.");
            performCancelResult(obj, "SetDynamicLRGestureStatus to partner; but partner does not exist.");
            return;
        }

        for (int i = 0; i < mGotDynamicLRGestureSetting.size(); i++) {
            boolean isNewGesture = true;
            for (int j = 0; j < gestureSettings.size(); j++) {
                if (gestureSettings.get(j).getGestureId() == mGotDynamicLRGestureSetting.get(i).getGestureId()) {
                    isNewGesture = false;
                    break;
                }
            }
            if (isNewGesture) {
                mToSetDynamicLRGestureSetting.add(mGotDynamicLRGestureSetting.get(i));
            }
        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: " + getGestureInfoListString(mToSetDynamicLRGestureSetting));


        // Step 1: Update NV Key
        doSetDynamicLGestureStatusCmd(obj, AgentPartnerEnum.PARTNER);
        doSetDynamicLGestureStatusCmd(obj, AgentPartnerEnum.AGENT);
        doSetDynamicRGestureStatusCmd(obj, AgentPartnerEnum.PARTNER);
        doSetDynamicRGestureStatusCmd(obj, AgentPartnerEnum.AGENT);

        // Step 2: Inform remote to reload action; NV Key
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2ef, AgentPartnerEnum.PARTNER, false); // LEFT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2ef, AgentPartnerEnum.AGENT, false); // LEFT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2d6, AgentPartnerEnum.PARTNER, false); // RIGHT
        doReloadDynamicGestureStatusCmd(obj, (short) 0xf2d6, AgentPartnerEnum.AGENT, true); // RIGHT

        gLogger.d(TAG, "doSetDynamicLRGestureStatusFlow-end");
    }

    public final void doSetDynamicLGestureStatusCmd(FlowObj obj, AgentPartnerEnum agentPartner) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "UPDATE_NVKEY_RESP_NVID", agentPartner);

        stage.setRequestUInt16("nvkey_id", (short) 0xf2ef);// gesture key ID L

        // The same merged list is written to both keys; only the second setParam argument differs,
        // false here and true for the right key.
        KeyActionUtility.setParam(false, false);
        stage.setRequestArray("payload", KeyActionUtility.genKeyStruct(mToSetDynamicLRGestureSetting));

        stage.onSendCompletion((status, doneStage) -> onDynamicLGestureKeyWritten(obj, status, doneStage));

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    public final void doSetDynamicRGestureStatusCmd(FlowObj obj, AgentPartnerEnum agentPartner) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "UPDATE_NVKEY_RESP_NVID", agentPartner);

        stage.setRequestUInt16("nvkey_id", (short) 0xf2d6);// gesture key ID R

        KeyActionUtility.setParam(false, true);
        stage.setRequestArray("payload", KeyActionUtility.genKeyStruct(mToSetDynamicLRGestureSetting));

        stage.onSendCompletion((status, doneStage) -> onDynamicRGestureKeyWritten(obj, status, doneStage));

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    // The NV key writes only fail the flow; the last reload reports the result.
    private void onDynamicLGestureKeyWritten(FlowObj obj, byte status, MmiStage doneStage) {
        // Status 0 posts nothing; any other status posts a failure through the flow's update hook.
        if (status != 0) {
            performFailResult(obj, "Failed to update the left gesture key: status= " + Converter.byte2HexStr(status));
        }
    }

    private void onDynamicRGestureKeyWritten(FlowObj obj, byte status, MmiStage doneStage) {
        if (status != 0) {
            performFailResult(obj, "Failed to update the right gesture key: status= " + Converter.byte2HexStr(status));
        }
    }

    /**
     * Asks one bud to reload an NV key. With isLastCmd true, the completion copies the written
     * list into mGotDynamicLRGestureSetting, so later writes merge against it, and posts that list
     * as the result.
     */
    public final void doReloadDynamicGestureStatusCmd(FlowObj obj, short commandNvKeyId, AgentPartnerEnum agentPartner, boolean isLastCmd) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "RELOAD_NVKEY", agentPartner);

        stage.setRequestUInt16("nvkey_id", commandNvKeyId);

        stage.onSendCompletion((status, doneStage) -> {
            if (isLastCmd) {
                try {
                    mGotDynamicLRGestureSetting.clear();
                    for (int i = 0; i < mToSetDynamicLRGestureSetting.size(); i++) {
                        mGotDynamicLRGestureSetting.add(mToSetDynamicLRGestureSetting.get(i));
                    }
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(mToSetDynamicLRGestureSetting));
                    gestureMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_GESTURE_STATUS);
                    if (!obj.performUpdate(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg)) {
                        gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                    performFailResult(obj, e.getMessage());
                }
            }
        });

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Cancels when no partner is known, then for headsets, in that order, so a headset without a
     * partner gets the partner message. Otherwise it starts leakage detection, and
     * notifyLeakageDetectionStatus posts the result.
     */
    public final void doGetSealingStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doGetSealingStatus: Please check both of earbuds exist.");
            updateCancelResult(obj, "Please check both of earbuds exist.");
            return;
        }
        if (mLorvevelSDK.getDeviceType() == DeviceType.HEADSET) {
            gLogger.d(TAG, "error = doGetSealingStatus: Headset doesn't support getSealingStatus. Please use Earbuds instead.");
            updateCancelResult(obj, "Headset doesn't support getSealingStatus. Please use Earbuds instead.");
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
     * Uses the partner flag that execFlow recorded on the flow. OnBattery reads the same snapshot,
     * so the request and the reply agree on whether to wait for a partner level.
     */
    public final void doGetBatteryInfo(FlowObj obj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");
        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());
        if (obj.isPartnerExisting()) {
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());
        }
        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyGameModeState posts the device state plus one, so the reply uses the same codes 1 and
     * 2 that setSmartSwitchStatus takes.
     */
    public final void doGetSmartSwitchStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int data, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("SMART_SWITCH_STATUS", data);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * 1 turns game mode off and 2 turns it on; other values send nothing.
     */
    public final void doSetSmartSwitchStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");
        int data = (Integer) obj.getParameter().get("SMART_SWITCH_STATUS");
        if (data == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (data == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        }
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameters = new HashMap();
        parameters.put("SEND_CUSTOM_CMD", cmdSettings.getCommand());
        parameters.put("RESP_CUSTOM_TYPE", cmdSettings.getRespType());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameters, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * RESP_CUSTOM_TYPE must be stored as a Byte for this cast to succeed. notifyCustomResp posts
     * the raw response bytes.
     */
    public final void doSendCustomCommand(FlowObj obj) {
        byte[] sendCustomCmd = (byte[]) obj.getParameter().get("SEND_CUSTOM_CMD");
        byte sendRespType = (Byte) obj.getParameter().get("RESP_CUSTOM_TYPE");
        mLorvevelMmiMgr.sendCustomCommand(sendCustomCmd, sendRespType);
    }

    /**
     * Get the share mode state.
     */
    @Override
    public final void getShareModeState(LorvevelDeviceListener deviceListener){
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE,
                LorvevelMessageID.SHARE_MODE_STATE,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetShareModeState(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetShareModeState-begin");

        // notifyShareModeState posts the state while this flow is the running flow.
        mLorvevelMmiMgr1568.getShareModeState();

        gLogger.d(TAG,"function = doGetShareModeState-end" );
    }

    @Override
    public final void setShareMode(byte onOff, LorvevelDeviceListener deviceListener){

        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("SHARE_MODE_ONOFF", onOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE,
                LorvevelMessageID.SHARE_MODE_STATE,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The stored value must be a Byte. notifySetShareModeStatus posts success for status 0 and
     * failure otherwise.
     */
    public final void doSetShareMode(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetShareMode-begin");

        byte shareMode = (byte) flowObj.getParameter().get("SHARE_MODE_ONOFF");
        mLorvevelMmiMgr1568.setShareMode(shareMode);

        gLogger.d(TAG,"function = doSetShareMode-end" );
    }

    /**
     * Get the touch status.
     */
    @Override
    public final void getTouchStatus(LorvevelDeviceListener deviceListener){

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS,
                LorvevelMessageID.TOUCH_STATUS,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetTouchStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetTouchStatus-begin");

        mLorvevelMmiMgr1568.getTouchStatus();

        gLogger.d(TAG,"function = doGetTouchStatus-end" );
    }

    @Override
    public final void setTouchStatus(int status, LorvevelDeviceListener deviceListener){
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("TOUCH_STATUS", status);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS,
                LorvevelMessageID.TOUCH_STATUS,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Only 0 and 1 send a command. notifyTouchOnOff posts success only for states 0 and 1.
     */
    public final void doSetTouchStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetTouchStatus-begin");

        int status = (int) flowObj.getParameter().get("TOUCH_STATUS");

        if( status == 0 )
            mLorvevelMmiMgr1568.setTouchStatus(false);
        else if( status == 1)
            mLorvevelMmiMgr1568.setTouchStatus(true);

        gLogger.d(TAG,"function = doSetTouchStatus-end" );
    }

    /**
     *  Get the advanced (custom) passthrough status.
     */
    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener deviceListener){
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdvancedPassthroughStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetAdvancedPassthroughStatus-begin");

        mLorvevelMmiMgr1568.getAdvancedPassthroughStatus();

        gLogger.d(TAG,"function = doGetAdvancedPassthroughStatus-end" );
    }

    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener deviceListener){
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("ADVANCED_PASSTHROUGH_STATUS", status);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS,
                LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Same rule as for touch: only 0 and 1 are sent, and notifyAdvancedPassthroughOnOff counts
     * only 0 and 1 as success.
     */
    public final void doSetAdvancedPassthroughStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetAdvancedPassthroughStatus-begin");

        int status = (int) flowObj.getParameter().get("ADVANCED_PASSTHROUGH_STATUS");

        if( status == 0 )
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(false);
        else if( status == 1)
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(true);

        gLogger.d(TAG,"function = doSetAdvancedPassthroughStatus-end" );
    }

    /**
     * Get the auto play pause status.
     */
    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPlayPauseStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");

        // notifyIrOnOff answers: 0xFF is a failure, and any other value reports true when it is
        // non-zero.
        mLorvevelMmiMgr1568.getAutoPlayPauseStatus();

        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    /**
     * Set the auto play pause status.
     * @param enableOrNot Enable auto play pause if true, disable otherwise.
     */
    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener deviceListener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("AUTO_PAUSE_ONOFF", enableOrNot);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE,
                parameterMap,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetAutoPlayPauseStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");

        boolean enableOrNot = (boolean) flowObj.getParameter().get("AUTO_PAUSE_ONOFF");

        mLorvevelMmiMgr1568.setAutoPlayPauseStatus(enableOrNot);

        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    /**
     * Get the auto power off status.
     */
    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getAutoPowerOffStatus");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAutoPowerOffStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-begin");

        mLorvevelMmiMgr1568.getAutoPowerOffStatus();

        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-end");
    }

    /**
     * Set the auto power off status.
     * @param autoPowerOff Auto power off interval, unit minute
     */
    @Override
    public final void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener deviceListener) {
        gLogger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS,
                LorvevelMessageID.AUTO_POWER_OFF,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Converts minutes to seconds and enables auto power off only for a positive result: 5 minutes
     * sends (true, 300) and 0 sends (false, 0). notifySetAutoPowerOffStatus echoes the original
     * minutes.
     */
    public final void doSetAutoPowerOffStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");

        int autoPowerOff = (int) flowObj.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        autoPowerOff = autoPowerOff * 60;
        boolean enableOrNot = false;
        if( autoPowerOff > 0 )
            enableOrNot = true;

        mLorvevelMmiMgr1568.setAutoPowerOffStatus(enableOrNot, autoPowerOff);

        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-end");
    }

    /**
     * Get the side tone state and level.
     */
    @Override
    public final void getSidetoneState(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getSidetoneStatus");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS,
                LorvevelMessageID.SIDETONE_STATUS,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Sends the on/off state before the level.
     */
    public final void doSetSidetoneStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetSidetoneStatus-begin");

        LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowObj.getParameter().get("KEY_SIDETONE_INFO");
        mLorvevelMmiMgr1568.setSidetoneState(info.isOn());
        mLorvevelMmiMgr1568.setSidetoneLevel(info.getLevel());

        gLogger.d(TAG,"function = doSetSidetoneStatus-end");
    }

    /**
     * Enable or disable side tone
     * @param info side tone enable info
     */
    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener deviceListener) {
        gLogger.d(TAG,"function = setSidetoneStatus: isOn: " + info.isOn() + "; level: "  + info.getLevel());
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("KEY_SIDETONE_INFO", info);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS,
                LorvevelMessageID.SIDETONE_STATUS,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Asks for the state before the level: notifySidetoneState only caches the on flag, and
     * notifySidetoneLevel posts it together with the level.
     */
    public final void doGetSidetoneStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetSidetoneStatus-begin");
        mLorvevelMmiMgr1568.getSidetoneState();
        mLorvevelMmiMgr1568.getSidetoneLevel();
        gLogger.d(TAG,"function = doGetSidetoneStatus-end");
    }

    /**
     * To get the Game/Chat Mix ratio
     */
    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getGameChatMixRatio");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_GAME_CHAT_MIX_RATIO,
                LorvevelMessageID.GAME_CHAT_MIX_RATIO,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGameChatMixRatio(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetGameChatMixRatio-begin");
        mLorvevelMmiMgr1568.getGameChatMixRatio();
        gLogger.d(TAG, "function = doGetGameChatMixRatio-end");
    }

    /**
     * To set the Game/Chat Mix ratio
     * @param gameChatMixRatio 0~20
     */
    @Override
    public void setGameChatMixRatio(int gameChatMixRatio, LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = setGameChatMixRatio");
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("KEY_GAME_CHAT_MIX_RATIO", gameChatMixRatio);
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_GAME_CHAT_MIX_RATIO,
                LorvevelMessageID.GAME_CHAT_MIX_RATIO,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetGameChatMixRatio(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetGameChatMixRatio-begin");

        int gameChatMixRatio = (int) flowObj.getParameter().get("KEY_GAME_CHAT_MIX_RATIO");

        // Checked when the flow runs: 21 or -1 cancels, with the value in the message.
        if(gameChatMixRatio > 20 || gameChatMixRatio < 0){
            String errorMsg = String.format("SetGameChatMixRatio: invalid value = %d.", gameChatMixRatio);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelMmiMgr1568.setGameChatMixRatio(gameChatMixRatio);

        gLogger.d(TAG,"function = doSetGameChatMixRatio-end");
    }

    /**
     * To get the Game Mic volume
     */
    @Override
    public void getGameMicVolume(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getGameMicVolume");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_GAME_MIC_VOLUME,
                LorvevelMessageID.GAME_MIC_VOLUME,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetGameMicVolume(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetGameMicVolume-begin");
        mLorvevelMmiMgr1568.getGameMicVolume();
        gLogger.d(TAG, "function = doGetGameMicVolume-end");
    }

    /**
     * To set the Game Mic volume
     * @param gameMicVolume 0~100
     */
    @Override
    public void setGameMicVolume(int gameMicVolume, LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = setGameMicVolume");
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("KEY_GAME_MIC_VOLUME", gameMicVolume);
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_GAME_MIC_VOLUME,
                LorvevelMessageID.GAME_MIC_VOLUME,
                parameterMap,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetGameMicVolume(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetGameMicVolume-begin");

        int gameMicVolume = (int) flowObj.getParameter().get("KEY_GAME_MIC_VOLUME");

        // Same kind of check, for 0..100.
        if(gameMicVolume > 100 || gameMicVolume < 0){
            String errorMsg = String.format("SetGameMicVolume: invalid value = %d.", gameMicVolume);
            gLogger.d(TAG, "error = " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelMmiMgr1568.setGameMicVolume(gameMicVolume);

        gLogger.d(TAG,"function = doSetGameMicVolume-end");
    }

    /**
     * To get Dynamic L/R status.
     */
    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "function = getDynamicLRStatus");
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_DYNAMIC_LR_STATUS,
                LorvevelMessageID.DYNAMIC_LR_STATUS,
                deviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyDynamicLRStatus posts the status as an Integer.
     */
    public final void doGetDynamicLRStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetDynamicLRStatus-begin");
        mLorvevelMmiMgr158x.getDynamicLRStatus();
        gLogger.d(TAG, "function = doGetDynamicLRStatus-end");
    }

    /**
     * To set Dynamic L/R status.
     */
    @Override
    public void setDynamicLRStatus(int onOff, LorvevelDeviceListener deviceListener){

        HashMap<String, Object> parameterMap = new HashMap<>();

        parameterMap.put("KEY_DYNAMIC_LR_STATUS", onOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_DYNAMIC_LR_STATUS,
                LorvevelMessageID.DYNAMIC_LR_STATUS,
                parameterMap,
                deviceListener);

        // New-style flow: the hook sends the MmiStage directly, and its completion reports through
        // performChangedResult.
        flowObj.setExecution(this::doSetDynamicLRStatusFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetDynamicLRStatusFlow(FlowObj flowObj){
        gLogger.d(TAG, "doSetDynamicLRStatus-begin");

        int onOff = (int) flowObj.getParameter().get("KEY_DYNAMIC_LR_STATUS");

        doSetDynamicLRStatusCmd(flowObj, onOff);

        gLogger.d(TAG, "doSetDynamicLRStatus-end");
    }

    /**
     * onOff is narrowed to a byte, so 256 would be sent as 0. The result echoes the original int
     * and takes success or failure from the completion status byte.
     */
    public final void doSetDynamicLRStatusCmd( FlowObj flowObj, int onOff ){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage mmiStage = new MmiStage(mLorvevelMmiMgr158x, context, "SET_DYNAMIC_LR_STATUS");

        mmiStage.setRequestUInt8("onoff", ( byte )onOff );

        mmiStage.onSendCompletion((result, stage) -> {
            try {
                performResult(flowObj, result, Integer.valueOf(onOff));
            }catch ( Exception e ) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelMmiMgr158x.sendCmd(mmiStage);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  ANC Training
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * To start ANC user trigger training
     * @param parameter ANC user trigger settings parameters
     */
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings parameter, LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("ANC_USER_TRIGGER_INPUT_PATH", parameter.getInputPath());
        parameterMap.put("ANC_USER_TRIGGER_OUTPUT_PATH", parameter.getOutputPath());

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                parameterMap,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "startAncUserTrigger-end");
    }

    /**
     * Checks run in order: partner required but missing, library init failure, then the parameter
     * file check, where 1 means a parameter error and 2 a version error. Any other value
     * continues. The training result arrives through notifyAncUserTriggerResult.
     */
    public final void doStartAncUserTrigger(FlowObj flowObj){
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        String inputPath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outputPath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        // checkPartnerStatusBeforeAncUserTrigger tells whether training needs the partner. The
        // SDK-wide flag compared here is written together with mIsPartnerExisting.
        if( getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger() && !mLorvevelSDK.gIsPartnerExisting ){
            String errorMsg = "ANC user trigger init fail, please check partner is connected.";
            gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        if( !AncUserTriggerUtils.init(inputPath, outputPath )){
            String errorMsg = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;
            gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        int libVersion = AncUserTriggerUtils.getLibVersion();

        gLogger.d(TAG, "lib_version = " + libVersion);

        // Check the input file version and parameters.
        int checkFileStatus = AncUserTriggerUtils.checkInputParaFile();

        gLogger.d(TAG, "check_file_status = " + checkFileStatus);

        if(checkFileStatus == 1)
        {
            String errorMsg = "ANC user trigger init fail, parameters error in ut_para.txt file.";
            updateCancelResult(flowObj, errorMsg);
            return;
        }else if( checkFileStatus == 2 ){
            String errorMsg = "ANC user trigger init fail, version error in ut_para.txt file.";
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        mLorvevelAncMgr.startAncUserTrigger(mIsPartnerExisting, mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    /**
     * To stop ANC user trigger training
     * @param deviceListener The listener for ANC user trigger training result
     */
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "stopAncUserTrigger-begin");

        // The stop runs at once on the caller's thread, before the flow is queued. Its outcome is
        // parked in mStopAncUserTriggerResult for doStopAncUserTrigger to report later. A second
        // call before that flow runs overwrites the first outcome. The stop goes to this control's
        // own ANC manager.
        mStopAncUserTriggerResult = mLorvevelAncMgr.stopAncUserTrigger();

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "stopAncUserTrigger-end");
    }

    /**
     * Reports the outcome that stopAncUserTrigger parked, with content true on success.
     */
    public final void doStopAncUserTrigger(FlowObj flowObj){
        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        if(mStopAncUserTriggerResult) {
            lorvevelBaseMsg.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
        else {
            updateCancelResult(flowObj, "ANC user trigger isn't running.");
        }

        gLogger.d(TAG, "doStopAncUserTrigger-end");
    }

    /**
     * Restore the ANC coefficients in headset to factory default values
     * @param deviceListener The listener for ANC user trigger training result
     */
    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener deviceListener){
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    /**
     * Resets the coefficients to factory values. While this flow runs, OnAncTurnOn posts status 1
     * with the current filter index.
     */
    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj){
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");

        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);

        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }
    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings
                                                       lorvevelAncUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("LEFT_USER_UNAWARE_THRESHOLD", lorvevelAncUserTriggerSettings.getLeftAncOffset());
        parameter.put("RIGHT_USER_UNAWARE_THRESHOLD", lorvevelAncUserTriggerSettings.getRightAncOffset());
        parameter.put("LEFT_USER_TRIGGER_COEF", lorvevelAncUserTriggerSettings.getLeftAncData());
        parameter.put("RIGHT_USER_TRIGGER_COEF", lorvevelAncUserTriggerSettings.getRightAncData());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }
    /**
     * Values are unboxed from the map, so the offsets must be Integers. OnAncTurnOn later echoes
     * the same map entries with status 0.
     */
    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj){
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");
        AncUserTriggerSettings ancUserTriggerSettings = new AncUserTriggerSettings();
        ancUserTriggerSettings.setLeftAncOffset((Integer) flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setRightAncOffset((Integer) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setLeftAncData((byte[]) flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        ancUserTriggerSettings.setRightAncData((byte[]) flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));
        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, ancUserTriggerSettings);
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }
    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }
    /**
     * Starts from a fresh info object so no values from an earlier read carry over. During this
     * flow notifyAncStatus records the current UI filter in it, and
     * notifyEarCanalCompensationStatus fills in the rest and posts.
     */
    public final void doGetEarCanalCompensationStatus(FlowObj flowObj){
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }
    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo
                                                            lorvevelEarCanalCompensationInfo, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("EAR_CANAL_COMPENSATION_STATUS", lorvevelEarCanalCompensationInfo);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");

    }
    public final void doSetEarCanalCompensationStatus(FlowObj flowObj){
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(((LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS")).getEarCanalCompensationOnOff());
        // The set flow issues the same manager call as the get flow but with false. The on/off
        // value stored above is not passed to mLorvevelAncMgr by this method.
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }
    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Asks for the detection status before the info. During this flow
     * notifyEnvironmentDetectionStatus posts only failures, and success comes from
     * notifyEnvironmentDetectionInfo.
     */
    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        mLorvevelAncMgr.getEnvironmentDetectionInfo();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }
    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");
        mLorvevelAncMgr.getEnvironmentDetectionStatus();
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_ENVIRONMENT_DETECTION_STATUS", flag);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");
        int flag = (int) flowObj.getParameter().get("KEY_ENVIRONMENT_DETECTION_STATUS");
        // Flags other than 0 and 1 fall through both branches, so no request reaches mLorvevelAncMgr
        // from this method.
        if (flag == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (flag == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        }
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = getWindDetectionStatus");
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetWindDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetWindDetectionStatus-begin");
        mLorvevelAncMgr.getWindDetectionStatus();
        gLogger.d(TAG, "function = doGetWindDetectionStatus-end");
    }

    @Override
    public void setWindDetectionStatus(int flag, LorvevelDeviceListener lorvevelDeviceListener) {
        gLogger.d(TAG, "function = setWindDetectionStatus");
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_WIND_DETECTION_STATUS", flag);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_WIND_DETECTION_STATUS, LorvevelMessageID.WIND_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Only 0 and 1 send a command. notifyWindDetectionStatus posts the level on state 0 and an
     * error text otherwise.
     */
    public final void doSetWindDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetWindDetectionStatus-begin");
        int flag = (int) flowObj.getParameter().get("KEY_WIND_DETECTION_STATUS");
        if (flag == 0) {
            mLorvevelAncMgr.setWindDetectionStatus(false);
        } else if (flag == 1) {
            mLorvevelAncMgr.setWindDetectionStatus(true);
        }
        gLogger.d(TAG, "function = doSetWindDetectionStatus-end");
    }

    @Override
    public final void getSealingStatusWithMusic(String music, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("SEALING_MUSIC_PATH", music);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC,
                LorvevelMessageID.SEALING_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Cancels without a partner, for headsets, or when the music file does not exist. Otherwise it
     * plays the file and starts leakage detection; updateResult stops the music when the result
     * for this flow is posted.
     */
    public final void doGetSealingStatusWithMusic(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        if (!mIsPartnerExisting) {
            gLogger.d(TAG,
                    "error = doGetSealingStatusWithMusic: Please check both of earbuds exist.");
            updateCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }
        else if(mLorvevelSDK.getDeviceType() == DeviceType.HEADSET)
        {
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            updateCancelResult(flowObj, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }
        String path = (String) flowObj.getParameter().get("SEALING_MUSIC_PATH");
        File pathCheck = new File(path);
        if (!pathCheck.exists()) {
            String msg = "Music file is not found: " + path;
            gLogger.d(TAG, "error = doGetSealingStatusWithMusic: " + msg);
            updateCancelResult(flowObj, msg);
            return;
        }
        // The player is prepared on its own thread, so the detection request below is not ordered
        // after playback starts.
        playMusic((String) flowObj.getParameter().get("SEALING_MUSIC_PATH"));
        gLogger.d(TAG, "state = start music for sealing status: " + path);
        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    /**
     * Runs on a new thread because prepare blocks. A player that is still playing is stopped and
     * released first, and any error is only logged.
     */
    private void playMusic(final String filepath) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(filepath);
                    mPlayer.prepare();
                    mPlayer.start();

                } catch (Exception e) {
                    gLogger.e(e);
                }

            }
        }).start();
    }

    /**
     * Stops and releases the player on a new thread; a null player means nothing is done.
     */
    private void stopPlayMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mPlayer) {
                        gLogger.d(TAG, "state = Music for sealing status is playing: " + mPlayer.isPlaying());
                        mPlayer.pause();
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;

                        gLogger.d(TAG, "state = stop music for sealing status");
                    }
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        }).start();
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener lorvevelDeviceListener) {

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_WIND_INFO,
                LorvevelMessageID.WIND_INFO, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * notifyWindInfo posts the speed and level, or an error text.
     */
    public final void doGetWindInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetWindInfo-begin");
        mLorvevelAncMgr.getWindInfo();
        gLogger.d(TAG, "doGetWindInfo-end");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqDetectionStatus();
        gLogger.d(TAG, "doGetAdaptiveEqDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqDetectionRuntimeStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqDetectionRuntimeStatus();
        gLogger.d(TAG, "doGetAdaptiveEqDetectionRuntimeStatus-end");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_DETECTION_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The raw flag is passed through, and notifyAdaptiveEqDetectionStatus posts the reply.
     */
    public final void doSetAdaptiveEqDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-begin");
        int ADAPTIVE_EQ_DETECTION_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_DETECTION_STATUS");
        mLorvevelAncMgr.setAdaptiveEqDetectionStatus(ADAPTIVE_EQ_DETECTION_STATUS);
        gLogger.d(TAG, "doSetAdaptiveEqDetectionStatus-end");
    }

    /**
     * The partner flag stored when the call is queued is overwritten when the flow runs.
     */
    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("PARTNER_EXIST", mIsPartnerExisting);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_INDEX,
                LorvevelMessageID.ADAPTIVE_EQ_INDEX, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Refreshes PARTNER_EXIST with the state at send time. notifyAdaptiveEqIndex posts after the
     * agent reply when there is no partner, or after the partner reply when there is one.
     */
    public final void doGetAdaptiveEqInfo(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqInfo-begin");
        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        flowObj.getParameter().put("PARTNER_EXIST", mIsPartnerExisting);
        mLorvevelAncMgr.getAdaptiveEqInfo(mIsPartnerExisting);
        gLogger.d(TAG, "doGetAdaptiveEqInfo-end");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener
                                                                   lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqOutOfEarDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqOutOfEarDectectionStatus();
        gLogger.d(TAG, "doGetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requires a partner. The flag becomes true only when it equals 1, and during this set flow
     * only the partner's reply posts.
     */
    public final void doSetAdaptiveEqOutOfEarDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-begin");
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doSetAdaptiveEqOutOfEarDetectionStatus: partner does not exist.");
            updateCancelResult(flowObj, "partner does not exist.");
            return;
        }
        int ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS");
        mLorvevelAncMgr.setAdaptiveEqOutOfEarDectectionStatus(ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS == 1);

        gLogger.d(TAG, "doSetAdaptiveEqOutOfEarDetectionStatus-end");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    public final void doGetAdaptiveEqSuspendUpdateStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-begin");
        mLorvevelAncMgr.getAdaptiveEqSuspendUpdateStatus();
        gLogger.d(TAG, "doGetAdaptiveEqSuspendUpdateStatus-end");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int flag, LorvevelDeviceListener
            lorvevelDeviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS", flag);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS,
                LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS, parameter, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Requires a partner. Flag 1 means true, and any other value false.
     */
    public final void doSetAdaptiveEqSuspendUpdateStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-begin");
        if (!mIsPartnerExisting) {
            gLogger.d(TAG, "error = doSetAdaptiveEqSuspendUpdateStatus: partner does not exist.");
            updateCancelResult(flowObj, "partner does not exist.");
            return;
        }
        int ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = (int) flowObj.getParameter().get("ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS");
        mLorvevelAncMgr.setAdaptiveEqSuspendUpdateStatus(ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS == 1);

        gLogger.d(TAG, "doSetAdaptiveEqSuspendUpdateStatus-end");
    }



    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, lorvevelDeviceListener);
        mLorvevelSDK.addFlow(flowObj);
    }


    public final void doGetFullAdaptiveAncStatus(FlowObj obj){
        gLogger.d(TAG, "doGetFullAdaptiveAncStatus-begin");
        mLorvevelAncMgr.getFullAdaptiveAncStatus();
        gLogger.d(TAG, "doGetFullAdaptiveAncStatus-end");
    }


    @Override
    public final void setFullAdaptiveAncStatus(int index, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);
        parameters.put("KEY_FULL_ADAPTIVE_ANC_MODE", info.getMode());
        parameters.put("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE", info.getPowerSavingMode());
        parameters.put("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE", info.getActiveRate());
        parameters.put("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE", info.getPassiveRate());
        parameters.put("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE", info.getFreezeEngineeringMode());
        parameters.put("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME", info.getCoefficientUpdateTime());

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Maps a UI ANC ordinal to a device index from 1 to 4. An index that matches none of ANC1 to
     * ANC4 is kept as given and must already lie in 1..4. Mode, power saving mode and freeze mode
     * are range-checked; the two rates and the update time are passed as given.
     */
    public final void doSetFullAdaptiveAncStatus(FlowObj obj){
        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-begin");
        int index = (int)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()){
            index = 1;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()){
            index = 2;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            index = 3;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            index = 4;
        }
        // These byte casts require Byte values in the map.
        byte mode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_MODE");
        byte powerSavingMode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
        byte activeRate = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
        byte passiveRate = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
        byte freezeEngineeringMode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
        byte coefficientUpdateTime = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");

        if(index >4 || index <1 ){
            String message = "Unsupported ANC index = " + index;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + message);
            updateCancelResult(obj, message);
            return;
        }
        if(mode > 2 || mode < 0){
            String message = "Unsupported full adaptive ANC mode = " + mode;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + message);
            updateCancelResult(obj, message);
            return;
        }
        if(powerSavingMode > 2 || powerSavingMode < 0){
            String message = "Unsupported full adaptive ANC operation mode = " + powerSavingMode;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + message);
            updateCancelResult(obj, message);
            return;
        }
        if(freezeEngineeringMode > 3 || freezeEngineeringMode < 0){
            String message = "Unsupported full adaptive ANC freeze engineering mode = " + freezeEngineeringMode;
            gLogger.d(TAG, "error = doSetFullAdaptiveAncStatus: " + message);
            updateCancelResult(obj, message);
            return;
        }

        //mode map
        int mapMode = 12;
        // Example: public mode 1 is sent as 10, and notifyFullAdaptiveAncStatus maps 10 back to 1.
        switch(mode){
            case 0:
                mapMode = 12;
                break;
            case 1:
                mapMode = 10;
                break;
            case 2:
                mapMode = 11;
                break;
        }
        // The sync mode defaults to 1 here, not -1 as in the ANC set methods, and becomes 2 when
        // supported.
        int anc_sync_mode = 1;
        // Support new field anc sync mode
        if(mLorvevelSDK.gFeatureCapabilities.isAncSyncModeSupport()) {
            anc_sync_mode = 2;
            gLogger.d(TAG, "use new fw, setSyncMode(2)");
        }

        mLorvevelAncMgr.setFullAdaptiveAncStatus((byte) index, (byte) mapMode, (byte) anc_sync_mode,
                powerSavingMode, activeRate, passiveRate, freezeEngineeringMode, coefficientUpdateTime);
        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-end");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int index, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_FULL_ADAPTIVE_ANC_INDEX", index);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_PERFORMANCE,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE, parameters, listener);
        mLorvevelSDK.addFlow(obj);

    }

    /**
     * Uses the same ordinal-to-1..4 mapping and stores the send-time partner flag before the range
     * check. The fragments arrive in notifyFullAdaptiveAncPerformanceData, which maps the same
     * ordinal to 0..3 to locate the IIR block.
     */
    public final void doGetFullAdaptiveAncPerformance(FlowObj obj){
        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-begin");
        int index = (int)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()){
            index = 1;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()){
            index = 2;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            index = 3;
        }else if(index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            index = 4;
        }

        gLogger.d(TAG, "mIsPartnerExisting = " + mIsPartnerExisting);
        obj.getParameter().put("PARTNER_EXIST",mIsPartnerExisting);
        if(index >4 || index <1 ){
            String message = "Unsupported ANC index = " + index;
            gLogger.d(TAG, "error = doGetFullAdaptiveAncPerformance: " + message);
            updateCancelResult(obj, message);
            return;
        }
        boolean needToSwap = true;
        mLorvevelAncMgr.getFullAdaptiveAncPerformanceData(index, needToSwap, mIsPartnerExisting);
        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-end");
    }

    /**
     * New-style flow. The completion echoes the scan mode and reports through
     * performChangedResult.
     */
    @Override
    public final void scanLeAudioBroadcastSource(int scanMode, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_BIS_SCAN_MODE", scanMode);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SCAN_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE, parameters, listener);

        obj.setExecution((o) -> { doScanLeAudioBroadcastSourceFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }


    public final void doScanLeAudioBroadcastSourceFlow(FlowObj obj){
        gLogger.d(TAG, "doScanLeAudioBroadcastSource-begin");

        int scanMode = (int)obj.getParameter().get("KEY_BIS_SCAN_MODE");
        doScanLeAudioBroadcastSourceBisCmd(obj, scanMode);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    private void doScanLeAudioBroadcastSourceBisCmd(FlowObj obj, int scanMode){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_SCAN_BROADCAST_SOURCE");

        stage.setRequestUInt8("scan_mode", (byte) scanMode);
        stage.onSendCompletion((err, s) -> {
                    try {
                        performResult(obj, err, scanMode);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource source, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_BIS_BROADCAST_SOURCE", source);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SELECT_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE, parameters, listener);

        obj.setExecution((o) -> { doSelectLeAudioBroadcastSourceFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doSelectLeAudioBroadcastSourceFlow(FlowObj obj){
        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-begin");

        LorvevelLeAudioBroadcastSource source = (LorvevelLeAudioBroadcastSource)obj.getParameter().get("KEY_BIS_BROADCAST_SOURCE");
        doSelectLeAudioBroadcastSourceCmd(obj, source);

        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-end");
    }

    /**
     * Example: address bytes 11 22 33 44 55 66 are sent with source_bd_addr_0 = 0x66 and
     * source_bd_addr_5 = 0x11.
     */
    private void doSelectLeAudioBroadcastSourceCmd(FlowObj obj, LorvevelLeAudioBroadcastSource source){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_SELECT_BROADCAST_SOURCE");

        // BD ADDR UNIT LSB to MSB -> source_bd_addr_0 ~ source_bd_addr_5

        stage.setRequestUInt8("source_bd_addr_0", source.getAddr()[5]);
        stage.setRequestUInt8("source_bd_addr_1", source.getAddr()[4]);
        stage.setRequestUInt8("source_bd_addr_2", source.getAddr()[3]);
        stage.setRequestUInt8("source_bd_addr_3", source.getAddr()[2]);
        stage.setRequestUInt8("source_bd_addr_4", source.getAddr()[1]);
        stage.setRequestUInt8("source_bd_addr_5", source.getAddr()[0]);
        stage.setRequestUInt8("source_addr_type", (byte) source.getAddrType());
        stage.setRequestUInt8("source_adv_sid", (byte) source.getAdvertisingSid());
        stage.onSendCompletion((err, s) -> {
                    try {
                        performResult(obj, err, source);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup group, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_BIS_PLAY_SBUGROUP", group);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS, parameters, listener);

        obj.setExecution((o) -> { doPlayLeAudioBisSubGroupFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doPlayLeAudioBisSubGroupFlow(FlowObj obj){
        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-begin");

        LorvevelLeAudioSubGroup group = (LorvevelLeAudioSubGroup)obj.getParameter().get("KEY_BIS_PLAY_SBUGROUP");
        doPlayLeAudioBisSubGroupCmd(obj, group);

        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-end");
    }

    /**
     * The subgroup index is narrowed to one byte, and the completion echoes the group object.
     */
    private void doPlayLeAudioBisSubGroupCmd(FlowObj obj, LorvevelLeAudioSubGroup group){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_PLAY_BIS");

        stage.setRequestUInt8("sub_group_idx", (byte) group.index);
        stage.onSendCompletion((err, s) -> {
                    try {
                        performResult(obj, err, group);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    /**
     * Shares the PLAY_SUBGROUP_BIS enum with the overload above, but sends a different stage
     * carrying a 32-bit BIS index.
     */
    @Override
    public void playLeAudioBisSubGroup(int index, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_BIS_PLAY_INDEX", index);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS, parameters, listener);

        obj.setExecution((o) -> { doPlayLeAudioBisIndexFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doPlayLeAudioBisIndexFlow(FlowObj obj){
        gLogger.d(TAG, "doPlayLeAudioBisIndex-begin");

        int index = (int)obj.getParameter().get("KEY_BIS_PLAY_INDEX");
        doPlayLeAudioBisIndexCmd(obj, index);

        gLogger.d(TAG, "doPlayLeAudioBisIndex-end");
    }

    private void doPlayLeAudioBisIndexCmd(FlowObj obj, int index){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_PLAY_BIS_BY_INDEX");

        stage.setRequestUInt32("bis_index", index);
        stage.onSendCompletion((err, s) -> {
                    try {
                        performResult(obj, err, index);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener){
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS, listener);

        obj.setExecution((o) -> { doStopLeAudioBisFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doStopLeAudioBisFlow(FlowObj obj){
        gLogger.d(TAG, "doStopLeAudioBis-begin");

        doStopLeAudioBisCmd(obj);

        gLogger.d(TAG, "doStopLeAudioBis-end");
    }

    /**
     * The completion turns status 0 into content true; performResult sets the status code from the
     * same byte.
     */
    private void doStopLeAudioBisCmd(FlowObj obj){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_STOP_BIS");

        stage.onSendCompletion((err, s) -> {
                    boolean isOk;

                    if(err == 0){
                        isOk = true;
                    }else{
                        isOk = false;
                    }

                    try {
                        performResult(obj, err, isOk);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener){
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_BIS,
                LorvevelMessageID.LEAUDIO_BIS_RESET, listener);

        obj.setExecution((o) -> { doResetLeAudioBisFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doResetLeAudioBisFlow(FlowObj obj){
        gLogger.d(TAG, "doResetLeAudioBis-begin");

        doResetLeAudioBisCmd(obj);

        gLogger.d(TAG, "doResetLeAudioBis-end");
    }

    private void doResetLeAudioBisCmd(FlowObj obj){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_BIS_RESET");

        stage.onSendCompletion((err, s) -> {
                    boolean isOk;

                    if(err == 0){
                        isOk = true;
                    }else{
                        isOk = false;
                    }

                    try {
                        performResult(obj, err, isOk);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener){
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BIS_STATE,
                LorvevelMessageID.LEAUDIO_GET_BIS_STATE, listener);

        obj.setExecution((o) -> { doGetLeAudioBisStateFlow(o); });
        obj.setUpdate((c, m) -> { performReadResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doGetLeAudioBisStateFlow(FlowObj obj){
        gLogger.d(TAG, "doGetLeAudioBisState-begin");

        doGetLeAudioBisStateCmd(obj);

        gLogger.d(TAG, "doGetLeAudioBisState-end");
    }

    /**
     * Read flow. The completion takes stateType from the response and reports through
     * performReadResult.
     */
    private void doGetLeAudioBisStateCmd(FlowObj obj){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_GET_BIS_STATE");

        stage.onSendCompletion((err, s) -> {
                    try {
                        int state = s.getResponseUInt8("stateType");
                        performResult(obj, err, state);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] broadcastCode, LorvevelDeviceListener listener){
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("KEY_BROADCAST_CODE", broadcastCode);

        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_BROADCAST_CODE,
                LorvevelMessageID.LEAUDIO_SET_BROADCAST_CODE, parameters, listener);

        obj.setExecution((o) -> { doSetLeAudioBroadcastCodeFlow(o); });
        obj.setUpdate((c, m) -> { performChangedResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doSetLeAudioBroadcastCodeFlow(FlowObj obj){
        gLogger.d(TAG, "doSetLeAudioBroadcastCode-begin");

        byte[] broadcastCode = (byte[])obj.getParameter().get("KEY_BROADCAST_CODE");
        doSetLeAudioBroadcastCodeCmd(obj, broadcastCode);

        gLogger.d(TAG, "doSetLeAudioBroadcastCode-end");
    }

    /**
     * The code array is sent and echoed as given.
     */
    private void doSetLeAudioBroadcastCodeCmd(FlowObj obj, byte[] broadcastCode){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_SET_BROADCAST_CODE");

        stage.setRequestArray("data", broadcastCode);
        stage.onSendCompletion((err, s) -> {
                    try {
                        performResult(obj, err, broadcastCode);
                    } catch (Exception e) {
                        gLogger.e(e);
                        performFailResult(obj, e.getMessage());

                        return;
                    }
                }
        );

        mLorvevelMmiMgr158x.sendCmd(stage);
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener){
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUDIO_FEATURE_CAPABILITY,
                LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES, listener);

        mLorvevelSDK.addFlow(obj);
    }

    /**
     * notifyAudioFeatureCapability replaces mLorvevelSDK.gFeatureCapabilities. setAncSetting,
     * setPureAncGain and doSetFullAdaptiveAncStatus consult it for sync mode, so this read changes
     * later ANC requests.
     */
    public final void doGetAudioFeatureCapability(FlowObj obj){
        gLogger.d(TAG, "doGetAudioFeatureCapability-begin");

        //MMI cmd
        mLorvevelMmiMgr158x.getAudioFeatureCapability();

        gLogger.d(TAG, "doGetAudioFeatureCapability-end");
    }


    //========================= Nvkey ============================
    @Override
    public final void setNvkeyInfo(LorvevelNvkeyInfo info,
                                   LorvevelDeviceListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_NVKEY_RESP_NVID_INFO", info);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_NVKEY_RESP_NVID,
                LorvevelMessageID.NVKEY_RESP_NVID,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Picks the bud by side: AGENT when isLeftRole differs from mIsAgentRight, otherwise PARTNER.
     * With the agent on the right, a left request goes to the partner and a right request to the
     * agent.
     */
    public final void doSetNvkeyInfo(FlowObj flow){
        gLogger.d(TAG, "doSetNvkey-begin");
        HashMap<String, Object> paramMap = flow.getParameter();
        LorvevelNvkeyInfo lorvevelNvkeyInfo
                = (LorvevelNvkeyInfo)paramMap.get("KEY_NVKEY_RESP_NVID_INFO");

        Boolean isLeftRole = lorvevelNvkeyInfo.getIsLeftRole();

        AgentPartnerEnum partner
                = (isLeftRole != mIsAgentRight)? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;

        mLorvevelMmiMgr158x.setNvkeyInfo(partner, lorvevelNvkeyInfo.getNvkeyId(), lorvevelNvkeyInfo.getPayload());
        gLogger.d(TAG, "doSetNvkey-end");
    }

    @Override
    public final void getNvkeyInfo(boolean isLeftRole, short nvkeyId,
                                   LorvevelDeviceListener listener) {
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_NVKEY_RESP_NVID_LEFT_ROLE", isLeftRole);
        paramMap.put("KEY_NVKEY_RESP_NVID_ID", nvkeyId);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_NVKEY_RESP_NVID,
                LorvevelMessageID.NVKEY_RESP_NVID,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Same side mapping as doSetNvkeyInfo. notifyNvkeyInfo maps the replying role back to a left
     * flag.
     */
    public final void doGetNvkeyInfo(FlowObj flow){
        gLogger.d(TAG, "doGetNvkey-begin");
        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_NVKEY_RESP_NVID_LEFT_ROLE");
        short nvkeyId =(Short)paramMap.get("KEY_NVKEY_RESP_NVID_ID");

        AgentPartnerEnum partner = (isLeftRole != mIsAgentRight)?
                AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;


        mLorvevelMmiMgr158x.getNvkeyInfo(partner, nvkeyId);
        gLogger.d(TAG, "doGetNvkey-end");
    }
    //======================== Nvkey end =========================

    //======================== DSP ================================
    @Override
    public void suspendDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        // The left flag is turned into AGENT or PARTNER only when the flow runs, using
        // mIsAgentRight at that moment.
        HashMap<String, Object> paramMap = new HashMap<>();

        paramMap.put("KEY_DSP_SUSPEND_LEFT_ROLE", isLeftRole);


        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SUSPEND_DSP,
                LorvevelMessageID.DSP_SUSPEND,
                paramMap,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Same side mapping as the NV key methods; notifySuspendDsp posts the result.
     */
    public final void doSuspendDsp(FlowObj flow){
        gLogger.d(TAG, "doSuspendDsp-begin");

        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_DSP_SUSPEND_LEFT_ROLE");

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

    /**
     * Same side mapping; notifyResumeDsp posts the result.
     */
    public final void doResumeDsp(FlowObj flow){

        gLogger.d(TAG, "doResumeDsp-begin");

        HashMap<String, Object> paramMap = flow.getParameter();
        Boolean isLeftRole = (Boolean)paramMap.get("KEY_DSP_RESUME_LEFT_ROLE");

        AgentPartnerEnum partner = (isLeftRole != mIsAgentRight)?
                AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER;

        mLorvevelMmiMgr158x.resumeDsp(partner);
        gLogger.d(TAG, "doResumeDsp-end");
    }

    //================== start LorvevelMmiListener158x ========================
    @Override
    public final void OnRespSuccess(String stage) {
        // Posts results for stages that end a flow without a dedicated reply: find me, device name
        // and NV write. Which name stage counts depends on the partner flag at reply time, and
        // other stage names are ignored.
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        if(stage.equals("MmiStageFindMe")){
            gLogger.d(TAG,"state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo findMeInfo = new LorvevelMyBudsInfo();
            if (mLorvevelSDK.mRunningFlow != null) {

                // The request's values are cached only after the device accepts them, so
                // doGetFindMyBuds reports confirmed values.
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

            // The NV write ends a SET_ANC_SETTINGS flow that asked to save, and the cached
            // settings are posted as its result.
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() ==
                    LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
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
    }

    @Override
    public final void onResponseTimeout() {
        LorvevelStatusCode error = LorvevelStatusCode.STATUS_TIMEOUT;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // New-style flows get the timeout through their update hook; older ones fall back to
        // updateResult with the flow's message ID.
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

        // Same pattern for a stopped manager, with a FAIL message instead.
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
        // Only logs; find-me results come from OnRespSuccess.
        gLogger.d(TAG,"function = OnFindMeState");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Agent and partner levels arrive separately. Without a partner, by the flow's snapshot, the
     * agent reply posts with partner level -1. With a partner, the agent level is stored and the
     * partner reply posts both. Only GET_BATTERY_INFO flows post.
     */
    @Override
    public final void OnBattery(byte role, byte level) {

        gLogger.d(TAG,"function = OnBattery: role: " + role + "; level: " + level);

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        // Report as soon as the agent level arrives when no partner exists, otherwise wait for the partner
        boolean isBatteryWithinRunningFlow = false;

        // Example with a partner: an agent reply of 80 stores 80 and posts nothing, and a partner
        // reply of 70 then posts master 80 and slave 70.
        if(role == AgentPartnerEnum.AGENT.getId())
        {
            isBatteryWithinRunningFlow = !mLorvevelSDK.mRunningFlow.isPartnerExisting();
        }
        else if(role == AgentPartnerEnum.PARTNER.getId())
        {
            isBatteryWithinRunningFlow = true;
        }

        if(role == AgentPartnerEnum.AGENT.getId()){
            mLorvevelDevice.setBatteryInfo(level);

            if(isBatteryWithinRunningFlow) {
                mLorvevelDevicePartner.setBatteryInfo(
                        -1);
            }
        }
        else{
            // A role that is neither agent nor partner is stored as the partner level, but never
            // posts.
            mLorvevelDevicePartner.setBatteryInfo(level);
        }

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

    /**
     * Answers three flows: restore posts status 1, update posts status 0 with the flow's offsets
     * and coefficients, and ear canal set posts the compensation info with its active filter. For
     * any other flow it only caches the on/off byte.
     */
    @Override
    public final void OnAncTurnOn(byte agentDspOnOff) {
        gLogger.d(TAG,"OnAncTurnOn");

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

            // The active filter is the compensation filter when on/off is 1, otherwise the default
            // filter.
            int currentFilter = mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? mEarCanalCompensationInfo.getEarCanalCompensationFilter() : mEarCanalCompensationInfo.getDefaultFilter();
            mEarCanalCompensationInfo.setFilter(currentFilter);

            lorvevelBaseMsg.setMsgContent(mEarCanalCompensationInfo);
            LorvevelStatusCode error = LorvevelStatusCode.STATUS_SUCCESS;
            updateResult(error, lorvevelBaseMsg);
        }
        else {
            mAncOnOffStatus = agentDspOnOff;
            if (mLorvevelSDK.mRunningFlow == null) {
                gLogger.d(TAG, "state = mRunningFlow is null");
                return;
            }
        }
    }

    @Override
    public final void OnPassThrough(byte agentDspOnOff) {
        mAncOnOffStatus = agentDspOnOff;
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Posts the cached settings only when the running flow's requested UI filter is 0, which is
     * how doSetAncSettings turns ANC off.
     */
    @Override
    public final void OnAncTurnOff(byte agentDspOnOff) {
        gLogger.d(TAG,"OnAncTurnOff");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        int passthruFilterIndex = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER");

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

    /**
     * A non-zero status fails. Mode 0 needs a 3-byte array starting with 1; the other two bytes
     * are the agent and then the partner sealing values, mapped to sides by mIsAgentRight. Any
     * other shape or mode posts nothing.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte mode, byte status,
                                             byte[] gainDifferences, AgentPartnerEnum role) {

        gLogger.d(TAG,"function = notifyLeakageDetectionStatus");

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        byte successCode = 0x00;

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

            if(gainDifferences[0]== leftRightFilterValidity && gainDifferences.length == 3){
                LorvevelSealingInfo sealingInfo
                        = new LorvevelSealingInfo();

                // Example: with the agent on the right, [1, 5, -3] gives right 5 and left -3.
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

    /**
     * The flags are updated even without a running flow, but the device channels are set only
     * while a flow runs.
     */
    @Override
    public final void notifyAgentIsRight(boolean isRight) {
        gLogger.d(TAG,"function = notifyAgentIsRight: " + isRight);

        mIsAgentRight = isRight;
        mLorvevelMmiMgr158x.setAgentIsRight(mIsAgentRight);
        mLorvevelSDK.gIsAgentRightSideDevice = mIsAgentRight;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

        if(mIsAgentRight){
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        }
        else{
            mLorvevelDevice.setChannel(AudioChannel. STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * Updates both partner flags first, then posts only for GET_TWS_CONNECT_STATUS.
     */
    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG,"function = notifyPartnerIsExisting");

        mIsPartnerExisting = isExisting;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }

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
        // Only returns; nothing here posts a result.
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
    public final void notifySetVpIndex(boolean isSuccess){
        if(mLorvevelSDK.mRunningFlow==null){
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
    }

    /**
     * During an ear canal read, it records the UI filter for that flow. Otherwise, while a flow
     * runs, it caches the ANC gain divided by 100 and the device filter, so 150 becomes 1.5.
     */
    @Override
    public final void notifyAncStatus(byte filterIndex, short dbAncGain){
        gLogger.d(TAG,"notifyAncStatus");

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
            this.mSdkAncSettings.setAncGain(((double) dbAncGain) / 100);
            this.mSdkAncSettings.setAncPassthruFilter(filterIndex);
        }
    }
    //================== end LorvevelMmiListener158x =======================



  @Override
  public void notifyAncStatus(byte status, short gain, byte mode) {
    // Three-value form of the status reply. Besides the same caching, it stores the ANC mode.
    gLogger.d(TAG, "notifyAncStatus, status = " + status + ", gain = " + gain + ", mode = " + mode);
    if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS){
      mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
      return;
    }else if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }      
    mSdkAncSettings.setAncGain((double) gain / 100.0);
    mSdkAncSettings.setAncPassthruFilter(status);
    mSdkAncSettings.setAncMode(mode);
  }

  @Override
  public final void notifyGameModeState(byte state) {
    gLogger.d(TAG, "function = notifyGameModeState");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    // Adds one to the device state, so 0 is reported as 1 and 1 as 2.
    LorvevelBaseMsg msgBase = new LorvevelBaseMsg();

    msgBase.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
    msgBase.setMsgContent(state + 1);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgBase);
  }

  /**
   * Ends an ANC settings read. It caches the pass-through gain, turns the cached device filter
   * into a UI filter, asks the settings for that filter's gain and posts the whole cached
   * settings. It relies on notifyAncStatus having stored the filter first.
   */
  @Override
  public final void notifyGetPassThruGain(short gain) {
    gLogger.d(TAG, "function = notifyGetPassThruGain");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    mSdkAncSettings.setPassthruGain((double) gain / 100.0);
    int filter = queryCustomFilter();
    double queryGain = mSdkAncSettings.queryGain(filter);
    mSdkAncSettings.setFilter(filter);
    mSdkAncSettings.setGain(queryGain);
    List<LorvevelAncSettings> settings = new LinkedList<LorvevelAncSettings>();
    settings.add(mSdkAncSettings);
    LorvevelAncStatusMsg ttaAncMsg = new LorvevelAncStatusMsg(settings);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, ttaAncMsg);
  }

  /**
   * Posts the received gain as a Short under PURE_ANC_GAIN.
   */
  @Override
  public void notifySetAncPassThruPureGainOnly(short gain) {
    gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    LorvevelBaseMsg ancGainMsg = new LorvevelBaseMsg();
    ancGainMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
    ancGainMsg.setMsgContent(gain);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancGainMsg);    
  }  
  
  /**
   * When the request asked to save to NV, nothing is posted here; the NV write success posts
   * instead.
   */
  @Override
  public final void notifySetAncPassThruGain(short result) {
    gLogger.d(TAG, "function = notifySetAncPassThruGain");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    
    if (!mSdkAncSettings.getSaveOrNot()) {
      List<LorvevelAncSettings> settings = new LinkedList<LorvevelAncSettings>();
      settings.add(mSdkAncSettings);
      LorvevelAncStatusMsg ttaAncMsg = new LorvevelAncStatusMsg(settings);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, ttaAncMsg);
    }
  }

  /**
   * Keeps the raw NV block that a saving ANC set reads first.
   */
  @Override
  public final void notifyReadAncNv(byte[] buf) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    mSdkAncSettings.setAncData(buf);
  }

  /**
   * Has no running-flow check of its own; updateResult drops the message when no flow runs but
   * still advances the queue. 0xFF is a failure with no content, and any other byte is success,
   * true when non-zero.
   */
  @Override
  public final void notifyIrOnOff(byte irStatus) {
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.AUTO_PAUSE);
    if (irStatus == (byte) 0xFF) {
      updateResult(LorvevelStatusCode.STATUS_FAIL, message);
    } else {
      message.setMsgContent(irStatus != 0);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
    }
  }
  
  /**
   * Posts the raw response with no running-flow check of its own.
   */
  @Override
  public final void notifyCustomResp(byte[] rsp) {
    LorvevelBaseMsg customMsg = new LorvevelBaseMsg();
    customMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
    customMsg.setMsgContent(rsp);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, customMsg);
  }

  /**
   * Agent and partner indices arrive separately. Without a partner the agent reply posts. With
   * one, the agent value is kept and the partner reply posts only if equal: agent 2 and partner 2
   * give 2, while partner 1 fails. An agent failure with a partner present falls through and
   * stores the value.
   */
  @Override
  public final void notifyGetVaIndex(byte role, boolean status, byte aiSetting) {
    gLogger.d(TAG, "function = notifyGetVaIndex");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    if (role == AgentPartnerEnum.AGENT.getId()) {
      if (!status) { // if get fail
        gLogger.d(TAG, "error = notifyGetVaIndex: Agent doesn't exist AI setting.");
        if (!mIsPartnerExisting) {
          updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
          return;
        }
      }
      if (!mIsPartnerExisting) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        getAiMsg.setMsgContent((int)aiSetting);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      }
      mGetAiIndex = aiSetting;
    } else if (role == AgentPartnerEnum.PARTNER.getId()) {
      if (!status) { // if get fail
        gLogger.d(TAG, "error = notifyGetVaIndex: Partner doesn't exist AI setting.");
        updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
        
      } else if (aiSetting == mGetAiIndex) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        getAiMsg.setMsgContent((int)aiSetting);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      } else {
        gLogger.d(TAG, "error = notifyGetVaIndex: "
            + "Agent and Partner have the different AI setting.");
        updateFailResult(mLorvevelSDK.mRunningFlow,
            "Agent and Partner have the different AI setting.");
      }
    }
  }

  @Override
  public final void notifySetVaIndex(byte role, boolean status) {
    // Only logs; the set result comes from notifyReloadNv.
    gLogger.d(TAG, "function = notifySetVaIndex");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  /**
   * Reports 2 for true and 1 for false, the codes setSmartSwitchStatus takes.
   */
  @Override
  public final void onGameModeStateChanged(boolean state) {
    gLogger.d(TAG, "function = onGameModeStateChanged");

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    LorvevelBaseMsg msgBase = new LorvevelBaseMsg();

    msgBase.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
    msgBase.setMsgContent((state) ? 2 : 1);

    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgBase);
  }

  /**
   * Has no running-flow check. The agent reply stores VID and PID, the PID also as MID, and posts
   * just the agent when there is no partner. Any other role stores the partner fields and posts
   * both devices.
   */
  @Override
  public final void notifyFwInfo(byte role, String vid, String pid) {
    gLogger.d(TAG, "function = notifyFwInfo: role: " + role);
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setDeviceVid(vid);
      mLorvevelDevice.setDevicePid(pid);
      mLorvevelDevice.setDeviceMid(pid);
      if (!mIsPartnerExisting) {
        List<LorvevelDevice> devices = new LinkedList<LorvevelDevice>();
        devices.add(mLorvevelDevice);
        LorvevelDeviceInfoMsg deviceInfoMsg = new LorvevelDeviceInfoMsg(devices);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, deviceInfoMsg);
      }

    } else {
      // Any role other than the agent is treated as the partner, so mLorvevelDevicePartner must be
      // set.
      mLorvevelDevicePartner.setDeviceVid(vid);
      mLorvevelDevicePartner.setDevicePid(pid);
      mLorvevelDevicePartner.setDeviceMid(pid);

      List<LorvevelDevice> partnerDevices = new LinkedList<LorvevelDevice>();
      partnerDevices.add(mLorvevelDevice);
      partnerDevices.add(mLorvevelDevicePartner);
      LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(partnerDevices);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
    }
  }

  /**
   * Firmware version step of a device info read. Without a partner, the agent version asks for
   * agent firmware info. With a partner, the partner version asks for both, and the partner's
   * notifyFwInfo posts both devices.
   */
  @Override
  public final void notifyFwVersion(byte role, String version) {
    gLogger.d(TAG, "function = notifyFwVersion: role: " + role + "; version: " + version);
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setFirmwareVer(version);
      if (!mIsPartnerExisting) {
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
      }
      
    } else {
      mLorvevelDevicePartner.setFirmwareVer(version);
      if (mIsPartnerExisting) {
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr158x.getFwInfo(AgentPartnerEnum.PARTNER);
      }
    }
  }

  /**
   * Posts the SDK version string to whatever flow is running.
   */
  @Override
  public final void notifySdkVersion(String sdkVersion) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }

    LorvevelBaseMsg getSdkVerMsg = new LorvevelBaseMsg();
    getSdkVerMsg.setMessageId(LorvevelMessageID.SDK_INFO);
    getSdkVerMsg.setMsgContent(sdkVersion);
    updateResult(LorvevelStatusCode.STATUS_SUCCESS, getSdkVerMsg);
  }

  /**
   * An empty name is ignored unless it is the default. Names are stored on the agent or partner
   * device for the later device info result.
   */
  @Override
  public final void notifyDeviceName(byte role, boolean status, boolean isDefault,
      String deviceName) {
    gLogger.d(TAG, "function = notifyDeviceName: role: " + role + "; deviceName: " + deviceName
        + "; isDefault: " + isDefault);
    if (mLorvevelSDK.mRunningFlow == null) {
        gLogger.d(TAG, "state = mRunningFlow is null");
        return;
    }
    
    if (deviceName.length() == 0 && !isDefault) {
      return;
    }
    
    if (role == AgentPartnerEnum.AGENT.getId()) {
      mLorvevelDevice.setDeviceName(deviceName);
    } else {
      mLorvevelDevicePartner.setDeviceName(deviceName);
    } 
  }

  @Override
  public final void notifySetDeviceName(byte role, boolean status) {
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  @Override
  public final void notifyDeviceAddr(byte role, boolean status, String deviceAddr) {
    gLogger.d(TAG, "function = notifyDeviceAddr: role: " + role + "; deviceAddr:" + deviceAddr);
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }

  /**
   * 0 posts STATE_SET_SUCCESS; any other value fails, with the status in hex.
   */
  @Override
  public final void notifySetShareModeStatus(byte status) {
    gLogger.d(TAG, "function = notifySetShareModeStatus: " + Converter.byte2HexStr(status));
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "error = mRunningFlow is null");
      return;
    }

    if (status == 0) {
      LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
      LorvevelBaseMsg shareModeMsg = new LorvevelBaseMsg();
      shareModeMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
      shareModeMsg.setMsgContent(shareModeInfo);
      updateResult(LorvevelStatusCode.STATUS_SUCCESS, shareModeMsg);

    } else {
      updateFailResult(mLorvevelSDK.mRunningFlow,
          "Failed to set share mode: status= " + Converter.byte2HexStr(status));
    }
  }

  /**
   * With no flow running, the state is pushed through updateGlobalResult instead of being dropped.
   */
  @Override
  public final void notifyShareModeState(byte shareModeState) {
    gLogger.d(TAG, "function = notifyShareModeState: " + Converter.byte2HexStr(shareModeState));

    LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(shareModeState);
    LorvevelBaseMsg message = new LorvevelBaseMsg();
    message.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
    message.setMsgContent(shareModeInfo);

    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "error = mRunningFlow is null");
      updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, message);
      return;
    }

    updateResult(LorvevelStatusCode.STATUS_SUCCESS, message);
  }

  /**
   * Key map reply for a gesture read. The reply that completes the read is the agent's when there
   * is no partner and the partner's when there is one, and only that reply can post. A failed
   * completing reply fails the flow. Otherwise the answer follows GESTURE: 0xFF gives all, 0xFE
   * even IDs, 0xFD odd IDs, and any other value one ID.
   */
  @Override
  public final void notifyGetKeyMap(byte role, boolean status, List<LorvevelGestureInfo> gestureList) {
    gLogger.d(TAG, "function = notifyGetKeyMap");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
    if ((mLorvevelSDK.mRunningFlow != null) 
        && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS)) {
      // Example: with a partner, the agent reply gives false and the partner reply true; without a
      // partner, the agent reply gives true.
      final boolean isGotAgent = (role == AgentPartnerEnum.AGENT.getId()) ? (!mIsPartnerExisting) : 
            (role == AgentPartnerEnum.PARTNER.getId());
      if (isGotAgent && !status) {
        String errorMsg = "GetGestureInfo has wrong status: " + status;
        gLogger.d(TAG, "error = notifyGetGestureInfo: " + errorMsg);
        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
        return;
      } else {
      
      int requestGestureId = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");
      List<LorvevelGestureInfo> gestureSettingList = new ArrayList<LorvevelGestureInfo>();
      if (requestGestureId == 0xFF) {
        /* Return all gesture info */
        if (isGotAgent) {
          gLogger.d(TAG, 
              "state = GetGestureInfo: return all gesture info: " + 
              getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
          LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
          updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
        }
      } else if (requestGestureId == 0xFE || requestGestureId == 0xFD) { 
        /* 0xfe: 2,4,6
         * 0xfd: 1,3,5
         */
        if (isGotAgent) {
          int parity = requestGestureId == 0xFE ? 0: 1;
          for (LorvevelGestureInfo gestureInfo : KeyActionInfo.getGotGestureSetting()) 
          {
            if (gestureInfo.getGestureId() % 2 == parity) {
              LorvevelGestureInfo eachGestureInfo = new LorvevelGestureInfo();
              eachGestureInfo.setGestureId(gestureInfo.getGestureId());
              eachGestureInfo.setActionId(gestureInfo.getActionId());
              gestureSettingList.add(eachGestureInfo);
            }
          }
          if (gestureSettingList.size() > 0) {
            gLogger.d(TAG, 
                "state = GetGestureInfo: total gesture info: " + 
                getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
            gLogger.d(TAG, 
                "state = GetGestureInfo: returned gesture info: " + 
                getGestureInfoListString(gestureSettingList));
            LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureSettingList));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
          } else {
            gLogger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
            updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
          }
        }
      } else { /* request gesture id is one specific gesture */
        if (isGotAgent) {
          for (LorvevelGestureInfo gestureInfo : KeyActionInfo.getGotGestureSetting()) 
          {
            if (gestureInfo.getGestureId() == requestGestureId) {
              LorvevelGestureInfo eachGestureInfo = new LorvevelGestureInfo();
              eachGestureInfo.setGestureId(gestureInfo.getGestureId());
              eachGestureInfo.setActionId(gestureInfo.getActionId());
              gestureSettingList.add(eachGestureInfo);
              gLogger.d(TAG, "state = GetGestureInfo: total gesture info: " + 
                         getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
              gLogger.d(TAG, "state = GetGestureInfo: returned gesture info: " + 
                         getGestureInfoListString(gestureSettingList));
              LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(gestureSettingList));
              updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
              return;
            }
          }
          gLogger.d(TAG, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
          updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
        }
      }
    }
  }
  }
  /**
   * Turns info entries into public settings with the same gesture and action IDs.
   */
  final List<LorvevelGestureSettings> ConvertToGestureSettings(
      List<LorvevelGestureInfo> gotGestureSetting) {
    List<LorvevelGestureSettings> GestureSettingList = new ArrayList<LorvevelGestureSettings>();
    for (int i = 0; i < gotGestureSetting.size(); i++) {
      GestureSettingList.add(
          new LorvevelGestureSettings(gotGestureSetting.get(i).getGestureId(),
              gotGestureSetting.get(i).getActionId()));
    }
    return GestureSettingList;
  }

  @Override
  public final void notifySetKeyMap(byte role, boolean status) {
    gLogger.d(TAG, "function = notifySetKeyMap");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    }
  }
  
  /**
   * Reload reply. For gesture set or reset flows it completes like notifyGetKeyMap, and on success
   * copies the written list into the read list. For multi-AI, when a partner exists, its success
   * must come first; any other order, or any failure, posts a failure.
   */
  @Override
  public final void notifyReloadNv(byte role, boolean status) {
    gLogger.d(TAG, "function = notifyReloadNv");
    if (mLorvevelSDK.mRunningFlow == null) {
      gLogger.d(TAG, "state = mRunningFlow is null");
      return;
    } 
    
    if ((mLorvevelSDK.mRunningFlow != null) && ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS)
        || (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))) {
      gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + Converter.byte2HexStr(role));
      final boolean isGotAgent = (role == AgentPartnerEnum.AGENT.getId()) ? (!mIsPartnerExisting) : 
          (role == AgentPartnerEnum.PARTNER.getId());
      if (isGotAgent && !status) {
        String errorMsg = "SetGestureInfo has wrong status:" + status;
        gLogger.d(TAG, "error = notifySetGestureInfo: " + errorMsg);
        updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
        return;
      } else if (isGotAgent) {
        KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
        LorvevelGestureMsg getKeyMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getKeyMsg);
      }
    } else if ((mLorvevelSDK.mRunningFlow != null) && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)) {
      // Example with a partner: a partner success sets the flag, then an agent success posts
      // mSetAiIndex. An agent success arriving first fails.
      if (role == AgentPartnerEnum.PARTNER.getId() && status) {
        mIsSetPartnerMultiAi = true;
        
      } else if (role == AgentPartnerEnum.AGENT.getId() && status
          && (!mIsPartnerExisting || mIsSetPartnerMultiAi)) {
        LorvevelBaseMsg getAiMsg = new LorvevelBaseMsg();
        getAiMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
        getAiMsg.setMsgContent(mSetAiIndex);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, getAiMsg);
      } else {
        gLogger.d(TAG, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
        updateFailResult(mLorvevelSDK.mRunningFlow, "Set AI setting then reload Nv failed.");
      }
    }
  }
    /**
     * Runs on the Timer thread 500 ms after a group arrives and posts the group without metadata.
     */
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

        if(mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "error = mRunningFlow is null");
            return;
        }

        // Echoes the minutes stored in the running flow, for example 5, not the seconds that were
        // sent.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        baseMsg.setMsgContent( (int) (mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")));

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    /**
     * No running-flow check of its own. Converts seconds to whole minutes: 300 gives 5 and 90
     * gives 1.
     */
    @Override
    public final void notifyAutoPowerOffStatus(byte status, int totalTime) {
        gLogger.d(TAG, "function = notifyAutoPowerOffStatus");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        baseMsg.setMsgContent(totalTime / 60);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }
    // endregion AUTO POWER OFF

    // region SIDETONE
    @Override
    public final void notifySidetoneLevel(short volume) {
        // No running-flow check of its own. Pairs the level with the on flag cached by
        // notifySidetoneState.
        gLogger.d(TAG, "function = notifySidetoneLevel");

        LorvevelSidetoneInfo sidetoneInfo = new LorvevelSidetoneInfo(mSidetoneIsOn, volume);

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        baseMsg.setMsgContent(sidetoneInfo);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public final void notifySidetoneState(byte status) {
        gLogger.d(TAG, "function = notifySidetoneState");
        mSidetoneIsOn = status != 0;
    }
    // endregion SIDETONE

    // region ULTRA LOW LATENCY GAMING MODE
    @Override
    public void notifyGameChatMixRatio(byte ratio) {
        // No running-flow check of its own; the ratio is posted as an int.
        gLogger.d(TAG, "function = notifyGameChatMixRatio");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
        baseMsg.setMsgContent((int) ratio);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void notifyGameMicVolume(byte micVolume) {
        gLogger.d(TAG, "function = notifyGameMicVolume");

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.GAME_MIC_VOLUME);
        baseMsg.setMsgContent((int) micVolume);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }
    // endregion ULTRA LOW LATENCY GAMING MODE

    // region TOUCH SWITCH
    @Override
    public final void notifyTouchOnOff(byte state){

        // State 0 or 1 succeeds; any other state fails, with the state as content.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        baseMsg.setMsgContent((int)state);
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
        if(state == 0 || state ==1)
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        else
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }
    // endregion ADVANCED PASS THROUGH SWITCH

    @Override
    public final void notifyUpdateDeviceStatus(int moduleID, int value) {
        // Pushes device status changes through updateGlobalResult. For ANC, the UI filter is sent
        // with the cached ANC gain for ANC filters, the pass-through gain for pass-through
        // filters, and 0.0 otherwise. Battery pushes fill only one of master, slave and box, with
        // -1 for the other two.
        if (moduleID == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // Requires mSdkAncSettings to be set before any ANC notification. The filter is stored
            // before queryCustomFilter is called, and the reported filter is that query's result,
            // not value.
            mSdkAncSettings.setAncPassthruFilter(value);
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
            batteryInfo.setMasterLevel(value);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(value);
            batteryInfo.setBoxLevel(-1);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(value);
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            baseMsg.setMsgContent(batteryInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            // Partner link change: the push updates the partner flags through updateGlobalResult,
            // a TWS status read is queued with no listener, and on value 1 the connector rechecks
            // the device role.
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            baseMsg.setMsgContent(value != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            this.getTwsConnectStatus(null);//update layer 2 info
            if (value == 1) {
                mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
            }
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            baseMsg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            baseMsg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);
            baseMsg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            baseMsg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_WIND_DETECTION_STATUS.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
            baseMsg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    @Override
    public final void notifyUpdateDeviceData(int moduleID, Object data) {
        // Data pushes. ANC needs at least 4 bytes: byte 0 is the device filter and byte 3 the
        // mode. Adaptive EQ needs 2 bytes and wind 3; shorter buffers are dropped.
        if (moduleID == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            byte[] buff = (byte[])data;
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

            LorvevelEnvironmentDetectionInfo lorvevelEnvironmentDetectionInfo;
            // Agent and partner noise levels are ordered by side, as in
            // notifyEnvironmentDetectionInfo.
            if(mIsAgentRight) {
                lorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                        environmentDetectionInfo.getLevel(),
                        environmentDetectionInfo.getFFGain(),
                        environmentDetectionInfo.getFBGain(),
                        environmentDetectionInfo.getPartnerStationaryNoise(),
                        environmentDetectionInfo.getAgentStationaryNoise()
                );
            } else {
                lorvevelEnvironmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(
                        environmentDetectionInfo.getLevel(),
                        environmentDetectionInfo.getFFGain(),
                        environmentDetectionInfo.getFBGain(),
                        environmentDetectionInfo.getAgentStationaryNoise(),
                        environmentDetectionInfo.getPartnerStationaryNoise()
                );
            }

            baseMsg.setMsgContent(lorvevelEnvironmentDetectionInfo);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else if(moduleID == LorvevelNotifyModuleId.NOTIFY_ADAPTIVE_EQ_INDEX.getValue()){
            byte[] buff = (byte[]) data;
            if(buff.length < 2) {
                return;
            } else {
                // Example: [4, 7] gives (7, 4) with the agent on the right and (4, 7) with it on
                // the left.
                LorvevelAdaptiveEqInfo adaptiveEqInfo = new LorvevelAdaptiveEqInfo(mIsAgentRight ? buff[1] : buff[0], mIsAgentRight ? buff[0] : buff[1]);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                baseMsg.setMsgContent(adaptiveEqInfo);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
            }
        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_WIND_INFO.getValue()) {
            byte[] buff = (byte[]) data;
            if(buff.length < 3) {
                return;
            } else {
                // The speed is the short that Converter.bytesToShort builds with buff[1] passed
                // first, divided by 100, so a short of 500 gives 5.0.
                double speed = Converter.bytesToShort(buff[1], buff[0]) / 100.0;
                byte estimatedIndex = buff[2];
                LorvevelWindInfo lorvevelWindInfo = new LorvevelWindInfo(speed, estimatedIndex);
                LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
                baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);
                baseMsg.setMsgContent(lorvevelWindInfo);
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
            // The group is parked until metadata arrives or the 500 ms timer fires; a new group
            // within that time replaces it.
            mLeAudioGroup = genBisGroup(buff);
            // wait for notification to come
            startTimerForLeAudioGroup();
        } else if (moduleID == 0x220A) {// LE AUDIO METADATA
            // Metadata without a pending group is dropped. Each metadata entry is applied to the
            // subgroup at the same position, and only when that subgroup's index matches.
            if(mLeAudioGroup != null) {
                stopTimerForLeAudioGroup();

                byte[] buff = (byte[]) data;
                LorvevelLeAudioMetadata[] metadatas = genMetadata(buff);

                for(int i = 0; i < metadatas.length && i < mLeAudioGroup.subGroups.length; i ++) {
                    if(mLeAudioGroup.subGroups[i].index == metadatas[i].subGroupId) {
                        mLeAudioGroup.subGroups[i].metadata = metadatas[i].metadata;
                    }
                }

                callbackPaReport();
            }
        } else if (moduleID == 0x2202) {// LE AUDIO BIG SYNC
            byte[] buff = (byte[]) data;
            // BIG sync reports byte 7 and needs 8 bytes; BIS terminated and BIG info use byte 6
            // and need 7.
            if(buff == null || buff.length < 8) {
                return;
            }
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            baseMsg.setMsgContent((int) buff[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        } else if (moduleID == 0x2203) {// LE AUDIO BIS TERMINATED
            byte[] buff = (byte[]) data;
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
            baseMsg.setMsgContent(buff[6] != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);

        } else if (moduleID == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
            baseMsg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            baseMsg.setMsgContent((byte[])data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        }
    }

    /**
     * Cancels and forgets both the timer and the task; does nothing when neither is set.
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

    /**
     * Always starts from a fresh Timer, because a cancelled Timer cannot be scheduled again.
     */
    private void startTimerForLeAudioGroup() {
        stopTimerForLeAudioGroup();
        mTimerForLeAudioGroup = new Timer();
        mTimerTaskForLeAudioGroup = new TimerTaskForLeAudioGroup();
        mTimerForLeAudioGroup.schedule(mTimerTaskForLeAudioGroup, 500);
    }

    /**
     * Takes and clears the pending group, then pushes it as LEAUDIO_SUBGROUP.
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
     * Reverses in place: [1, 2, 3, 4, 5] becomes [5, 4, 3, 2, 1], with the middle byte staying
     * put.
     */
    public final void reverse(byte[] data) {
        for (int i = 0, center = data.length / 2, j = data.length - 1; i < center; ++i, --j) {
            byte temp = data[i];
            data[i] = data[j];
            data[j] = temp;
        }
    }
    /**
     * Walks length-type-value entries where the length counts the type byte, so the value is the L
     * minus 1 bytes after the type. Type 0x16 whose value starts 0x52 0x18, with L 6, sets id from
     * value bytes 4, 3 and 2; type 0x16 starting 0x56 0x18 sets encrypted from bit 0 of value byte
     * 2; type 0x30 sets the name as UTF-8.
     */
    public final LorvevelPBPInfo getPBPInfo(byte[] intoArray) {
        int offset = 0;
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();

        if (intoArray == null || intoArray.length < 2) {
            return pbpInfo;
        }

        byte L,T;
        byte[] V;
        L = intoArray[offset++];
        T = intoArray[offset];

        // offset points at the type byte of the current entry; L counts the type byte too
        while (offset < intoArray.length) {
            // A length under 1, including any byte above 0x7F read as negative, ends parsing.
            if (L < 1) {
                gLogger.d(TAG, "invalid L= " + L);
                break;
            }
            // Example: entry 06 16 52 18 0A 0B 0C gives value 52 18 0A 0B 0C and id 0C 0B 0A. A
            // length running past the end yields a zero-padded copy.
            V = Arrays.copyOfRange(intoArray, offset + 1, offset + L);
            offset += L;

            gLogger.d(TAG, "L= " + L);
            gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

            if(0x16 == T) {
                if(V.length >= 2 && 0x52 == V[0] && 0x18 == V[1] && 6 == L) {
                    pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                    gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                }else if(V.length >= 3 && 0x56 == V[0] && 0x18 == V[1]) {
                    pbpInfo.encrypted = 0 != (V[2] & 0x01);
                    gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                }
            }else if(0x30 == T) {
                pbpInfo.name = new String(V, StandardCharsets.UTF_8);
            }

            if(null != V) {
                // The next entry is read only when at least its length and type bytes remain.
                if (offset + 1 < intoArray.length) {
                    L = intoArray[offset++];
                    T = intoArray[offset];
                } else {
                    break;
                }
            }
        }

        return pbpInfo;
    }

    /**
     * Parses a broadcast source push from byte 6: scan status, address type, six address bytes
     * reversed, advertising SID, RSSI and a data length. If that length is positive, everything
     * after it goes to getPBPInfo. A short buffer throws inside, and the partly filled object is
     * returned.
     */
    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] intoArray) {
        LorvevelLeAudioBroadcastSource bleAudioBroadcastSource = new LorvevelLeAudioBroadcastSource();
        try {
            int offset = 6;
            byte scanStatus = intoArray[offset++];
            byte addrType = intoArray[offset++];
            byte[] addr = Arrays.copyOfRange(intoArray, offset, offset + 6);
            offset += 6;
            reverse(addr);
            bleAudioBroadcastSource.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + bleAudioBroadcastSource.scanStatus);
            bleAudioBroadcastSource.addrType = addrType;
            gLogger.d(TAG, "addrType= " + bleAudioBroadcastSource.addrType);
            bleAudioBroadcastSource.addr = addr;
            String addrStr = Converter.byte2HexStr(addr, ":");
            bleAudioBroadcastSource.addrStr = addrStr;
            gLogger.d(TAG, "addrStr= " + addrStr);
            byte advertisingSid = intoArray[offset++];
            bleAudioBroadcastSource.advertisingSid = advertisingSid;
            gLogger.d(TAG, "advertisingSid= " + bleAudioBroadcastSource.advertisingSid);
            byte rssi = intoArray[offset++];
            bleAudioBroadcastSource.rssi = rssi;
            gLogger.d(TAG, "rssi= " + bleAudioBroadcastSource.rssi);
            byte data_len = intoArray[offset++];
            gLogger.d(TAG, "data length= " + data_len);


            if(data_len > 0){
                byte[] data = Arrays.copyOfRange(intoArray, offset, intoArray.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(data));
                LorvevelPBPInfo pbpInfo = getPBPInfo(data);
                bleAudioBroadcastSource.pbpInfo = pbpInfo;
            }else
                bleAudioBroadcastSource.pbpInfo = null;
        } catch (Exception e) {
            gLogger.e(e);
        }
        return bleAudioBroadcastSource;
    }

    /**
     * Parses a group push from byte 6: sync status and subgroup count, then per subgroup an index,
     * a 5-byte codec ID, a length-prefixed codec config and a flag. When the flag is positive, a
     * BIS count follows, then per BIS an index and length-prefixed codec data. A parse error is
     * logged and leaves the remaining subgroup slots null.
     */
    public final LorvevelLeAudioGroup genBisGroup(byte[] intoArray) {
        LorvevelLeAudioGroup bleAudioGroup = new LorvevelLeAudioGroup();
        try {
            int offset = 6;
            byte syncStatus = intoArray[offset++];
            bleAudioGroup.syncStatus = syncStatus;
            byte subGroupNumber = intoArray[offset++];
            LorvevelLeAudioSubGroup[] subGroups = new LorvevelLeAudioSubGroup[subGroupNumber];
            bleAudioGroup.subGroups = subGroups;

            LorvevelLeAudioSubGroupBisInfo[] bisInfos;
            LorvevelLeAudioSubGroup subGroup;
            LorvevelCodecConfig codecConfig;

            for(int i = 0;i < subGroupNumber;i++) {
                subGroup = new LorvevelLeAudioSubGroup();

                byte subGroupIndex = intoArray[offset++];
                subGroup.index = subGroupIndex;
                byte[] codecId = Arrays.copyOfRange(intoArray, offset, offset + 5);
                offset += 5;
                subGroup.codecId = codecId;
                byte config_len = intoArray[offset++];
                if(config_len > 0){
                    byte[] config = Arrays.copyOfRange(intoArray, offset, offset + config_len);
                    offset += config.length;
                    codecConfig = genBisCodecConfig(config);
                    subGroup.codecConfig = codecConfig;
                }

                byte bis_info_flag = intoArray[offset++];
                if(bis_info_flag > 0) {
                    byte bisInfos_len = intoArray[offset++];
                    bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisInfos_len];
                    subGroup.bisInfos = bisInfos;
                    LorvevelLeAudioSubGroupBisInfo bisInfo;
                    for(int j = 0;j < bisInfos_len;j++) {
                        bisInfo = new LorvevelLeAudioSubGroupBisInfo();
                        byte bis_index = intoArray[offset++];
                        bisInfo.index = bis_index;
                        byte codec_len = intoArray[offset++];
                        if(codec_len > 0){
                            byte[] codec = Arrays.copyOfRange(intoArray, offset, offset + codec_len);
                            offset += codec.length;
                            bisInfo.channelCodecData = codec;
                        }
                        bisInfos[j] = bisInfo;
                    }
                }

                subGroups[i] = subGroup;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return bleAudioGroup;
    }

    /**
     * Unlike getPBPInfo, the value size comes from the type, not from L: types 1 and 2 take one
     * byte, type 4 takes two, and any other type ends parsing. Example: 02 01 08 02 02 01 sets
     * sampling rate 8 and frame duration 1.
     */
    public final LorvevelCodecConfig genBisCodecConfig(byte[] intoArray) {
        LorvevelCodecConfig codecConfig = new LorvevelCodecConfig();
        int offset = 0;

        if (intoArray == null || intoArray.length < 2) {
            return codecConfig;
        }

        byte L,T;
        byte[] V;
        L = intoArray[offset++];
        T = intoArray[offset++];

        while (offset < intoArray.length) {
            switch (T){
                case 0x01: {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 1);
                    offset += 1;
                    codecConfig.samplingRate = V[0];
                    break;
                }
                case 0x02:
                {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 1);
                    offset += 1;
                    codecConfig.frameDuration = V[0];
                    break;
                }
                case 0x04:
                {
                    V = Arrays.copyOfRange(intoArray, offset, offset + 2);
                    offset += 2;
                    codecConfig.frameSize = Converter.bytesToU16(V[1],V[0]);
                    break;
                }
                default:
                {
                    // unknown type: stop parsing
                    offset += intoArray.length;
                    V = null;
                    break;
                }
            }

            if(null != V) {
                if (offset + 1 < intoArray.length) {
                    L = intoArray[offset++];
                    T = intoArray[offset++];
                } else {
                    break;
                }
            }
        }
        return codecConfig;
    }

    /**
     * Parses metadata from byte 7: an entry count, then per entry one byte, a length, and that
     * many bytes of length-type-value items whose length counts the type. Values go into a map by
     * type, and a repeated type keeps the last value. The first byte becomes the subGroupId that
     * notifyUpdateDeviceData matches against subgroup indexes.
     */
    public final LorvevelLeAudioMetadata[] genMetadata(byte[] intoArray) {
        int offset = 7;
        byte number = intoArray[offset++];
        LorvevelLeAudioMetadata[] metadatas = new LorvevelLeAudioMetadata[number];
        LorvevelLeAudioMetadata metadata;
        byte type, type_len;
        HashMap<Integer,byte[]> values;
        for (int i = 0; i < number; i++) {
            type = intoArray[offset++];
            type_len = intoArray[offset++];
            values = new HashMap<>();

            if(type_len > 0) {
                byte[] data = Arrays.copyOfRange(intoArray, offset, offset + type_len);

                // each entry: length (counting the type byte), type, value
                for(int v = 0 ; v + 1 < data.length; ) {
                    byte v_len = data[v++];
                    byte v_type = data[v++];
                    if (v_len < 1) {
                        gLogger.d(TAG, "invalid L= " + v_len);
                        break;
                    }
                    byte[] v_data = Arrays.copyOfRange(data, v, v + v_len - 1);
                    v += v_len - 1;

                    values.put((int) v_type, v_data);

                    gLogger.d(TAG, "L= " + v_len);
                    gLogger.d(TAG, "T= " + Converter.byte2HexStr(v_type));
                    gLogger.d(TAG, "V= " + Converter.byte2HexStr(v_data));
                }
                offset += type_len;
            }

            metadata = new LorvevelLeAudioMetadata(type,values);
            metadatas[i] = metadata;
        }

        return metadatas;
    }

    /*
    ANC
     */
    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings ancUserTriggerSettings) {
        // During a training start flow, posts the training settings, then feeds a fixed
        // EnvironmentDetectionInfo to the ANC manager's listener manager as an
        // environment-detection data push.
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
                LorvevelAncUserTriggerSettings lorvevelSettings = new LorvevelAncUserTriggerSettings();
                lorvevelSettings.setStatus(ancUserTriggerSettings.getStatus());

                lorvevelSettings.setFilter(ancUserTriggerSettings.getFilter());

                lorvevelSettings.setLeftAncOffset(ancUserTriggerSettings.getLeftAncOffset());

                lorvevelSettings.setLeftAncData(ancUserTriggerSettings.getLeftAncData());

                lorvevelSettings.setRightAncOffset(ancUserTriggerSettings.getRightAncOffset());

                lorvevelSettings.setRightAncData(ancUserTriggerSettings.getRightAncData());

                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
                msg.setMsgContent(lorvevelSettings);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

                double lFFGain = ((double) Converter.bytesToShort((byte) 0x00, (byte) 0x00)) / 100;
                double lFBGain = ((double) Converter.bytesToShort((byte) 0x00, (byte) 0x00)) / 100;
                short lLocalStationaryNoiseLevel = Converter.bytesToShort((byte) 0x00, (byte) 0x00);
                short lRemoteStationaryNoiseLevel = Converter.bytesToShort((byte) 0x20, (byte) 0xAC);

                EnvironmentDetectionInfo lEnvironmentDetectionNotify =
                        new EnvironmentDetectionInfo(
                                0,
                                lFFGain,
                                lFBGain,
                                lLocalStationaryNoiseLevel,
                                lRemoteStationaryNoiseLevel
                        );

                gLogger.d(TAG, "notifyUpdateDeviceData: module id = 300");
                mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue(), lEnvironmentDetectionNotify);
            }
        }
    }

    /**
     * Get flow: stores the status and the UI forms of both filters, sets on/off to 1 only if the
     * filter seen by notifyAncStatus equals the compensation filter and the status is 1, then
     * posts. Set flow: asking for on while the status is not 1 fails; otherwise the raw
     * compensation or default filter is sent, and OnAncTurnOn posts.
     */
    @Override
    public final void notifyEarCanalCompensationStatus(byte earCanalCompensationStatus, byte earCanalCompensationFilter, byte earCanalCompensationFilterDefault) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
                mEarCanalCompensationInfo.setEarCanalCompensationStatus(earCanalCompensationStatus);
                mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(earCanalCompensationFilter));
                mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(earCanalCompensationFilterDefault));

                if((mEarCanalCompensationInfo.getFilter() == queryCustomFilter(earCanalCompensationFilter)) && (earCanalCompensationStatus == 1)) {
                    mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
                }else {
                    mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
                }


                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent(mEarCanalCompensationInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }else if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
                mEarCanalCompensationInfo.setEarCanalCompensationStatus(earCanalCompensationStatus);
                mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(earCanalCompensationFilter));
                mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(earCanalCompensationFilterDefault));

                if((mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) && (earCanalCompensationStatus != 1)) {
                    LorvevelBaseMsg msg = new LorvevelBaseMsg();
                    msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                    msg.setMsgContent("Please do ear canal testing first.");
                    updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
                }else if(mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    mLorvevelAncMgr.setAncFilter(earCanalCompensationFilter);
                }else {
                    mLorvevelAncMgr.setAncFilter(earCanalCompensationFilterDefault);
                }
            }
        }
    }

    /**
     * Posts only during GET_ENVIRONMENT_DETECTION_INFO, with the agent and partner noise ordered
     * by side.
     */
    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo environmentDetectionInfo) {
        gLogger.d(TAG, "function = " + "notifyEnvironmentDetectionInfo");

        if((mLorvevelSDK.mRunningFlow != null)) {
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                if(mIsAgentRight){
                    msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(
                            environmentDetectionInfo.getLevel(),
                            environmentDetectionInfo.getFFGain(),
                            environmentDetectionInfo.getFBGain(),
                            environmentDetectionInfo.getPartnerStationaryNoise(),
                            environmentDetectionInfo.getAgentStationaryNoise()
                    ));
                }else{
                    msg.setMsgContent(new LorvevelEnvironmentDetectionInfo(
                            environmentDetectionInfo.getLevel(),
                            environmentDetectionInfo.getFFGain(),
                            environmentDetectionInfo.getFBGain(),
                            environmentDetectionInfo.getAgentStationaryNoise(),
                            environmentDetectionInfo.getPartnerStationaryNoise()
                    ));
                }
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * During status flows, state 0 posts the level and other states post an error text. During an
     * info read it posts only failures, leaving success to notifyEnvironmentDetectionInfo.
     */
    @Override
    public final void notifyEnvironmentDetectionStatus(byte state, byte level) {
        if((mLorvevelSDK.mRunningFlow != null) &&
                ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS) ||
                        (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS))
        ){
            LorvevelBaseMsg msg = new LorvevelBaseMsg();

            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if(state == 0){
                msg.setMsgContent((int)level);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }else{
                msg.setMsgContent(getEDErrorMsg(state));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }else if((mLorvevelSDK.mRunningFlow != null) &&
                (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO)){
            LorvevelBaseMsg msg = new LorvevelBaseMsg();

            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if(state != 0){
                msg.setMsgContent(getEDErrorMsg(state));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    /**
     * No running-flow check of its own. State 0 gives the level, and any other state gives the
     * getEDErrorMsg text.
     */
    @Override
    public final void notifyWindDetectionStatus(byte state, byte level){
        LorvevelBaseMsg msg = new LorvevelBaseMsg();

        msg.setMessageId(LorvevelMessageID.WIND_DETECTION_STATUS);
        if(state == 0){
            msg.setMsgContent((int)level);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }else{
            msg.setMsgContent(getEDErrorMsg(state));
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Codes 1 to 4 have texts; for example, 2 asks to check the partner. Any other code, 0
     * included, gives "unknown error".
     */
    protected final String getEDErrorMsg(byte errorCode){
        String errorMsg = "";
        switch (errorCode){
            case 3:
                errorMsg = "Please check feature enable status.";
                break;
            case 2:
                errorMsg = "Please check partner status.";
                break;
            case 1:
                errorMsg = "Please turn on ANC.";
                break;
            case 4:
                errorMsg = "Please turn off PassThrough.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }
        return errorMsg;
    }
    /**
     * Caches the feature status when state is 0 and a flow runs; notifyAdaptiveEqDetectionStatus
     * reads it.
     */
    @Override
    public final void notifyAdaptiveEqStatus(byte state, byte status) {
        gLogger.d(TAG, "notifyAdaptiveEqStatus");
        if((mLorvevelSDK.mRunningFlow != null)) {
            if(state == 0){
                _adaptive_eq_status = status;
                if(status != 1){
                 gLogger.e(TAG,"warning = adaptive EQ status is not on (0x01).");
                }
            }
        }else
            gLogger.d(TAG, "state = mRunningFlow is null");
    }

    /**
     * On state 0 it reports 2 when the cached feature status is 0, otherwise the device result. On
     * failure only set flows get an error text, so a failed get posts no content.
     */
    @Override
    public final void notifyAdaptiveEqDetectionStatus(byte state, byte result) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_STATUS);
        if(state == 0){
            if(_adaptive_eq_status == 0)
                msg.setMsgContent(2);
            else
                msg.setMsgContent((int)result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_DETECTION_STATUS) {
                msg.setMsgContent(getAdaptiveEqErrorMsg(state));
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Covers the same codes as getEDErrorMsg with different texts: 1 asks to turn on adaptive EQ,
     * 2 to turn off ANC, 3 to check the partner, and 4 to check the feature status.
     */
    private String getAdaptiveEqErrorMsg(byte errorCode){
        String errorMsg = "";
        switch (errorCode){
            case 1:
                errorMsg = "Please turn on Adaptive EQ.";
                break;
            case 3:
                errorMsg = "Please check partner status.";
                break;
            case 2:
                errorMsg = "Please turn off ANC.";
                break;
            case 4:
                errorMsg = "Please check feature enable status.";
                break;
            default:
                errorMsg = "unknown error";
                break;
        }
        return errorMsg;
    }

    /**
     * State 0 posts the status; any other state fails with no content.
     */
    @Override
    public final void notifyAdaptiveEqDetectionRuntimeStatus(byte state, byte status) {
        gLogger.d(TAG, "notifyAdaptiveEqDetectionRuntimeStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS);

        if(state == 0) {
            msg.setMsgContent((int) status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
        else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }
    /**
     * Uses the send-time partner flag. Without a partner, the agent reply posts its index on its
     * own side with -1 on the other. With a partner, the agent index is kept and the partner reply
     * posts both. Example: agent on the right, agent 3 then partner 5 gives (5, 3).
     */
    @Override
    public final void notifyAdaptiveEqIndex(AgentPartnerEnum agentPartner, byte value) {
        int index = (int)value;
        gLogger.d(TAG, "notifyAdaptiveEqIndex");

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        boolean hasPartner = (Boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");

        LorvevelBaseMsg msg;
        if (agentPartner == AgentPartnerEnum.AGENT) {

            if (!hasPartner) {
                LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(
                        mIsAgentRight ? -1 : index,
                        mIsAgentRight ? index : -1
                );
                msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
                msg.setMsgContent(lorvevelAdaptiveEqInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
            mAgentAdaptiveEqIndex = index;
        }
        else if (agentPartner == AgentPartnerEnum.PARTNER) {
            LorvevelAdaptiveEqInfo lorvevelAdaptiveEqInfo = new LorvevelAdaptiveEqInfo(
                    mIsAgentRight ? index : mAgentAdaptiveEqIndex,
                    mIsAgentRight ? mAgentAdaptiveEqIndex : index
            );
            msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_INDEX);
            msg.setMsgContent(lorvevelAdaptiveEqInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

        }
    }

    /**
     * Set flows post only the partner's reply; get flows post each reply.
     */
    @Override
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartner, byte result) {
        gLogger.d(TAG, "notifyAdaptiveEqOutOfEarDetectionStatus");
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS);
        if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            if(agentPartner == AgentPartnerEnum.PARTNER) {
                msg.setMsgContent((int) result);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
        else if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS) {
            msg.setMsgContent((int) result);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }


    /**
     * Response 0 posts the status. Other responses fail, with an error text only for set flows.
     */
    @Override
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte response, byte status){
        gLogger.d(TAG, "notifyAdaptiveEqSuspendUpdateStatus");

        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.ADAPTIVE_EQ_SUSPENDED_UPDATE_STATUS);

        if (response == (byte)0x00) {
            baseMsg.setMsgContent((int)status);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            if (mLorvevelSDK.mRunningFlow != null) {
                if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS) {
                    baseMsg.setMsgContent(getAdaptiveEqErrorMsg(response));
                }
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    /**
     * Handles only full adaptive ANC get and set flows. A reply with agentPartner 0 posts the
     * settings, with the device mode mapped back to the public one; any other value fails with no
     * content.
     */
    @Override
    public final void notifyFullAdaptiveAncStatus(byte agentPartner, final FullAdaptiveAncInfo fullAdaptiveAncInfo){
        gLogger.d(TAG, "notifyFullAdaptiveAncStatus");

        if ((mLorvevelSDK.mRunningFlow == null) || ((mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.GET_FULL_ADAPTIVE_ANC_STATUS) && (mLorvevelSDK.mRunningFlow.getFlowEnum() != LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS))) {
            return;
        }

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS);

        if (agentPartner == (byte)0x00) {

            byte mode = fullAdaptiveAncInfo.getMode();
            switch (mode) {
                case 0xA:
                    // 10 -> 1
                    mode = (byte)1;
                    break;
                case 0xB:
                    // 11 -> 2
                    mode = (byte)2;
                    break;
                case 0xC:
                    // 12 -> 0
                    mode = (byte)0;
                    break;
                default:
                    break;
            }

            baseMsg.setMsgContent(new LorvevelFullAdaptiveAncInfo(mode, fullAdaptiveAncInfo.getPowerSavingMode(),
                    fullAdaptiveAncInfo.getActiveRate(), fullAdaptiveAncInfo.getPassiveRate(), fullAdaptiveAncInfo.getFreezeEngineeringMode(),
                    fullAdaptiveAncInfo.getCoefficientUpdateTime()));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    /**
     * Collects performance fragments: 0x00 carries the IIR block, and 0x01 and 0x02 the two parts
     * of the FIR coefficients. The last fragment starts the calculation: the agent's 0x02 when
     * there is no partner, the partner's 0x02 when there is one. The agent's arrays go last when
     * mIsAgentRight is true and first otherwise.
     */
    @Override
    public final void notifyFullAdaptiveAncPerformanceData(final AgentPartnerEnum agentPartner, final byte fragmentId, final byte[] content){

        boolean _need_cal = false;

        gLogger.d(TAG, "notifyFullAdaptiveAncPerformanceData");

        int ancIndex = (int) mLorvevelSDK.mRunningFlow.getParameter().get("KEY_FULL_ADAPTIVE_ANC_INDEX");
        boolean hasPartner = (boolean) mLorvevelSDK.mRunningFlow.getParameter().get("PARTNER_EXIST");
        if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()) {
            ancIndex = 0;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()) {
            ancIndex = 1;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()) {
            ancIndex = 2;
        } else if (ancIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
            ancIndex = 3;
        }
        // Each ANC index owns 103 bytes, and the IIR block starts 7 bytes in: ANC2 maps to 1, so
        // bytes 110 to 209 are taken.
        int startIndex = ancIndex * 103;
        if (agentPartner == AgentPartnerEnum.AGENT) {
            if (fragmentId == (byte)0x00) {
                _need_cal = false;

                startIndex = 7 + startIndex;
                _agent_iir_ui_data = Arrays.copyOfRange(content, startIndex, startIndex + 100);
            } else if (fragmentId == (byte)0x01) {
                _need_cal = false;

                // Copies 640 bytes starting at offset 4. Fragment 0x02 uses the first 560 of its
                // 640 to fill bytes 640 to 1199.
                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _agent_fir_coef_data, 0, 640);
            } else if (fragmentId == (byte)0x02) {
                _need_cal = false;

                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _agent_fir_coef_data, 640, 560);
                if (!hasPartner) {
                    _need_cal = true;
                }
            }
        } else if (agentPartner == AgentPartnerEnum.PARTNER) {
            if (fragmentId == (byte)0x00) {
                _need_cal = false;

                startIndex = 7 + startIndex;
                _partner_iir_ui_data = Arrays.copyOfRange(content, startIndex, startIndex + 100);
            } else if (fragmentId == (byte)0x01) {
                _need_cal = false;

                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _partner_fir_coef_data, 0, 640);
            } else if (fragmentId == (byte)0x02) {
                _need_cal = true;

                System.arraycopy(Arrays.copyOfRange(content, 4, 644), 0, _partner_fir_coef_data, 640, 560);
            }
        }

        if (_need_cal) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.FULL_ADAPTIVE_ANC_PERFORMANCE);

            double[] agentAllCoefficients = new double[300];

            // Coefficients are stored as 32-bit little-endian values
            for (int i = 0; i < 300; i++){
                agentAllCoefficients[i] = (double)Converter.bytesToInt32BE(_agent_fir_coef_data[i*4+3],_agent_fir_coef_data[i*4+2],_agent_fir_coef_data[i*4+1],_agent_fir_coef_data[i*4]);
            }

            // The performance result is an Object array whose elements 0, 1 and 2 are double
            // arrays; they are passed below in the order 2, 1, 0.
            Object[] agentPerformance = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(_agent_iir_ui_data, agentAllCoefficients);

            if (hasPartner) {

                double[] partnerAllCoefficients = new double[300];

                for (int i = 0; i < 300; i++){
                    partnerAllCoefficients[i] = (double)Converter.bytesToInt32BE(_partner_fir_coef_data[i*4+3],_partner_fir_coef_data[i*4+2],_partner_fir_coef_data[i*4+1],_partner_fir_coef_data[i*4]);
                }

                Object[] partnerPerformance = mLorvevelAncMgr.calculateFullAdaptiveAncPerformance(_partner_iir_ui_data, partnerAllCoefficients);


                LorvevelFullAdaptiveAncPerformanceInfo info;
                if (mIsAgentRight) {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[])partnerPerformance[2], (double[])partnerPerformance[1], (double[])partnerPerformance[0],(double[])agentPerformance[2], (double[])agentPerformance[1], (double[])agentPerformance[0] );
                } else {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(true, (double[])agentPerformance[2], (double[])agentPerformance[1], (double[])agentPerformance[0], (double[])partnerPerformance[2], (double[])partnerPerformance[1], (double[])partnerPerformance[0]);
                }
                msg.setMsgContent(info);

            } else {

                LorvevelFullAdaptiveAncPerformanceInfo info;
                if (mIsAgentRight) {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(false, null, null, null,(double[])agentPerformance[2], (double[])agentPerformance[1], (double[])agentPerformance[0] );
                } else {
                    info = new LorvevelFullAdaptiveAncPerformanceInfo(false, (double[])agentPerformance[2], (double[])agentPerformance[1], (double[])agentPerformance[0], null, null, null);
                }
                msg.setMsgContent(info);
            }
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }


    /**
     * Notify Wind Info without LorvevelDevice type
     *
     * @param status
     * @param data
     */
    @Override
    public final void notifyWindInfo(byte status, byte[] data) {
        gLogger.d(TAG, "notifyWindInfo");
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Status 0 expects at least 3 data bytes: the speed short from bytes 1 and 0 divided by
        // 100, then the level in byte 2.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.WIND_INFO);

        if (status == (byte) 0x00) {
            double windSpeed = ((double) Converter.bytesToShort(data[1], data[0])) / 100.0f;
            byte windLevel = data[2];
            LorvevelWindInfo container = new LorvevelWindInfo(windSpeed, windLevel);
            baseMsg.setMsgContent(container);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
        } else {
            baseMsg.setMsgContent(getEDErrorMsg(status));
            updateResult(LorvevelStatusCode.STATUS_FAIL, baseMsg);
        }
    }

    @Override
    public void notifyA2dpCodecInfo(byte[] codecInfo){

    }

    @Override
    public void notifySetAudioPath(byte pathId){

    }

    @Override
    public final void notifyAudioFeatureCapability(byte[] feature){

        // The SDK's capability cache is replaced only while a flow runs, and later sync mode
        // choices depend on it.
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelFeatureCapabilities featureCapabilities = new LorvevelFeatureCapabilities(feature);
        mLorvevelSDK.gFeatureCapabilities = featureCapabilities;

        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.LORVEVEL_FEATURE_CAPABILITIES);
        baseMsg.setMsgContent(featureCapabilities);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    @Override
    public void onAudioPathChanged(byte pathId){

    }

    /**
     * Maps the replying bud back to a left flag: true when its agent status differs from
     * mIsAgentRight, so with the agent on the right an agent reply is marked right.
     */
    @Override
    public void notifyNvkeyInfo(byte agentPartner, byte status, short nvkeyId, byte[] data) {

        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.NVKEY_RESP_NVID);

        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(new LorvevelNvkeyInfo(result, nvkeyId, data));

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Notify suspend dsp status.
     *
     * @param status the status
     */
    @Override
    public void notifySuspendDsp(byte agentPartner, byte status) {
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_SUSPEND);

        // The content is the same left flag as in notifyNvkeyInfo.
        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(result);

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    /**
     * Notify resume dsp status.
     *
     * @param status the status
     */
    @Override
    public void notifyResumeDsp(byte agentPartner, byte status) {
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DSP_RESUME);

        boolean result = (agentPartner == AgentPartnerEnum.AGENT.getId());
        result = result != mIsAgentRight;

        baseMsg.setMsgContent(result);

        updateResult((status == (byte) 0x00) ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, baseMsg);
    }

    @Override
    public void notifyAncUserTriggerState(String state) {

    }

    @Override
    public void notifyGetAntennaInfo(byte partnerId, AntennaInfo antennaInfo) {

    }

    @Override
    public void notifyRhoDone(boolean status, int agentChannel) {

    }

    /**
     * Not supported here: it only logs an error, queues no flow and never calls the listener.
     */
    @Override
    public final void getPairingModeState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setPairingModeState(int mode, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] address, int action, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void notifyDynamicLRStatus(byte status) {
        if ((mLorvevelSDK.mRunningFlow == null)) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // Posts the status for the old-style dynamic L/R read.
        LorvevelBaseMsg baseMsg = new LorvevelBaseMsg();
        baseMsg.setMessageId(LorvevelMessageID.DYNAMIC_LR_STATUS);

        baseMsg.setMsgContent((int)status);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, baseMsg);
    }

    private void onDynamicLGestureStatusCmd(FlowObj flowObj, byte data, MmiStage lastStage) {

    }

    private void onDynamicRGestureStatusCmd(FlowObj flowObj, byte data, MmiStage lastStage) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo){

    }

    @Override
    public void notifyLeAudioState(byte state){

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte partnerId, FieldTrialRelatedNV fieldTrialRelatedNV){
    }

    @Override
    public void notifyFieldTrialRelatedNV(byte role, com.lorvevel.libmmi158x.model.FieldTrialRelatedNV fieldTrialRelatedNV){

    }

    @Override
    public void notifyFullAdaptiveAncReport(final byte type, final byte[] data){

    }


    /**
     * ANC filter indexes of the AB1568.
     */
    private class AB1568_ANC_INDEX {
        /**
         * Same codes as AB158x_ANC_INDEX, without the vivid pass-through entries.
         */
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;
    }

    /**
     * ANC filter indexes of the AB158x.
     */
    private class AB158x_ANC_INDEX {
        /**
         * Device filter codes. Code 8 has no name, so queryCustomFilter maps it to 0.
         */
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 5;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 6;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 7;
        public static final int PASSTHRU_FILTER_1 = 9;
        public static final int PASSTHRU_FILTER_2 = 10;
        public static final int PASSTHRU_FILTER_3 = 11;

        public static final int VIVID_PASSTHRU_FILTER_1 = 12;
        public static final int VIVID_PASSTHRU_FILTER_2 = 13;
        public static final int VIVID_PASSTHRU_FILTER_3 = 14;
    }

}
