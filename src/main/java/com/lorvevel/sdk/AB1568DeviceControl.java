/*
 * Runs one connected AB1568 device, or earbud pair, through the SDK's one-flow-at-a-time queue.
 * Flows come in two shapes. The LE Audio flows carry their own execution and update steps: they
 * send named MmiStage commands, and each command's completion reports through performResult. Every
 * other flow is sent by execFlow's switch to a do* method, and its reply arrives later in one of
 * the listener callbacks and is finished through updateResult. Both paths take the SDK's fair
 * lock, give the result to listeners on a new thread and then start the next flow. State that
 * spans several replies of one flow lives in fields: partner presence and agent side,
 * mSdkAncSettings, the ear canal info, cached find-me, AI and sidetone values, and KeyActionInfo's
 * read and to-write gesture lists.
 */
package com.lorvevel.sdk;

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
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioGroup;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.google.gson.Gson;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import java.util.HashMap;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import java.util.ArrayList;
import java.util.List;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import android.content.Context;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libmmi1568.stage.MmiStage;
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
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioMetadata;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.libanc.model.FullAdaptiveAncInfo;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.sdk.api.message.LorvevelCodecConfig;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroupBisInfo;
import com.lorvevel.sdk.api.message.LorvevelPBPInfo;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Per-device control for AB1568 devices. It listens to its own MMI, MMI1568 and ANC managers and
 * reports results to the SDK-wide listeners and to the listener of the flow that is running.
 * <p>
 * Device control for the 1568 chip. Public calls only queue a FlowObj on the SDK; the matching do*
 * method later reads the same parameter keys and sends the command, so a key renamed on one side
 * must be renamed on the other.
 * <p>
 * Each public setter or getter packs its arguments into a map under a string key and queues a
 * FlowObj; the matching do* method later reads the same key back. Keys must match exactly, and the
 * unboxing cast there must fit the boxed type that was put (int to Integer, byte to Byte, boolean
 * to Boolean), or the do* step throws.
 * <p>
 * Control for AB1568 devices. Public methods only queue a FlowObj on mLorvevelSDK, and the matching
 * do* method sends the request when that flow runs.
 * <p>
 * Turns MMI and ANC callbacks from the 1568 manager into results for the flow that mLorvevelSDK is
 * running. A callback that arrives with no running flow is logged and dropped.
 * <p>
 * Turns MMI and ANC callbacks from the device libraries into results for the flow running in
 * mLorvevelSDK. Most callbacks do nothing when mRunningFlow is null, so a reply that arrives with no
 * flow running is dropped.
 * <p>
 * Turns device notifications from the MMI and ANC listeners into SDK result messages, either
 * completing the running flow or broadcasting a global update.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    /**
     * Serves as the log tag and also as the key under which the constructor adds this object to
     * each of the three managers.
     */
    protected String TAG = AB1568DeviceControl.class.getSimpleName();
    /**
     * A pending delivery of a parsed LE Audio group. startTimerForLeAudioGroup schedules a
     * one-shot task 500 ms ahead, and a metadata notification that arrives first cancels it. Both
     * fields are null when nothing is pending.
     */
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Group parsed from the last module 8705 notification. It is held until callbackPaReport
     * reports and clears it. Module 8714 metadata is merged into it only while it is non-null.
     */
    LorvevelLeAudioGroup mLeAudioGroup;
    /**
     * Holds ear canal compensation state across the steps of one flow.
     * doSetEarCanalCompensationStatus stores the wanted on/off, notifyAncStatus and
     * notifyEarCanalCompensationStatus fill in the filters, and OnAncTurnOn or the status callback
     * sends the object itself as the result.
     */
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    private final String KEY_DEVICE_NAME = "DEVICE_NAME";

    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";
    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";
    private final String TOUCH_STATUS = "TOUCH_STATUS";
    private final String ADVANCED_PASSTHROUGH_STATUS = "ADVANCED_PASSTHROUGH_STATUS";
    private final String KEY_SIDETONE_INFO = "KEY_SIDETONE_INFO";
    private final String KEY_GAME_CHAT_MIX_RATIO = "KEY_GAME_CHAT_MIX_RATIO";
    private final String KEY_GAME_MIC_VOLUME = "KEY_GAME_MIC_VOLUME";
    private final String KEY_ENVIRONMENT_DETECTION_STATUS = "KEY_ENVIRONMENT_DETECTION_STATUS";


    volatile byte mAncIndex;
    /**
     * Written with the raw status byte by OnPassThrough, and by OnAncTurnOn when no user-trigger
     * or ear canal flow is running. No result is sent from it.
     */
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;

    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";

    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";
    private final String KEY_ANC_STREAM_STATUS = "KEY_ANC_STREAM_STATUS";
    private final String KEY_BIS_SCAN_MODE = "KEY_BIS_SCAN_MODE";
    private final String KEY_BIS_BROADCAST_SOURCE = "KEY_BIS_BROADCAST_SOURCE";
    private final String KEY_BIS_PLAY_SBUGROUP = "KEY_BIS_PLAY_SBUGROUP";
    private final String KEY_BROADCAST_CODE = "KEY_BROADCAST_CODE";

    /**
     * Channel and behavior of the last find-me request the device acknowledged, copied from the
     * running flow in OnRespSuccess. doGetFindMyBuds reports them without asking the device, so
     * both read 0 until a set succeeds.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    /**
     * Set by notifyAgentIsRight. It decides which gesture id parity belongs to the agent (even for
     * a right agent, odd for a left one) and how agent and partner values are placed as right and
     * left in sealing and environment results.
     */
    volatile boolean mIsAgentRight = false;
    /**
     * Partner presence as last reported by notifyPartnerIsExisting or a TWS_STATUS global update,
     * mirrored in mLorvevelSDK.gIsPartnerExisting. execFlow copies it into each flow as the flow
     * starts.
     */
    volatile boolean mIsPartnerExisting = false;
    /**
     * Becomes true when the partner's reload-NV reply for SET_MULTI_AI_STATUS succeeds.
     * doSetMultiAiStatus clears it before each request, so with a partner present the agent's
     * success completes the flow only after the partner's.
     */
    volatile boolean mIsSetPartnerMultiAi = false;

    /**
     * Index requested by the running SET_MULTI_AI_STATUS flow, reported back by notifyReloadNv
     * when the set succeeds.
     */
    volatile int mSetAiIndex = 0;
    /**
     * Agent's index from the last read, which notifyGetVaIndex compares with the partner's reply
     * when a partner exists.
     */
    volatile int mGetAiIndex = 0;

    /**
     * Filled by notifySidetoneState and read by notifySidetoneLevel, so a level reply is reported
     * together with the state that came before it. doGetSidetoneStatus sends the state request
     * before the level request.
     */
    boolean mSidetoneIsOn = false;

    /**
     * Result of stopping the ANC user trigger. stopAncUserTrigger takes it at once, before its
     * flow is queued, and doStopAncUserTrigger only reports it when that flow runs.
     */
    boolean mStopAncUserTriggerResult = false;

    /**
     * Owns the flow queue, mRunningFlow, the fair lock gFairLocker and SDK-wide flags such as
     * gIsPartnerExisting that this class reads and writes.
     */
    LorvevelSDK mLorvevelSDK;
    /**
     * Supplies the device in the constructor and the linker whose Android Context every LE Audio
     * MmiStage is built with.
     */
    LorvevelConnector mLorvevelConnector;
    /**
     * Agent-side record. Replies fill in its name, firmware, vid/pid, battery, role and channel,
     * and it comes first in device info results.
     */
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    /**
     * Partner-side record, created here rather than taken from the connector. It holds only what
     * replies report about the partner, and it is listed second in device info results once the
     * partner's info arrives.
     */
    LorvevelDevice mLorvevelDevicePartner;
    /**
     * The host and link parameter for mTargetAddr are handed to all three managers, so every
     * request goes over the same link.
     */
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    /**
     * The generic MMI manager serves the older requests, the 1568 manager the chip-specific ones
     * and every MmiStage command, and the ANC manager user trigger, ear canal and environment
     * detection. All three report back to this object.
     */
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelAncMgr mLorvevelAncMgr;

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * Builds all per-device state from the connector's device: target address, host, one link
     * parameter and the three managers. mSdkAncSettings and the ear canal info are created before
     * the listeners are added, so callbacks that come in later find them set.
     */
    public AB1568DeviceControl(LorvevelSDK lorvevelSDK, LorvevelConnector lorvevelConnector) {
        mSdkAncSettings = new LorvevelAncSettings();
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        this.mLorvevelSDK = lorvevelSDK;
        this.mLorvevelConnector = lorvevelConnector;
        this.mLorvevelDevice= lorvevelConnector.getDevice();
        this.mTargetAddr =  mLorvevelDevice.getTargetAddr();
        this.mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // Partner device shares the agent's preferred protocol
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(this.mLorvevelDevice.getPreferredProtocol());

        // BLE and LE Audio devices get a GATT link that also carries the related device's MAC.
        // Every other protocol, including an unset one, gets an SPP link to the same target
        // address.
        if(this.mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || this.mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA){
            this.mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) mLinkParam).setRelatedAddress(this.mLorvevelDevice.getRelatedDeviceMAC());
        }else{
            this.mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // Each manager adds this object under TAG and gets setMgrStopWhenFail(true). onStopped is
        // where a stopped manager's error text turns into a FAIL result for the running flow.
        mLorvevelMmiMgr = new LorvevelMmiMgr(this.mTargetAddr, this.mAbstractHost, this.mLinkParam);
        mLorvevelMmiMgr.addListener(this.TAG, this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);
        mLorvevelMmiMgr1568 = new LorvevelMmiMgr1568(this.mTargetAddr, this.mAbstractHost, this.mLinkParam);
        mLorvevelMmiMgr1568.addListener(this.TAG, this);
        mLorvevelMmiMgr1568.setMgrStopWhenFail(true);
        mLorvevelAncMgr = new LorvevelAncMgr(this.mTargetAddr, this.mAbstractHost, this.mLinkParam);
        mLorvevelAncMgr.addListener(this.TAG, this);
        mLorvevelAncMgr.setMgrStopWhenFail(true);
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr(){
        return mLorvevelMmiMgr;
    }
    public final LorvevelMmiMgr1568 getLorvevelMmiMgr1568(){
        return mLorvevelMmiMgr1568;
    }
    public final LorvevelAncMgr getLorvevelAncMgr(){
        return mLorvevelAncMgr;
    }
    /**
     * Sends a device-initiated update to the SDK-wide listeners without completing any flow and
     * without starting the next one. Only the message ids in the switch get through; any other id
     * is dropped after the entry log. For a TWS_STATUS message the content must be a Boolean. It
     * also updates partner presence here and in the SDK, so flows queued afterwards see the new
     * value.
     */
    protected final void updateGlobalResult(LorvevelStatusCode resultCode, LorvevelBaseMsg result){
        gLogger.d(TAG, "function = updateGlobalResult" );
        boolean onChange = false;
        switch (result.getMsgID()){
            case TWS_STATUS:
                onChange = true;
                mIsPartnerExisting = (boolean) result.getMsgContent();
                mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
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
            case LEAUDIO_BIG_INFO:
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_SET_BROADCAST_CODE:
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                onChange = true;
                break;
        }
        // The message is flagged with setPush(true) before onGlobalChanged, and no flow listener
        // is called here.
        if(onChange == true){
            gLogger.d(TAG, "result = " + new Gson().toJson(result));
            result.setPush(true);
            onGlobalChanged(resultCode, result);
            return;
        }
    }
    /**
     * Calls the listeners on a new thread, so the caller returns before any listener code runs.
     * GET-style flows go to onGlobalRead and then the flow listener's onRead; SET-style flows go
     * to onGlobalChanged and then onChanged. A flow kind in neither list, such as GET_BIS_STATE or
     * SCAN_BROADCAST_SOURCE_BIS, gets no callback through this path. Listener exceptions are
     * caught and logged.
     */
    protected final void doCallbackByThread(FlowObj resultFlowObj, LorvevelStatusCode code, LorvevelBaseMsg message){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (resultFlowObj.getFlowEnum()){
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
                            onGlobalRead(code, message);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onRead(code, message);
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
                            onGlobalChanged(code, message);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(code, message);
                                return;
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
     * Completes the running flow. While holding the SDK's fair lock it passes mRunningFlow and the
     * message to doCallbackByThread, then releases the lock and starts the next queued flow. If
     * the lock cannot be taken, or no flow is running, no callback goes out but runNextFlow is
     * still called, so the queue keeps moving.
     */
    protected final void updateResult(LorvevelStatusCode resultCode, LorvevelBaseMsg result){
        gLogger.d(TAG, "function = updateResult" );
        gLogger.d(TAG, "result = " + new Gson().toJson(result));
        try {
            // On a fair ReentrantLock, the untimed tryLock takes the lock at once if it is free,
            // even ahead of waiting threads. Only when that fails does the timed tryLock wait up
            // to 3000 ms in turn. A thread that already holds the lock succeeds again,
            // re-entrantly.
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, resultCode, result);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }finally {
            // unlock only when this thread holds the lock. After a failed tryLock,
            // ReentrantLock.unlock would throw IllegalMonitorStateException.
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }
        // Runs after the lock is released, so the next flow's execFlow does not start while this
        // thread still holds gFairLocker.
        mLorvevelSDK.runNextFlow();
    }
    /**
     * Builds a STATUS_CANCEL message with the flow's message id and the content "CANCEL: " plus
     * the reason. updateResult delivers it to whichever flow is running, which callers expect to
     * be resultFlowObj.
     */
    final void updateCancelResult(FlowObj resultFlowObj, String cancelString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(resultFlowObj.getMsgID());
        result.setMsgContent("CANCEL: "+ cancelString);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }
    /**
     * Same as updateCancelResult with STATUS_FAIL and a "FAIL: " prefix. For example, the reason
     * "Response data is invalid." becomes "FAIL: Response data is invalid.".
     */
    final void updateFailResult(FlowObj resultFlowObj, String failString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(resultFlowObj.getMsgID());
        result.setMsgContent("FAIL: " + failString);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    /**
     * Mirror of the ANC state: the user-facing filter and gain, the device filter number, separate
     * ANC and pass-through gains, mode, save flag and NV data. Requests write it, notifications
     * update it, and ANC results send this same object inside a one-element list.
     */
    LorvevelAncSettings mSdkAncSettings;



    /**
     * Runs one queued flow. The partner flag is copied into the flow first, so later steps such as
     * doGetBatteryInfo and OnBattery use the value from when the flow started. A flow enum with no
     * case below does nothing, yet true is still returned.
     */
    @Override
    protected final boolean execFlow(FlowObj obj) {

        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + obj.getFlowEnum());
        obj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG,"variable = "+new Gson().toJson(obj));

        // A false return, logged as an old-architecture flow, means no execution was set with
        // setExecution. Only the LE Audio public methods set one, so every other flow falls
        // through to the switch.
        if(obj.performExecution()){
            return true;
        }else{
            gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");
        }

        switch (obj.getFlowEnum()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(obj);
                break;
            case SET_DEVICE_NAME:
                doSetDeviceName(obj);
                break;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(obj);
                break;
            case GET_ANC_SETTINGS:
                doGetAncSettings(obj);
                break;
            case SET_ANC_SETTINGS:
                doSetAncSettings(obj);
                break;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(obj);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(obj);
                break;
            case GET_AUTO_POWER_OFF_STATUS:
                doGetAutoPowerOffStatus(obj);
                break;
            case SET_AUTO_POWER_OFF_STATUS:
                doSetAutoPowerOffStatus(obj);
                break;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(obj);
                break;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(obj);
                break;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(obj);
                break;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(obj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(obj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(obj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(obj);
                break;
            case GET_SEALING_STATUS:
                doGetSealingStatus(obj);
                break;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(obj);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(obj);
                break;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(obj);
                break;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(obj);
                break;
            case GET_TOUCH_STATUS:
                doGetTouchStatus(obj);
                break;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(obj);
                break;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(obj);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(obj);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(obj);
                break;
            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus(obj);
                break;
            case SET_SIDETONE_STATUS:
                doSetSidetoneStatus(obj);
                break;
            case GET_GAME_CHAT_MIX_RATIO:
                doGetGameChatMixRatio(obj);
                break;
            case SET_GAME_CHAT_MIX_RATIO:
                doSetGameChatMixRatio(obj);
                break;
            case GET_GAME_MIC_VOLUME:
                doGetGameMicVolume(obj);
                break;
            case SET_GAME_MIC_VOLUME:
                doSetGameMicVolume(obj);
                break;
            case GET_ADVANCED_PASSTHROUGH_STATUS:
                doGetAdvancedPassthroughStatus(obj);
                break;
            case SET_ADVANCED_PASSTHROUGH_STATUS:
                doSetAdvancedPassthroughStatus(obj);
                break;
            case START_ANC_USER_TRIGGER:
                doStartAncUserTrigger(obj);
                break;
            case  STOP_ANC_USER_TRIGGER:
                doStopAncUserTrigger(obj);
                break;
            case RESTORE_ANC_USER_TRIGGER_COEF:
                doRestoreAncUserTriggerCoef(obj);
                break;
            case UPDATE_ANC_USER_TRIGGER_COEF:
                doUpdateAncUserTriggerCoef(obj);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(obj);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(obj);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(obj);
                break;
            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus(obj);
                break;
            case SET_EAR_CANAL_COMPENSATION_STATUS:
                doSetEarCanalCompensationStatus(obj);
                break;
        }

        return true;
    }

    /**
     * Read-side callback for the flows that use an update step. There is no flow-kind switch, so
     * any flow routed here gets onGlobalRead and then its listener's onRead on a new thread, and
     * there is no try block around them.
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
     * Change-side counterpart of performReadCallbackByThread, calling onGlobalChanged and then the
     * flow listener's onChanged on a new thread.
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
     * Update step that getLeAudioBisState sets with setUpdate, reached when performResult calls
     * performUpdate on that flow. It uses the same lock, callback and runNextFlow order as
     * updateResult, with read callbacks.
     */
    private void performReadResult(LorvevelStatusCode code, LorvevelBaseMsg msg){
        gLogger.d(TAG,"function = performReadResult");
        gLogger.d(TAG,"result = "+new Gson().toJson(msg));

        try {
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                if(mLorvevelSDK.mRunningFlow != null) {

                    performReadCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                }
            }

        }catch(Exception e){
            gLogger.e(e);
        }finally {
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }

        mLorvevelSDK.runNextFlow();
    }

    /**
     * Update step set by the LE Audio set-style flows: scan, select, play, stop, reset and
     * broadcast code. Apart from sending change callbacks, it matches performReadResult step for
     * step.
     */
    private void performChangedResult(LorvevelStatusCode code, LorvevelBaseMsg msg){
        gLogger.d(TAG,"function = performChangedResult");
        gLogger.d(TAG,"result = "+new Gson().toJson(msg));

        try {

            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                if(mLorvevelSDK.mRunningFlow != null) {

                    performChangedCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                }

            }

        }catch(Exception e){
            gLogger.e(e);
        }finally {
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) mLorvevelSDK.gFairLocker.unlock();
        }

        mLorvevelSDK.runNextFlow();
    }

    /**
     * Wraps content in a message with the flow's id and offers it to the flow's update step. It
     * returns false when the flow has none, logged as an old-architecture flow. onResponseTimeout
     * and onStopped then fall back to updateResult.
     */
    private boolean performResult(FlowObj obj, LorvevelStatusCode code, Object content){
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(obj.getMsgID());
        msg.setMsgContent(content);
        if(obj.performUpdate(code, msg)){
            return true;
        }else{
            gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");
            return false;
        }

    }

    /**
     * Turns a device status byte into a result code: 0 gives STATUS_SUCCESS and any other value,
     * for example 3, gives STATUS_FAIL with the same content.
     */
    private boolean performResult(FlowObj obj,byte status,Object content){
        return performResult(obj, (status == 0)? LorvevelStatusCode.STATUS_SUCCESS: LorvevelStatusCode.STATUS_FAIL,content);
    }

    /**
     * Prefixes the text with "FAIL: ", so onStopped("link lost") reports "FAIL: link lost". The
     * return value says whether the flow had an update step to take it.
     */
    final boolean performFailResult(FlowObj obj, String content){
        String result = "FAIL: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_FAIL,result);
    }

    final boolean performCancelResult(FlowObj obj, String content){
        String result = "CANCEL: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_CANCEL,result);
    }

    /**
     * Same as performFailResult with STATUS_TIMEOUT and a "TIMEOUT: " prefix. onResponseTimeout
     * passes the flow enum's name as the text.
     */
    final boolean performTimeoutResult(FlowObj obj, String content){
        String result = "TIMEOUT: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_TIMEOUT,result);
    }


    /**
     * The listener may be null. notifyUpdateDeviceStatus queues this with null, and then only the
     * global onRead callback fires, because doCallbackByThread checks the listener first.
     */
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS,LorvevelMessageID.TWS_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends two queries and returns. The flow is completed by notifyPartnerIsExisting, which
     * answers only while GET_TWS_CONNECT_STATUS is running. notifyAgentIsRight from the
     * agent-channel query updates side state but sends no result.
     */
    public final void doGetTwsConnectStatus(FlowObj obj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");

        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();

        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO,LorvevelMessageID.DEVICE_INFO,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends the agent's name, version and info queries, plus the partner's when a partner is
     * known. Names and versions are only stored as they arrive. notifyFwInfo answers: with the
     * agent alone when there is no partner, or with both devices once the partner's info comes in.
     */
    public final void doGetDeviceInfo(FlowObj obj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");

        // check current role
        mLorvevelMmiMgr.checkAgentChannel();

        // get device name
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);

        // get mac
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());

        // get firmware
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);

        // get firmware information
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);

        // get partner device name and firmware
        if(mIsPartnerExisting){
            // The partner queries are sent after the agent's, so with a partner the partner's info
            // reply is expected last, and that reply is the one that completes the flow.
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            // Role and connectable flags are set at once from the cached partner flag, before any
            // reply, and appear in the result that notifyFwInfo sends.
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);

            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);

        }else{
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }

        gLogger.d(TAG, "function = doGetDeviceInfo-end");

    }

    @Override
    public final void setDeviceName(String name, LorvevelDeviceListener listener) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("DEVICE_NAME",name);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME,LorvevelMessageID.DEVICE_NAME,map,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Earbuds with no partner are cancelled before any request. Otherwise the name is sent,
     * relayed to the partner when one exists. OnRespSuccess answers only on the stage that matches
     * the partner state: MmiStageSetClassicDeviceName without a partner,
     * MmiStageSetClassicDeviceNameRelay with one.
     */
    public final void doSetDeviceName(FlowObj obj) {

        gLogger.d(TAG, "function = setDeviceName-begin");

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            if (mIsPartnerExisting == false) {
                updateCancelResult(obj,"Partner is not found.");
                gLogger.d(TAG, "error = setDeviceName: Partner is not found.");
                gLogger.d(TAG, "function = setDeviceName-end");
                return;
            }
        }

        // The name must be a String under the same key that setDeviceName used. OnRespSuccess
        // reads it from the running flow again to build the result.
        String name = (String)obj.getParameter().get("DEVICE_NAME");

        mLorvevelMmiMgr.setClassicDeviceName(name, mIsPartnerExisting);

        gLogger.d(TAG, "function = setDeviceName-end");

    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS,LorvevelMessageID.FIND_ME_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Answers from the cached find-me values without a device request. Before any successful set,
     * both the channel and the behavior are reported as 0.
     */
    public final void doGetFindMyBuds(FlowObj obj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");

        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(mFindMeChannel);
        info.setBehavior(mFindMeState);
        LorvevelMyBudsMsg msg = new LorvevelMyBudsMsg(info);
        msg.setMsgContent(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS,msg);

        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("DEVICE_CHANNEL",deviceChannel);
        map.put("BEHAVIOR",behavior);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS,LorvevelMessageID.FIND_ME_STATUS,map,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Both parameters must be Integers, as setFindMyBuds boxes its int arguments. The reply comes
     * as OnRespSuccess for stage MmiStageFindMe, which reads the same two keys back from the
     * running flow.
     */
    public final void doSetFindMyBuds(FlowObj obj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        int deviceChannel = (int)obj.getParameter().get("DEVICE_CHANNEL");
        int behavior = (int)obj.getParameter().get("BEHAVIOR");

        // map the SDK channel to the device's target value
        int targetDevice;
        // For example, SDK channel 0 or 3 gives device target 2, channel 1 gives 1, and channel 2
        // or any other value gives 0.
        switch (deviceChannel){
            case 0:
            case 3:
                targetDevice = 2;
                break;
            case 1:
                targetDevice = 1;
                break;
            default:
                targetDevice = 0;
                break;
        }

        // map the SDK behavior to the two findMe flags
        int mode = 0;
        int option = 0;
        // Behavior 0 or any value above 3 leaves both flags at 0. Behavior 1 sets option, 2 sets
        // mode and 3 sets both. For example, channel 1 with behavior 3 calls findMe(1, 1, 1).
        switch (behavior){
            case 1:
                option = 1;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 1;
                option = 1;
                break;
        }

        mLorvevelMmiMgr.findMe((byte) mode, (byte) option, (byte) targetDevice);

        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Reports the SDK's gFotaStatus without a device request. Earbuds with no partner are
     * cancelled first.
     */
    public final void doGetRunningOTAInfo(FlowObj obj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            if (mIsPartnerExisting == false) {
                updateCancelResult(obj,"Partner is not found.");
                gLogger.d(TAG, "error = doGetRunningOTAInfo: Partner is not found.");

                gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
                return;
            }
        }

        LorvevelOTAInfo info = new LorvevelOTAInfo();
        info.setFotaStatus(mLorvevelSDK.gFotaStatus);
        LorvevelOTAInfoMsg msg = new LorvevelOTAInfoMsg(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS,msg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /**
     * Only logs. No flow is queued and the listener is not called, like the other methods here
     * that log "Not Support".
     */
    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        gLogger.e(TAG,"Not Support");
    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * Sends two queries. notifyAncStatus stores the device filter and the ANC gain, then
     * notifyGetPassThruGain stores the pass-through gain and answers. The answer uses whatever
     * filter number is stored when the gain reply arrives.
     */
    public final void doGetAncSettings(FlowObj obj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");

        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, LorvevelDeviceListener listener) {

        gLogger.d(TAG, "function = setAncSetting-begin");

        // doSetAncSettings casts filter, mode and sync mode to Integer, gain to Double and the
        // save flag to Boolean, so the getters' boxed types must match those casts.
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("ANC_PASSTHRU_FILTER",settings.getFilter());
        map.put("ANC_PASSTHRU_GAIN",settings.getGain());
        map.put("ANC_SAVE_OR_NOT",saveOrNot);
        map.put("ANC_FILTER_MODE",settings.getAncMode());
        map.put("ANC_SYNC_MODE",settings.getSyncMode());
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS,map,listener);
        mLorvevelSDK.addFlow(obj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Stores the mode and save flag, maps the UI filter to a device filter and updates the stored
     * gains, then either turns ANC off (device filter 0) or turns it on and sets the gain. A save
     * flow is answered by the NV write success in OnRespSuccess, an unsaved one by
     * notifySetAncPassThruGain, and an off request by OnAncTurnOff.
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

        // Must run before the save flag is used, because generateWriteBackAncData later reads the
        // filter and gains this call stores.
        int lorvevelFilter = queryLorvevelFilterAndSetSetting(filter, gain);

        // -1 means no sync mode was given
        byte syncModeByte = -1;
        if (syncMode != -1) {
            syncModeByte = (byte) syncMode;
        }

        // Device filter 0 comes from OFF and from every UI filter without a case in
        // queryLorvevelFilterAndSetSetting. The method returns before the NV read, gain and save
        // steps, so nothing is written to NV on this path.
        if (lorvevelFilter == 0) {
            mLorvevelMmiMgr.turnAncOff(syncModeByte);
            return;
        }

        // The NV read is sent before ANC is turned on, so the request order is NV read, turn on,
        // gain, NV write.
        if (saveOrNot) {
            readAncNV();
        }

        mLorvevelMmiMgr.turnAncOn((byte) lorvevelFilter, (byte) ancMode, syncModeByte);
        // Gain goes out in hundredths and is truncated by the cast: 0.75 is sent as 75, and 1.2 as
        // 120.
        mLorvevelMmiMgr.setAncPassThruGain((short) (gain * 100), syncModeByte, false);

        // The save uses the values just stored by queryLorvevelFilterAndSetSetting.
        if (saveOrNot) {
            saveAncSettingToNv();
        }

        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    /**
     * Requests the ANC NV block from the 1568 manager. notifyReadAncNv stores the reply in
     * mSdkAncSettings while a flow is running.
     */
    protected final void readAncNV() {
        gLogger.d(TAG, "function = readAncNV");

        mLorvevelMmiMgr1568.getAncData();
    }

    /**
     * Writes the 12-byte block from generateWriteBackAncData, passing the partner flag so the
     * manager can cover both sides. The WriteNV stage success completes the SET_ANC_SETTINGS flow.
     */
    protected final void saveAncSettingToNv() {
        gLogger.d(TAG, "function = saveAncSettingToNv");

        byte[] ancSettingdata = generateWriteBackAncData();

        mLorvevelMmiMgr.saveAncData(ancSettingdata, mIsPartnerExisting, 57824);

    }

    /**
     * Builds the block from mSdkAncSettings. Byte 0 is 1 when the device filter is nonzero, byte 1
     * is the filter, and bytes 2 and 3 stay 0. Bytes 4-5 hold the ANC gain and bytes 6-7 the
     * pass-through gain, both in hundredths, and bytes 8-11 hold the mode. For example, device
     * filter 10 with pass-through gain 0.5 gives byte 0 = 1, byte 1 = 10, and bytes 6-7 from the
     * short 50.
     */
    protected final byte[] generateWriteBackAncData() {
        byte[] payload = new byte[12];

        int lorvevelFilter = mSdkAncSettings.getAncPassthruFilter();
        double ancGain = mSdkAncSettings.getAncGain();
        double passThruGain = mSdkAncSettings.getPassthruGain();
        int segment = mSdkAncSettings.getAncMode();

        payload[0] = (lorvevelFilter != 0) ? (byte)1 : (byte)0;

        payload[1] = (byte) lorvevelFilter;

        // Byte order within each gain field is whatever Converter.shortToBytes returns; both bytes
        // are copied unchanged in that order.
        byte[] ancGainBytes = Converter.shortToBytes((short)(ancGain*100));
        payload[4] = ancGainBytes[0];
        payload[5] = ancGainBytes[1];

        byte[] passThruGainBytes = Converter.shortToBytes((short)(passThruGain*100));
        payload[6] = passThruGainBytes[0];
        payload[7] = passThruGainBytes[1];

        // All four bytes of the int mode are copied in Converter.intToByteArray's order, so mode 1
        // fills bytes 8-11 with that array.
        byte[] segmentBytes = Converter.intToByteArray(segment);
        payload[8] = segmentBytes[0];
        payload[9] = segmentBytes[1];
        payload[10] = segmentBytes[2];
        payload[11] = segmentBytes[3];

        return  payload;
    }

    /**
     * Maps a device filter number from a reply to a UI filter ordinal. Numbers 5, 6 and 7 and any
     * other value without a case give 0. It is used for the ear canal filters and for
     * notifyAncStatus while an ear canal read runs.
     */
    private int queryCustomFilter(int filterID){
        int consumerFilter = 0;
        switch(filterID){
            case AB1568_ANC_INDEX.ANC_OFF:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_4:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return consumerFilter;
    }

    /**
     * Inverse of queryLorvevelFilterAndSetSetting for the stored filter number; numbers with no
     * case, such as 8, give 0.
     */
    protected final int  queryCustomFilter(){
        int filterId = mSdkAncSettings.getAncPassthruFilter();
        int consumerFilter = 0;
        switch(filterId){
            case AB1568_ANC_INDEX.ANC_OFF:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB1568_ANC_INDEX.ANC_FILTER_4:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_1:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_2:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB1568_ANC_INDEX.PASSTHRU_FILTER_3:
                consumerFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }
        return consumerFilter;
    }

    /**
     * Maps a UI filter ordinal to the filter number sent to the device and records it. ANC1..ANC4
     * give 1..4, HybridPassThrough1..3 give 5..7 and PassThrough1..3 give 9..11; any other filter
     * gives 0. Only the gain of the chosen kind is set to gain; the other keeps its stored value.
     * For example, PassThrough2 with 0.5 returns 10, sets the pass-through gain to 0.5 and leaves
     * the ANC gain as it was.
     */
    protected final int queryLorvevelFilterAndSetSetting(int filterId, double gain) {
        int lorvevelFilter = AB1568_ANC_INDEX.ANC_OFF;
        double ancGain, ptGain;
        ancGain = mSdkAncSettings.getAncGain();
        ptGain = mSdkAncSettings.getPassthruGain();

        // values()[filterId] throws ArrayIndexOutOfBoundsException for a negative filterId or one
        // not below the enum's size. Nothing after this point runs then, but the save flag and
        // mode stored just before stay changed.
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[filterId]) {
            case ANC1:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;
            case ANC2:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;
            case ANC3:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;
            case ANC4:
                lorvevelFilter = AB1568_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;
            case PassThrough1:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_1;

                break;
            case PassThrough2:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_2;

                break;
            case PassThrough3:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.PASSTHRU_FILTER_3;

                break;
            case HybridPassThrough1:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_1;

                break;
            case HybridPassThrough2:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_2;

                break;
            case HybridPassThrough3:
                ptGain = gain;
                lorvevelFilter = AB1568_ANC_INDEX.HYBRID_PASSTHRU_FILTER_3;

                break;
            default:
                break;
        }
        // Both gains are written back even when only one changed. The stored UI filter and gain
        // are the caller's own, so later ANC results report exactly what was asked.
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(ptGain);
        mSdkAncSettings.setAncPassthruFilter(lorvevelFilter);

        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(filterId);
        return lorvevelFilter;
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    /**
     * Earbuds with no partner are cancelled. Otherwise the VA index is read from the agent and,
     * with a partner, from the partner, and notifyGetVaIndex decides the result from the replies.
     */
    public final void doGetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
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

    /**
     * The index is read and logged before the partner check. The (byte) cast keeps only the low 8
     * bits, so 300 is sent as 44 while mSetAiIndex still holds 300 for the result.
     */
    public final void doSetMultiAiStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        mSetAiIndex = (int) flowObj.getParameter().get("MULTIAI");

        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if (mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS && !mIsPartnerExisting) {
            updateCancelResult(flowObj, "Partner is not found.");
            gLogger.d(TAG, "error = doSetMultiAiStatus: Partner is not found.");
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        // Cleared before the request, so a partner success left over from an earlier set cannot
        // count for this one.
        mIsSetPartnerMultiAi = false;
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    /**
     * The actionId is stored under GESTURE and used by notifyGetKeyMap as a selector: 0xFF returns
     * all gestures, 0xFE even ids, 0xFD odd ids, and any other value the one gesture with that id.
     */
    @Override
    public final void getGestureStatus(int actionId, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("GESTURE", actionId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The read list is cleared before the key map is requested from the agent and, with a partner,
     * from the partner. notifyGetKeyMap answers from KeyActionInfo's read list, not from the list
     * passed to it.
     */
    public final void doGetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");
        KeyActionInfo.clearGotGestureSetting();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    /**
     * gestureId 0xff resets every gesture, while 0xfe and 0xfd reset one parity of ids. It is
     * stored under RESET_GESTURE and must come back as an Integer.
     */
    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("RESET_GESTURE", gestureId);

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, hashMap, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Builds the list to write and sends the whole key map. 0xff clears that list. Any other id
     * goes through the parity branch, where only 0xfe gives parity 0, so an id such as 3 is
     * handled like 0xfd. For example, read ids 1, 2, 3, 4 with 0xfe leave 1 and 3.
     */
    public final void doResetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");
        int resetGestureId = (int) flowObj.getParameter().get("RESET_GESTURE");

        if (resetGestureId == 0xff) { //reset all gesture.
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            // With no partner, only the agent's own gestures can be reset. A right agent owns even
            // ids, so 0xfd, which drops odd ids, is rejected; a left agent owns odd ids, so 0xfe
            // is rejected.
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
        // Completion comes in notifyReloadNv. On success that callback makes the to-write list the
        // new read list.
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
     * Merges the new gestures over the read list. Each new gesture replaces the read one with the
     * same id, and read gestures not named are kept after the new ones. For example, read {1:a,
     * 2:b} with new {2:c} writes {2:c, 1:a}.
     */
    public final void doSetGestureStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> gestures = (List<LorvevelGestureSettings>) flowObj.getParameter().get("GESTURELIST");

        gLogger.d(TAG, "state = From API: gesture info: " + getGestureInfoListString(ConvertToGestureInfo(gestures)));
        gLogger.d(TAG, "state = Got Before: gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(gestures));

        // With no partner, the set goes ahead only when every new id has the agent's parity.
        // Otherwise it is cancelled before any request, and the to-write list keeps the new
        // gestures without the merge.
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
        // Completion comes in notifyReloadNv, from the partner's reply when a partner exists and
        // from the agent's otherwise.
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Copies gesture and action id pairs in list order into library gesture objects. A null list
     * throws NullPointerException.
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
     * Log text only. Null or empty lists give "null", and [(1,5),(2,7)] gives
     * "<GestureID,ActionID> <1,5> <2,7> ".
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
     * Returns true when every id is the agent's: all even for a right agent, all odd for a left
     * one. An empty list gives true. For example, a right agent with ids 2 and 4 gives true, but
     * with ids 2 and 3 gives false.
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


    @Override
    public void getDynamicLRGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public void setDynamicLRGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not support");
    }

    @Override
    public final void getSealingStatus(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The partner check comes before the headset check, so a headset with no partner is cancelled
     * with the partner message. notifyLeakageDetectionStatus answers.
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
     * Uses the partner flag copied into the flow by execFlow. OnBattery completes the flow on the
     * partner's reply, or on the agent's when that flag is false.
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

    /**
     * notifyGameModeState answers with the device state plus one, so device state 0 reads as 1.
     */
    public final void doGetSmartSwitchStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");
        mLorvevelMmiMgr.getGameModeState();
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int switchStatus, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("SMART_SWITCH_STATUS", switchStatus);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Value 1 sends false and 2 sends true. Any other value sends no request.
     * onGameModeStateChanged reports enabled as 2 and disabled as 1, the same pairing as here.
     */
    public final void doSetSmartSwitchStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");

        final int GAME_MODE = 1;
        final int CHAT_MODE = 2;

        int switchStatus = (int)flow.getParameter().get("SMART_SWITCH_STATUS");

        if(switchStatus == GAME_MODE) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if(switchStatus == CHAT_MODE) {
            mLorvevelMmiMgr.setGameModeState(true);
        }

        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    /**
     * The command bytes and response type are stored as given, and doSendCustomCommand casts them
     * back to byte[] and Byte.
     */
    @Override
    public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        HashMap parameter = new HashMap<String, Object>();
        parameter.put("SEND_CUSTOM_CMD", settings.getCommand());
        parameter.put("RESP_CUSTOM_TYPE", settings.getRespType());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Casting the response type to byte needs a Byte under RESP_CUSTOM_TYPE; an Integer there
     * throws ClassCastException. notifyCustomResp answers with the raw reply bytes.
     */
    public final void doSendCustomCommand(FlowObj flow) {
        byte[] customSendPayload = (byte[]) flow.getParameter().get("SEND_CUSTOM_CMD");
        byte RespType = (byte) flow.getParameter().get("RESP_CUSTOM_TYPE");
        mLorvevelMmiMgr.sendCustomCommand(customSendPayload, RespType);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyShareModeState answers a running flow with the state. When no flow is running, it
     * broadcasts the state as a global update instead.
     */
    public final void doGetShareModeState(FlowObj flow) {
        gLogger.d(TAG, "function = doGetShareModeState-begin");

        mLorvevelMmiMgr1568.getShareModeState();

        gLogger.d(TAG, "function = doGetShareModeState-end");
    }

    @Override
    public final void setShareMode(byte OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("SHARE_MODE_ONOFF", OnOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * The value must be a Byte, as setShareMode boxes its byte argument. notifySetShareModeStatus
     * answers, failing on any nonzero status.
     */
    public final void doSetShareMode(FlowObj flow) {
        gLogger.d(TAG, "function = doSetShareMode-begin");

        byte OnOff = (byte)flow.getParameter().get("SHARE_MODE_ONOFF");
        mLorvevelMmiMgr1568.setShareMode(OnOff);

        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyTouchOnOff answers: 0 and 1 succeed, and any other byte fails with the raw value as
     * content.
     */
    public final void doGetTouchStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetTouchStatus-begin");

        mLorvevelMmiMgr1568.getTouchStatus();

        gLogger.d(TAG, "function = doGetTouchStatus-end");
    }

    @Override
    public final void setTouchStatus(int OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("TOUCH_STATUS", OnOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * 0 sends false and 1 sends true. Other values send no request.
     */
    public final void doSetTouchStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetTouchStatus-begin");

        final int TOUCH_OFF = 0;
        final int TOUCH_ON = 1;

        int switchStatus = (int)flow.getParameter().get("TOUCH_STATUS");

        if(switchStatus == TOUCH_OFF) {
            mLorvevelMmiMgr1568.setTouchStatus(false);
        } else if(switchStatus == TOUCH_ON) {
            mLorvevelMmiMgr1568.setTouchStatus(true);
        }

        gLogger.d(TAG, "function = doSetTouchStatus-end");    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyAdvancedPassthroughOnOff answers the same way as notifyTouchOnOff: 0 and 1 succeed,
     * and other bytes fail carrying the value.
     */
    public final void doGetAdvancedPassthroughStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-begin");

        mLorvevelMmiMgr1568.getAdvancedPassthroughStatus();

        gLogger.d(TAG, "function = doGetAdvancedPassthroughStatus-end");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("ADVANCED_PASSTHROUGH_STATUS", OnOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Only 0 and 1 send a request. A value such as 2 is dropped here with no reply to the flow.
     */
    public final void doSetAdvancedPassthroughStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-begin");

        final int ADVANCED_PASSTHROUGH_OFF = 0;
        final int ADVANCED_PASSTHROUGH_ON = 1;

        int switchStatus = (int)flow.getParameter().get("ADVANCED_PASSTHROUGH_STATUS");

        if(switchStatus == ADVANCED_PASSTHROUGH_OFF) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(false);
        } else if(switchStatus == ADVANCED_PASSTHROUGH_ON) {
            mLorvevelMmiMgr1568.setAdvancedPassthroughStatus(true);
        }

        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-end");
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyIrOnOff answers: 0xFF fails with no content, 0 gives false, and any other byte gives
     * true.
     */
    public final void doGetAutoPlayPauseStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");

        mLorvevelMmiMgr1568.getAutoPlayPauseStatus();

        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: " + "enableOrNot: " + enableOrNot);

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("AUTO_PAUSE_ONOFF", enableOrNot);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * The flag must be a Boolean, which setAutoPlayPauseStatus puts under AUTO_PAUSE_ONOFF.
     */
    public final void doSetAutoPlayPauseStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");

        boolean enableOrNot = (boolean) flow.getParameter().get("AUTO_PAUSE_ONOFF");
        mLorvevelMmiMgr1568.setAutoPlayPauseStatus(enableOrNot);

        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPowerOffStatus");

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyAutoPowerOffStatus answers with the device's seconds divided by 60 in integer steps,
     * so 90 seconds reads as 1 minute.
     */
    public final void doGetAutoPowerOffStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-begin");

        mLorvevelMmiMgr1568.getAutoPowerOffStatus();

        gLogger.d(TAG, "function = doGetAutoPowerOffStatus-end");
    }

    @Override
    public final void setAutoPowerOffStatus(int autoPowerOff, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOff);

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("AUTO_POWER_OFF_INTERVAL", autoPowerOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Minutes are turned into seconds and any positive result enables the feature. For example, 5
     * becomes 300 with enable true, while 0 sends 0 with enable false. notifySetAutoPowerOffStatus
     * answers with the minutes from the parameter, not the seconds.
     */
    public final void doSetAutoPowerOffStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");

        int minutes = (int) flow.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        int autoPowerOff = minutes * 60;
        boolean enable = (autoPowerOff > 0);
        mLorvevelMmiMgr1568.setAutoPowerOffStatus(enable,autoPowerOff);

        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-end");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getSidetoneStatus");

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doSetSidetoneStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetSidetoneStatus-begin");

        LorvevelSidetoneInfo sidetoneInfo = (LorvevelSidetoneInfo) flow.getParameter().get("KEY_SIDETONE_INFO");
        // Two separate device requests go out, state first and then level. Both come from the one
        // LorvevelSidetoneInfo, which must not be null.
        mLorvevelMmiMgr1568.setSidetoneState(sidetoneInfo.isOn());
        mLorvevelMmiMgr1568.setSidetoneLevel(sidetoneInfo.getLevel());

        gLogger.d(TAG, "function = doSetSidetoneStatus-end");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setSidetoneStatus: " + "isOn: " + sidetoneInfo.isOn() + "; level: " + (int) sidetoneInfo.getLevel());

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_SIDETONE_INFO", sidetoneInfo);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * The state request goes out before the level request. notifySidetoneState caches the state,
     * and notifySidetoneLevel answers with both values.
     */
    public final void doGetSidetoneStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetSidetoneStatus-begin");

        mLorvevelMmiMgr1568.getSidetoneState();
        mLorvevelMmiMgr1568.getSidetoneLevel();

        gLogger.d(TAG, "function = doGetSidetoneStatus-end");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getGameChatMixRatio");

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetGameChatMixRatio(FlowObj flow) {
        gLogger.d(TAG, "function = doGetGameChatMixRatio-begin");

        mLorvevelMmiMgr1568.getGameChatMixRatio();

        gLogger.d(TAG, "function = doGetGameChatMixRatio-end");
    }

    @Override
    public void setGameChatMixRatio(int value, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setGameChatMixRatio");

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_GAME_CHAT_MIX_RATIO", value);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_CHAT_MIX_RATIO, LorvevelMessageID.GAME_CHAT_MIX_RATIO, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Only 0 to 20 inclusive is sent. For example, 21 or -1 cancels the flow with the value in the
     * message before any request.
     */
    public final void doSetGameChatMixRatio(FlowObj flow) {
        gLogger.d(TAG, "function = doSetGameChatMixRatio-begin");

        int value = (int) flow.getParameter().get("KEY_GAME_CHAT_MIX_RATIO");
        if (value > 20 || value < 0) {
            String errorMessage = String.format("SetGameChatMixRatio: invalid value = %d.", value);
            gLogger.d(TAG, "error = " + errorMessage);
            updateCancelResult(flow, errorMessage);
            return;
        }

        mLorvevelMmiMgr1568.setGameChatMixRatio(value);

        gLogger.d(TAG, "function = doSetGameChatMixRatio-end");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getGameMicVolume");

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetGameMicVolume(FlowObj flow) {
        gLogger.d(TAG, "function = doGetGameMicVolume-begin");

        mLorvevelMmiMgr1568.getGameMicVolume();

        gLogger.d(TAG, "function = doGetGameMicVolume-end");
    }

    @Override
    public void setGameMicVolume(int value, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setGameMicVolume");

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_GAME_MIC_VOLUME", value);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GAME_MIC_VOLUME, LorvevelMessageID.GAME_MIC_VOLUME, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Only 0 to 100 inclusive is sent. For example, 101 cancels the flow with the value in the
     * message before any request.
     */
    public final void doSetGameMicVolume(FlowObj flow) {
        gLogger.d(TAG, "function = doSetGameMicVolume-begin");

        int value = (int) flow.getParameter().get("KEY_GAME_MIC_VOLUME");
        if (value > 100 || value < 0) {
            String errorMessage = String.format("SetGameMicVolume: invalid value = %d.", value);
            gLogger.d(TAG, "error = " + errorMessage);
            updateCancelResult(flow, errorMessage);
            return;
        }

        mLorvevelMmiMgr1568.setGameMicVolume(value);

        gLogger.d(TAG, "function = doSetGameMicVolume-end");
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setDynamicLRStatus(int value, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    // ANC
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "startAncUserTrigger-begin");

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("ANC_USER_TRIGGER_INPUT_PATH", settings.getInputPath());
        parameter.put("ANC_USER_TRIGGER_OUTPUT_PATH", settings.getOutputPath());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);

        gLogger.d(TAG, "startAncUserTrigger-end");
    }

    /**
     * Checks in order: partner presence (only when the ANC manager asks for that check), library
     * init with the two folders, then the parameter file. Each failure cancels the flow.
     * checkInputParaFile returning 1 or 2 cancels with its own message; any other value goes on.
     * notifyAncUserTriggerResult answers.
     */
    public final void doStartAncUserTrigger(FlowObj flow) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        String inPutFolderPath = (String) flow.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outPutFolderPath = (String) flow.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        //check partner exist, return error to stop flow.
        if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger()) {
            if (!mLorvevelSDK.gIsPartnerExisting) {
                gLogger.d(TAG, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");

                updateCancelResult(flow, "ANC user trigger init fail, please check partner is connected.");
                return;
            }
        }

        if (!AncUserTriggerUtils.init(inPutFolderPath, outPutFolderPath)) {

            String error = "ANC user trigger init fail, " + AncUserTriggerUtils.gAncUserTriggerErrorMsg;
            gLogger.d(TAG, "StartAncUserTrigger: " + error);
            updateCancelResult(flow, error);
            return;
        }

        int libVersion = AncUserTriggerUtils.getLibVersion();
        gLogger.d(TAG, "lib_version = " + libVersion);

        int checkFileStatus = AncUserTriggerUtils.checkInputParaFile();
        gLogger.d(TAG, "check_file_status = " + checkFileStatus);

        if (checkFileStatus == 1) {
            // parameters error.
            updateCancelResult(flow, "ANC user trigger init fail, parameters error in ut_para.txt file.");
            return;
        } else if (checkFileStatus == 2) {
            // version error.
            updateCancelResult(flow, "ANC user trigger init fail, version error in ut_para.txt file.");
            return;
        }

        // The agent's side is passed along with partner presence. The result arrives through
        // notifyAncUserTriggerResult while START_ANC_USER_TRIGGER is running.
        mLorvevelAncMgr.startAncUserTrigger(mIsPartnerExisting, mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    /**
     * The stop itself runs at once, outside the flow queue, through the SDK's current device
     * control. The cast requires that control to be an AB1568DeviceControl. The queued flow only
     * reports the stored outcome.
     */
    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "stopAncUserTrigger-begin");

        mStopAncUserTriggerResult = ((AB1568DeviceControl) mLorvevelSDK.getLorvevelDeviceControl()).getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flow);

        gLogger.d(TAG, "stopAncUserTrigger-end");
    }


    /**
     * A stored true answers success with content true through updateResult. A stored false cancels
     * with "ANC user trigger isn't running.".
     */
    public final void doStopAncUserTrigger(FlowObj flowObj) {
        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        if (mStopAncUserTriggerResult) {
            msg.setMsgContent(true);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            String ErrorMessage = "ANC user trigger isn't running.";
            updateCancelResult(flowObj, ErrorMessage);
        }

        gLogger.d(TAG, "doStopAncUserTrigger-end");
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");

        FlowObj updateAncUserTriggerResultAsFactory = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener);

        mLorvevelSDK.addFlow(updateAncUserTriggerResultAsFactory);

        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    /**
     * OnAncTurnOn answers this flow with status 1 and the library's current filter index.
     */
    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");

        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);

        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");

        HashMap<String, Object> param = new HashMap<>();
        param.put("LEFT_USER_UNAWARE_THRESHOLD", settings.getLeftAncOffset());
        param.put("RIGHT_USER_UNAWARE_THRESHOLD", settings.getRightAncOffset());
        param.put("LEFT_USER_TRIGGER_COEF", settings.getLeftAncData());
        param.put("RIGHT_USER_TRIGGER_COEF", settings.getRightAncData());

        FlowObj updateAncUserTriggerResult = new FlowObj(
                LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                param,
                listener);

        mLorvevelSDK.addFlow(updateAncUserTriggerResult);

        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }

    /**
     * The offsets must be Integers and the coefficients byte arrays. OnAncTurnOn answers with
     * status 0 and the same four values, read again from the running flow.
     */
    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");

        AncUserTriggerSettings ancUserTriggerSettings = new AncUserTriggerSettings();

        ancUserTriggerSettings.setLeftAncOffset((int)flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setRightAncOffset((int) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setLeftAncData((byte[])flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        ancUserTriggerSettings.setRightAncData((byte[])flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));

        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, ancUserTriggerSettings);

        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");

        FlowObj getEarCanalCompensationStatusFlow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                listener);

        mLorvevelSDK.addFlow(getEarCanalCompensationStatusFlow);

        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    /**
     * Starts from a fresh info object, so nothing from an earlier flow carries over. While this
     * flow runs, notifyAncStatus stores the current UI filter into it and
     * notifyEarCanalCompensationStatus answers.
     */
    public final void doGetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");

        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> param = new HashMap<>();
        param.put("EAR_CANAL_COMPENSATION_STATUS", info);

        FlowObj setEarCanalCompensationStatus = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                param,
                listener);

        mLorvevelSDK.addFlow(setEarCanalCompensationStatus);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");
    }

    /**
     * Only the on/off wish is copied into the stored info object; its other fields keep their
     * earlier values. The status query leads to notifyEarCanalCompensationStatus, which fails or
     * sets the ANC filter, and OnAncTurnOn then answers.
     */
    public final void doSetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        LorvevelEarCanalCompensationInfo data = (LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS");
        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(data.getEarCanalCompensationOnOff());

        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * Status is asked before info. notifyEnvironmentDetectionStatus fails this flow only on a
     * nonzero status; at 0 it sends nothing, and notifyEnvironmentDetectionInfo answers with the
     * levels.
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

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    /**
     * notifyEnvironmentDetectionStatus answers with enable as an int when status is 0, or with
     * getEDErrorMsg text as a failure.
     */
    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");

        mLorvevelAncMgr.getEnvironmentDetectionStatus();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");

        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                param,
                listener);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doSetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-begin");

        int status = (int)flowObj.getParameter().get("KEY_ENVIRONMENT_DETECTION_STATUS");

        // 0 disables, 1 enables; other values are ignored
        if (status == 0) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(false);
        } else if (status == 1) {
            mLorvevelAncMgr.setEnvironmentDetectionStatus(true);
        }

        gLogger.d(TAG, "function = doSetEnvironmentDetectionStatus-end");
    }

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
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo fullAdaptiveAncInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int type, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    /**
     * The flow carries its own execution and update, so execFlow runs
     * doScanLeAudioBroadcastSourceFlow through performExecution. The result goes through
     * performChangedResult, not doCallbackByThread. Scan hits come in separately as module 8704
     * global updates.
     */
    @Override
    public final void scanLeAudioBroadcastSource(int mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_BIS_SCAN_MODE", mode);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SCAN_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE,
                param,
                listener
        );
        flow.setExecution(this::doScanLeAudioBroadcastSourceFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doScanLeAudioBroadcastSourceFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doScanLeAudioBroadcastSource-begin");

        int mode = (int) flowObj.getParameter().get("KEY_BIS_SCAN_MODE");
        doScanLeAudioBroadcastSourceBisCmd(flowObj, mode);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    /**
     * Builds a named MmiStage with a one-byte scan mode and sends it. The completion gets the
     * device status byte, and performResult reports the requested mode, as success for status 0
     * and as failure otherwise. An exception while reporting turns into a FAIL with its message.
     */
    private void doScanLeAudioBroadcastSourceBisCmd(FlowObj obj, final int mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_SCAN_BROADCAST_SOURCE");
        stage.setRequestUInt8("scan_mode", (byte) mode);
        stage.onSendCompletion((status, mmiStage) -> {
            try {
                performResult(obj, status, Integer.valueOf(mode));
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource src, LorvevelDeviceListener listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_BIS_BROADCAST_SOURCE", src);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SELECT_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE,
                param,
                listener
        );
        flow.setExecution(this::doSelectLeAudioBroadcastSourceFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doSelectLeAudioBroadcastSourceFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-begin");

        final LorvevelLeAudioBroadcastSource src = (LorvevelLeAudioBroadcastSource) flowObj.getParameter().get("KEY_BIS_BROADCAST_SOURCE");
        doSelectLeAudioBroadcastSourceCmd(flowObj, src);

        gLogger.d(TAG, "doSelectLeAudioBroadcastSource-end");
    }

    /**
     * The address array must hold at least 6 bytes, and index 5 is read first. The reversal is the
     * mirror of the one genBisBroadcastSource applies when it parses a received address.
     */
    private void doSelectLeAudioBroadcastSourceCmd(FlowObj obj, final LorvevelLeAudioBroadcastSource src) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_SELECT_BROADCAST_SOURCE");
        // address bytes are sent in reverse order
        stage.setRequestUInt8("source_bd_addr_0", src.getAddr()[5]);
        stage.setRequestUInt8("source_bd_addr_1", src.getAddr()[4]);
        stage.setRequestUInt8("source_bd_addr_2", src.getAddr()[3]);
        stage.setRequestUInt8("source_bd_addr_3", src.getAddr()[2]);
        stage.setRequestUInt8("source_bd_addr_4", src.getAddr()[1]);
        stage.setRequestUInt8("source_bd_addr_5", src.getAddr()[0]);
        // The address type and advertising SID are cut to their low byte; the completion reports
        // the whole source object.
        stage.setRequestUInt8("source_addr_type", (byte) src.getAddrType());
        stage.setRequestUInt8("source_adv_sid", (byte) src.getAdvertisingSid());
        stage.onSendCompletion((status, mmiStage) -> {
            try {
                performResult(obj, status, src);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup sub, LorvevelDeviceListener listener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_BIS_PLAY_SBUGROUP", sub);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS,
                param,
                listener
        );
        flow.setExecution(this::doPlayLeAudioBisSubGroupFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doPlayLeAudioBisSubGroupFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-begin");

        final LorvevelLeAudioSubGroup sub = (LorvevelLeAudioSubGroup) flowObj.getParameter().get("KEY_BIS_PLAY_SBUGROUP");
        doPlayLeAudioBisSubGroupCmd(flowObj, sub);

        gLogger.d(TAG, "doPlayLeAudioBisSubGroup-end");
    }

    /**
     * Sends the subgroup's index as one byte and reports the same subgroup object as content.
     */
    private void doPlayLeAudioBisSubGroupCmd(FlowObj obj, final LorvevelLeAudioSubGroup sub) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_PLAY_BIS");
        stage.setRequestUInt8("sub_group_idx", (byte) sub.index);
        stage.onSendCompletion((status, mmiStage) -> {
            try {
                performResult(obj, status, sub);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS,
                listener
        );
        flow.setExecution(this::doStopLeAudioBisFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doStopLeAudioBisFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doStopLeAudioBis-begin");

        doStopLeAudioBisCmd(flowObj);

        gLogger.d(TAG, "doStopLeAudioBis-end");
    }

    /**
     * Content is Boolean true only for status 0. Any other status gives STATUS_FAIL with content
     * false.
     */
    private void doStopLeAudioBisCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_STOP_BIS");
        stage.onSendCompletion((status, mmiStage) -> {
            boolean isSuccess = status == 0;
            try {
                performResult(obj, status, Boolean.valueOf(isSuccess));
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESET_BIS,
                LorvevelMessageID.LEAUDIO_BIS_RESET,
                listener
        );
        flow.setExecution(this::doResetLeAudioBisFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }


    public final void doResetLeAudioBisFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doResetLeAudioBis-begin");
        doResetLeAudioBisCmd(flowObj);
        gLogger.d(TAG, "doResetLeAudioBis-end");
    }
    /**
     * Same shape as doStopLeAudioBisCmd with the LEAUDIO_BIS_RESET stage: status 0 reports success
     * with true.
     */
    private  void doResetLeAudioBisCmd(FlowObj flowObj) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_BIS_RESET");
        stage.onSendCompletion((status, stageObj) -> {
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

    /**
     * The only LE Audio flow that reports through performReadResult, so its listener gets onRead
     * rather than onChanged.
     */
    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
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
    /**
     * Reads the one-byte "stateType" field from the response and reports it as an int. If reading
     * it throws, the flow fails with the exception message.
     */
    private  void doGetLeAudioBisStateCmd(FlowObj flowObj) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_GET_BIS_STATE");
        stage.onSendCompletion((status, stageObj) -> {
            try {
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

    /**
     * The code bytes are sent as given under "data", and the same array is reported back as
     * content.
     */
    private  void doSetLeAudioBroadcastCodeCmd(FlowObj flowObj, byte[] broadcastCode) {
        final Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        final MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_SET_BROADCAST_CODE");
        stage.setRequestArray("data", broadcastCode);
        stage.onSendCompletion((status, stageObj) -> {
            try {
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
        gLogger.e(TAG, "Not Support");
    };

    @Override
    public void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getNvkeyInfo(boolean isLeftRole, short nvKeyId, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void suspendDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void resumeDsp(boolean isLeftRole, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    /**
     * Completes flows whose only reply is a stage success: find-me, device name and the ANC NV
     * write. A success for any other stage id, or for a name stage that does not match partner
     * presence, sends nothing.
     */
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
                // The success carries no values, so what was asked is read from the running flow
                // and cached for getFindMyBuds.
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
            if (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS) {
                LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
                ancSettingsList.add(mSdkAncSettings);
                LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancSettingsList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    /**
     * Offers a TIMEOUT result to the flow's update step first. Flows without one fall back to
     * updateResult, which also moves the queue on.
     */
    @Override
    public final void onResponseTimeout() {
        LorvevelBaseMsg msg = null;
        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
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

    /**
     * Offers a FAIL result carrying the manager's error text to the update step first, then falls
     * back to updateResult in the same way as onResponseTimeout.
     */
    @Override
    public final void onStopped(String errMsg) {
        LorvevelBaseMsg msg = null;
        gLogger.d(TAG, "function = onStopped: " + errMsg);

        if (mLorvevelSDK.mRunningFlow == null) {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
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
        // Only GET_BATTERY_INFO is completed here. While any other flow runs, levels are just
        // stored on the two device records.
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

    /**
     * Shared ANC-on reply whose meaning depends on the running flow. After a coefficient restore
     * it reports status 1; after an update it reports status 0 with the sent values; after an ear
     * canal set it reports the filter chosen from the stored on/off. Otherwise it only stores the
     * status byte.
     */
    @Override
    public final void OnAncTurnOn(byte status) {
        gLogger.d(TAG,"OnAncTurnOn");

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
            // An on value of 1 reports the compensation filter. Anything else reports the filter
            // the test started from, and the choice is also stored as the info's current filter.
            if(mEarCanalCompensationInfo.getEarCanalCompensationOnOff()==1){
                filter = mEarCanalCompensationInfo.getEarCanalCompensationFilter();
            }else{
                filter = mEarCanalCompensationInfo.getDefaultFilter();
            }
            mEarCanalCompensationInfo.setFilter(filter);
            earCanalMsg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, earCanalMsg);
        } else {
            mAncOnOffStatus = status;

            if (mLorvevelSDK.mRunningFlow != null) {
            } else {
                gLogger.d(TAG,"state = mRunningFlow is null");
            }
        }
    }

    /**
     * Only stores the status byte. No flow is completed here, whichever flow is running.
     */
    @Override
    public final void OnPassThrough(byte status) {
        mAncOnOffStatus = status;

        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
        }
    }

    /**
     * Answers only when the running flow's UI filter parameter is 0, sending mSdkAncSettings as
     * queryLorvevelFilterAndSetSetting left it.
     */
    @Override
    public final void OnAncTurnOff(byte mode) {
        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG,"state = mRunningFlow is null");
            return;
        }
        int passThruFilter = (int) mLorvevelSDK.mRunningFlow.getParameter().get("ANC_PASSTHRU_FILTER");
        if (passThruFilter == 0) {
            LinkedList<LorvevelAncSettings> ancSettingsList = new LinkedList<LorvevelAncSettings>();
            ancSettingsList.add(mSdkAncSettings);
            LorvevelAncStatusMsg msg = new LorvevelAncStatusMsg(ancSettingsList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * A nonzero error code fails the flow. Status 0 with a 3-byte block starting with 1 answers.
     * Byte 1 is the agent's level and byte 2 the other side's, placed by mIsAgentRight. For
     * example, a right agent with {1, 40, 55} gives right 40 and left 55.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte status, byte errorCode, byte[] leakageData, AgentPartnerEnum eventAddr) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");

        if (mLorvevelSDK.mRunningFlow != null) {
        } else {
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if (errorCode != 0) {
            String errMsg = "Status is wrong: " + errorCode;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + errMsg);
            updateFailResult(mLorvevelSDK.mRunningFlow, errMsg);
            return;
        }
        if (status == 0) {
            if (leakageData == null) {
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: Response data is invalid.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Response data is invalid.");
                return;
            }
            // Any other block shape, or a nonzero status with error code 0, sends no result.
            if (leakageData[0] == (byte)(0x01) && leakageData.length == 3) {
                LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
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

    /**
     * The side flags are stored even with no flow running. The channels of the two device records
     * are set only while a flow runs.
     */
    @Override
    public final void notifyAgentIsRight(boolean agentIsRight) {
        gLogger.d(TAG,"function = notifyAgentIsRight: " + agentIsRight);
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

    /**
     * Presence is stored even with no flow running. Only GET_TWS_CONNECT_STATUS is answered, with
     * the new Boolean.
     */
    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG, "function = " + "notifyPartnerIsExisting");
        mIsPartnerExisting = isExisting;
        mLorvevelSDK.gIsPartnerExisting = mIsPartnerExisting;

        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
            lorvevelBaseMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            lorvevelBaseMsg.setMsgContent(mIsPartnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    @Override
    public final void notifyQueryVpLanguage(List<String> list) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    @Override
    public final void notifyGetVpIndex(byte vpIndex) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    @Override
    public final void notifySetVpIndex(boolean isSuccess) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    /**
     * During an ear canal read, the status is mapped to a UI filter and stored as the current
     * filter that notifyEarCanalCompensationStatus compares against. Otherwise, while any flow
     * runs, the raw device filter and gain/100 are stored, so 150 becomes 1.5. No result is sent.
     */
    @Override
    public final void notifyAncStatus(byte status, short gain) {
        gLogger.d(TAG, "notifyAncStatus");
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
        } else {
            gLogger.d(TAG, "function = " + "notifyAncStatus");
            if(mLorvevelSDK.mRunningFlow==null) {
                gLogger.d(TAG, "state = " + "mRunningFlow is null" );
                return;
            }

            mSdkAncSettings.setAncGain((double) gain / 100);
            mSdkAncSettings.setAncPassthruFilter(status);
        }
    }

    @Override
    public void notifyAncStatus(byte status, short gain, byte mode) {
        gLogger.d(TAG, "notifyAncStatus, status = " + status + ", gain = " + gain + ", mode = " + mode);
        if (mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setFilter(queryCustomFilter(status));
        } else {
            if(mLorvevelSDK.mRunningFlow==null) {
                gLogger.d(TAG, "state = " + "mRunningFlow is null" );
                return;
            }

            mSdkAncSettings.setAncGain((double) gain / 100);
            mSdkAncSettings.setAncPassthruFilter(status);
            // This overload also stores the ANC mode. No result is sent here.
            mSdkAncSettings.setAncMode(mode);
        }
    }

    /**
     * Device state 0 reports 1 and state 1 reports 2, the two values doSetSmartSwitchStatus
     * accepts.
     */
    @Override
    public final void notifyGameModeState(byte modeState) {

        gLogger.d(TAG, "function = " + "notifyGameModeState");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelBaseMsg.setMsgContent(modeState + 1);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Final step of GET_ANC_SETTINGS. It stores gain/100, maps the stored device filter back to a
     * UI filter, picks that filter's gain through queryGain, and answers. For example, device
     * filter 10 with gain 50 gives PassThrough2's ordinal and a pass-through gain of 0.5.
     */
    @Override
    public final void notifyGetPassThruGain(short gain) {
        gLogger.d(TAG, "function = " + "notifyGetPassThruGain");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        mSdkAncSettings.setPassthruGain((double) gain / 100.00);

        int filter = queryCustomFilter();
        double dGain = mSdkAncSettings.queryGain(filter);

        mSdkAncSettings.setFilter(filter);
        mSdkAncSettings.setGain(dGain);

        LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
        ancSettings.add(mSdkAncSettings);
        LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
    }

    /**
     * Answers SET_ANC_SETTINGS only when not saving. When saving, the WriteNV success in
     * OnRespSuccess answers instead.
     */
    @Override
    public final void notifySetAncPassThruGain(short gain) {
        gLogger.d(TAG, "function = " + "notifySetAncPassThruGain");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        if (!mSdkAncSettings.getSaveOrNot()) {
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(mSdkAncSettings);
            LorvevelAncStatusMsg ancStatusMsg = new LorvevelAncStatusMsg(ancSettings);

            updateResult(LorvevelStatusCode.STATUS_SUCCESS, ancStatusMsg);
        }
    }

    /**
     * Answers with the raw short gain as content under PURE_ANC_GAIN, without scaling.
     */
    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
        gLogger.d(TAG, "function = " + "notifySetAncPassThruPureGainOnly");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        lorvevelBaseMsg.setMsgContent(gain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * Stores the NV block that readAncNV requested. No result is sent here.
     */
    @Override
    public final void notifyReadAncNv(byte[] buffer) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        mSdkAncSettings.setAncData(buffer);
    }

    /**
     * There is no running-flow check. With no flow running, updateResult sends no callback but
     * still starts the next flow.
     */
    @Override
    public final void notifyIrOnOff(byte irOnOff) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
        if (irOnOff == (byte)0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, lorvevelBaseMsg);
        } else {
            lorvevelBaseMsg.setMsgContent( irOnOff != 0x00);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
        }
    }

    /**
     * Passes the reply bytes through unchanged as the SEND_CUSTOM_CMD result.
     */
    @Override
    public final void notifyCustomResp(byte[] data) {
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        lorvevelBaseMsg.setMsgContent(data);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * An agent reply answers at once only when there is no partner, failing if the agent has no
     * setting. With a partner, the agent's index is stored even when it has none, and the
     * partner's reply decides. For example, agent 2 with partner 2 succeeds with 2, while agent 2
     * with partner 3 fails.
     */
    @Override
    public final void notifyGetVaIndex(byte role, boolean exist, byte vaIndex) {

        gLogger.d(TAG, "function = " + "notifyGetVaIndex");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        if(role == AgentPartnerEnum.AGENT.getId()) {
            if(!exist) {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Agent doesn't exist AI setting.");
                if (!mIsPartnerExisting) {
                    updateFailResult(mLorvevelSDK.mRunningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }

            if (!mIsPartnerExisting) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            }

            mGetAiIndex = vaIndex;
        } else if (role == AgentPartnerEnum.PARTNER.getId()) {
            if (!exist) {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Partner doesn't exist AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Partner doesn't exist AI setting.");
                return;
            }

            if (vaIndex == mGetAiIndex) {
                LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
                lorvevelBaseMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                lorvevelBaseMsg.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            } else {
                gLogger.d(TAG, "error = " + "notifyGetVaIndex: Agent and Partner have the different AI setting.");
                updateFailResult(mLorvevelSDK.mRunningFlow, "Agent and Partner have the different AI setting.");
                return;
            }
        }
    }

    @Override
    public final void notifySetVaIndex(byte role, boolean isSuccess) {

        gLogger.d(TAG, "function = " + "notifySetVaIndex");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }
    }

    /**
     * Enabled reports 2 and disabled reports 1, the same pairing doSetSmartSwitchStatus uses when
     * it sends a request.
     */
    @Override
    public final void onGameModeStateChanged(boolean enabled){

        gLogger.d(TAG, "function = " + "onGameModeStateChanged");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        lorvevelBaseMsg.setMsgContent(enabled ? 2 : 1);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }


    /**
     * Stores vid and pid, with pid also stored as mid. There is no running-flow check. The agent's
     * info answers only without a partner, and any other role answers with both device records,
     * including names and firmware stored earlier.
     */
    @Override
    public final void notifyFwInfo(byte role, String vid, String pid) {
        gLogger.d(TAG, "function = " + "notifyFwInfo" + ": role: "+ role);

        if(role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            mLorvevelDevice.setDeviceMid(pid);

            if (!mIsPartnerExisting) {
                LinkedList<LorvevelDevice> aironha_devices = new LinkedList<>();
                aironha_devices.add(mLorvevelDevice);
                LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(aironha_devices);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
            }
        } else {
            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);

            LinkedList<LorvevelDevice> aironha_devices = new LinkedList<>();
            aironha_devices.add(mLorvevelDevice);
            aironha_devices.add(mLorvevelDevicePartner);
            LorvevelDeviceInfoMsg lorvevelDeviceInfoMsg = new LorvevelDeviceInfoMsg(aironha_devices);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelDeviceInfoMsg);
        }
    }

    /**
     * Only stores the version on the matching record. The device info result goes out later from
     * notifyFwInfo.
     */
    @Override
    public final void notifyFwVersion(byte role, String fwVersion) {
        gLogger.d(TAG, "function = " + "notifyFwVersion" + ": role: "+ role + "; version: " + fwVersion);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        if(role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setFirmwareVer(fwVersion);
        } else {
            mLorvevelDevicePartner.setFirmwareVer(fwVersion);
        }
    }

    @Override
    public final void notifySdkVersion(String version) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        lorvevelBaseMsg.setMsgContent(version);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyDeviceName(byte role, boolean exist, boolean isDefault, String deviceName) {

        gLogger.d(TAG, "function = " + "notifyDeviceName" + ": role: "+ role + "; deviceName: " + deviceName + "; isDefault: " + isDefault);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
            return;
        }

        // An empty name is stored only when isDefault is set. Otherwise the reply is ignored and
        // the current name is kept.
        if(deviceName.length() == 0 && !isDefault) {
            return;
        }

        // The agent's reply sets mLorvevelDevice. Any other role value goes to the partner record.
        if(role == AgentPartnerEnum.AGENT.getId()) {
            mLorvevelDevice.setDeviceName(deviceName);
            return;
        }

        mLorvevelDevicePartner.setDeviceName(deviceName);
    }

    @Override
    public final void notifySetDeviceName(byte role, boolean isSuccess) {
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    @Override
    public final void notifyDeviceAddr(byte role, boolean isSuccess, String addr) {

        gLogger.d(TAG, "function = " + "notifyDeviceAddr"  + ": role: "+ role + "; deviceAddr:" + addr);
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "state = " + "mRunningFlow is null" );
        }
    }

    /**
     * A nonzero status fails with the status in hex. Status 0 answers with a STATE_SET_SUCCESS
     * share-mode info.
     */
    @Override
    public final void notifySetShareModeStatus(byte status) {

        gLogger.d(TAG, "function = " + "notifySetShareModeStatus" + ": " + Converter.byte2HexStr(status));
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            return;
        }

        if(status != 0x00) {
            updateFailResult(mLorvevelSDK.mRunningFlow, "Failed to set share mode: status= " + Converter.byte2HexStr(status));
            return;
        }

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(shareModeInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    /**
     * The same message is used either way. With no flow running it becomes a global
     * SHARE_MODE_STATE update; otherwise it answers the running flow, whatever kind that flow is.
     */
    @Override
    public final void notifyShareModeState(byte state) {

        gLogger.d(TAG, "function = " + "notifyShareModeState" + ": " + Converter.byte2HexStr(state));

        LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(state);
        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        lorvevelBaseMsg.setMsgContent(shareModeInfo);

        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
            return;
        }

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, lorvevelBaseMsg);
    }

    @Override
    public final void notifyGetKeyMap(byte role, boolean isSuccess, List<LorvevelGestureInfo> gestureList) {
        gLogger.d(TAG, "function = " + "notifyGetKeyMap");
        if(mLorvevelSDK.mRunningFlow==null) {
            gLogger.d(TAG, "error = " + "mRunningFlow is null" );
            return;
        }

        if(mLorvevelSDK.mRunningFlow != null && mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean isNeedRespond = false;
            int requestMessage;

            // An agent reply answers only when no partner exists, while a partner reply always
            // answers. Any other role leaves isNeedRespond false, so nothing is sent.
            if(role == AgentPartnerEnum.AGENT.getId()) {
                isNeedRespond = !mIsPartnerExisting;
            } else if(role == AgentPartnerEnum.PARTNER.getId()) {
                isNeedRespond = true;
            }

            if (isNeedRespond) {
                if (!isSuccess) {
                    String errorMsg = "GetGestureInfo has wrong status: " + isSuccess;
                    gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + errorMsg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, errorMsg);
                    return;
                }
            }

            // The selector must be an Integer under GESTURE, which getGestureStatus puts there.
            requestMessage = (Integer)mLorvevelSDK.mRunningFlow.getParameter().get("GESTURE");          // Parameter for GetGestureInfo.

            List<LorvevelGestureInfo> list = new ArrayList<>();

            // 0xFF returns the whole read list. Nothing is sent for a reply that does not need to
            // answer.
            if(requestMessage == 0xFF) {
                if (isNeedRespond) {
                    gLogger.d(TAG, "state = "  + "GetGestureInfo: return all gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                    // Every answer is built from KeyActionInfo.getGotGestureSetting(), not from
                    // the gestureList argument.
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getGotGestureSetting()));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            } else if(requestMessage == 0xFE || requestMessage == 0xFD) {
                if (isNeedRespond) {
                    // 0xFE selects even gesture ids, 0xFD odd ones.
                    boolean isLeft = !(requestMessage == 0xFE);
                    for(LorvevelGestureInfo g: KeyActionInfo.getGotGestureSetting()) {
                        if (g.getGestureId() % 2 == (isLeft ? 1:0)) {
                            LorvevelGestureInfo gestureInfo = new LorvevelGestureInfo();
                            gestureInfo.setGestureId(g.getGestureId());
                            gestureInfo.setActionId(g.getActionId());
                            list.add(gestureInfo);
                        }
                    }
                    // An empty selection, such as asking for odd ids when only even ones were
                    // read, fails the flow.
                    if(list.size() > 0) {
                        gLogger.d(TAG, "state = "  + "GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        gLogger.d(TAG, "state = "  + "GetGestureInfo: returned gesture info: " + getGestureInfoListString(list));

                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                    } else {
                        gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                        updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                    }
                }
            } else {
                // Returns only the first gesture whose id matches; when none matches, the flow
                // fails.
                if (isNeedRespond) {
                    for(LorvevelGestureInfo g: KeyActionInfo.getGotGestureSetting()) {
                        if(g.getGestureId() == requestMessage) {
                            LorvevelGestureInfo gestureInfo = new LorvevelGestureInfo();
                            gestureInfo.setGestureId(g.getGestureId());
                            gestureInfo.setActionId(g.getActionId());
                            list.add(gestureInfo);

                            gLogger.d(TAG, "state = "  + "GetGestureInfo: total gesture info: " + getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                            gLogger.d(TAG, "state = "  + "GetGestureInfo: returned gesture info: " + getGestureInfoListString(list));

                            LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(ConvertToGestureSettings(list));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                            return;
                        }
                    }
                    gLogger.d(TAG, "error = " + "notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                    updateFailResult(mLorvevelSDK.mRunningFlow, "It can't get corresponding gesture action id.");
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread 500 ms after a group notification when no metadata has
     * arrived, and reports the group as it was parsed.
     */
    private class TimerTaskForLeAudioGroup extends TimerTask {
        @Override
        public void run() {
            callbackPaReport();
        }
    }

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
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Completes gesture set and reset, and multi-AI set. For gestures, the answering reply is the
     * partner's, or the agent's when there is no partner; on success the written list becomes the
     * new read list. For multi-AI, a partner success is only remembered. Every other combination
     * fails the flow, including an agent success that arrives before the partner's.
     */
    @Override
    public final void notifyReloadNv(byte role, boolean success) {
        this.gLogger.d(this.TAG, "function = notifyReloadNv");
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "state = mRunningFlow is null");
            return;
        }
        if ((this.mLorvevelSDK.mRunningFlow != null) && (((this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS) || (this.mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)))) {
            this.gLogger.d(this.TAG, "function = notifyReloadNv: SetGestureInfo status: " + success + "; role: " + Converter.byte2HexStr(role));
            // The agent's reply completes the flow only when no partner is present
            if ((role == AgentPartnerEnum.AGENT.getId()) ? (!this.mIsPartnerExisting) : (role == AgentPartnerEnum.PARTNER.getId())) {
                if (success) {
                    // Copying the written list into the read list lets a following get or set work
                    // from what is now on the device, without a new read.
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

    /**
     * Answers with the minutes stored under AUTO_POWER_OFF_INTERVAL in the running flow, not with
     * a device value.
     */
    @Override
    public final void notifySetAutoPowerOffStatus(byte role) {
        this.gLogger.d(this.TAG, "function = notifySetAutoPowerOffStatus");
        if (this.mLorvevelSDK.mRunningFlow == null) {
            this.gLogger.d(this.TAG, "error = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg msgSetIntervel = new LorvevelBaseMsg();
        msgSetIntervel.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msgSetIntervel.setMsgContent((int) (this.mLorvevelSDK.mRunningFlow.getParameter().get("AUTO_POWER_OFF_INTERVAL")));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSetIntervel);
    }

    /**
     * There is no running-flow check. The device's seconds are divided by 60 in integer steps, so
     * 300 reads as 5 and 90 as 1.
     */
    @Override
    public final void notifyAutoPowerOffStatus(byte role, int interval) {
        this.gLogger.d(this.TAG, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg msgSetIntervel = new LorvevelBaseMsg();
        msgSetIntervel.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msgSetIntervel.setMsgContent(interval / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgSetIntervel);
    }

    /**
     * Pairs the level with the state cached by notifySidetoneState. Before any state reply, the
     * state reads as false.
     */
    @Override
    public final void notifySidetoneLevel(short level) {
        this.gLogger.d(this.TAG, "function = notifySidetoneLevel");
        LorvevelSidetoneInfo msgContent = new LorvevelSidetoneInfo(this.mSidetoneIsOn, level);
        LorvevelBaseMsg msgGetSidetone = new LorvevelBaseMsg();
        msgGetSidetone.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msgGetSidetone.setMsgContent(msgContent);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgGetSidetone);
    }

    /**
     * Only caches the state; any nonzero byte means on. No result is sent here.
     */
    @Override
    public final void notifySidetoneState(byte sidetoneState) {
        this.gLogger.d(this.TAG, "function = notifySidetoneState");
        this.mSidetoneIsOn = sidetoneState != 0;
    }

    /**
     * The signed byte widens to int, so a device byte 0x80 would read as -128.
     */
    @Override
    public void notifyGameChatMixRatio(byte value){
        this.gLogger.d(this.TAG, "function = notifyGameChatMixRatio");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.GAME_CHAT_MIX_RATIO);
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

    /**
     * The content is set before the range check, so a failure still carries the raw value. For
     * example, 2 gives STATUS_FAIL with content 2.
     */
    @Override
    public final void notifyTouchOnOff(byte touchOnOff) {
        LorvevelBaseMsg notify = new LorvevelBaseMsg();
        notify.setMessageId(LorvevelMessageID.TOUCH_STATUS);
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

    /**
     * Turns unsolicited status changes into global updates, and no branch here completes a flow.
     * Each battery update sets only the side that reported and marks the others -1. A module id
     * without a branch is ignored.
     */
    @Override
    public final void notifyUpdateDeviceStatus(int moduleId, int status) {
        LorvevelBaseMsg notify;
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            this.mSdkAncSettings.setAncPassthruFilter(status);
            int finalANCSettingId = queryCustomFilter();
            LinkedList<LorvevelAncSettings> ancSettingList = new LinkedList<>();
            LorvevelAncSettings msgAncSetting = new LorvevelAncSettings();
            msgAncSetting.setFilter(finalANCSettingId);
            // ANC1 to ANC4 report the stored ANC gain, the plain pass-through filters report the
            // stored pass-through gain, and other filters, hybrid ones included, report 0.0.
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

    /**
     * Environment levels are placed as right and left by mIsAgentRight, the same way
     * notifyEnvironmentDetectionInfo does. The numbered module ids carry LE Audio payloads, and
     * each is reported under the message id its branch sets.
     */
    @Override
    public final void notifyUpdateDeviceData(int moduleId, Object dataObj) {
        LorvevelBaseMsg environmentNotify;
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionInfo data = (EnvironmentDetectionInfo) dataObj;
            LorvevelEnvironmentDetectionInfo msgContent = null;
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
            environmentNotify.setMsgContent(genBisBroadcastSource(notifyDataSet));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == 8705){
            byte[] notifyDataSet = (byte[]) dataObj;
            mLeAudioGroup = genBisGroup(notifyDataSet);
            startTimerForLeAudioGroup();
        } else if (moduleId == 8714){
            if(mLeAudioGroup == null){
                return;
            }
            stopTimerForLeAudioGroup();

            byte[] notifyDataSet = (byte[]) dataObj;
            LorvevelLeAudioMetadata metadatas[] = genMetadata(notifyDataSet);
            int subGroupCount = (mLeAudioGroup.subGroups == null) ? 0 : mLeAudioGroup.subGroups.length;
            for(int i = 0; i < metadatas.length && i < subGroupCount; i++){
                if(mLeAudioGroup.subGroups[i].index == metadatas[i].subGroupId){
                    mLeAudioGroup.subGroups[i].metadata = metadatas[i].metadata;
                }
            }
            callbackPaReport();
        } else if (moduleId == 8706){
            // Payloads of 7 bytes or fewer are dropped. Byte 7 is reported as LEAUDIO_BIG_SYNC.
            byte[] notifyDataSet = (byte[]) dataObj;
            if (notifyDataSet == null || notifyDataSet.length <= 7) {
                return;
            }
            environmentNotify = new LorvevelBaseMsg();
            environmentNotify.setMessageId(LorvevelMessageID.LEAUDIO_BIG_SYNC);
            environmentNotify.setMsgContent((int) notifyDataSet[7]);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, environmentNotify );
        } else if (moduleId == 8707){
            byte[] notifyDataSet = (byte[]) dataObj;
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
     * Cancels both the Timer and its task and clears the fields. Calling it when nothing is
     * pending does nothing.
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

    /**
     * The previous timer is cancelled first, so at most one Timer thread and task are pending at a
     * time.
     */
    private void startTimerForLeAudioGroup() {
        stopTimerForLeAudioGroup();

        mTimerForLeAudioGroup = new Timer();
        mTimerTaskForLeAudioGroup = new TimerTaskForLeAudioGroup();
        mTimerForLeAudioGroup.schedule(mTimerTaskForLeAudioGroup, 500);
    }

    /**
     * Takes the pending group and clears the field before reporting. Metadata for that group that
     * arrives later is dropped by the null check in notifyUpdateDeviceData.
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
     * Reverses in place by swapping from both ends toward the middle, so {1,2,3,4,5,6} becomes
     * {6,5,4,3,2,1}. Empty and one-byte arrays are left as they are.
     */
    public final void reverse(byte[] data) {
        int size = data.length - 1;
        for (int index = 0; index < size; index++, size--) {
            byte temp = data[index];
            data[index] = data[size];
            data[size] = temp;
        }
    }


    /**
     * Device filter numbers used in ANC requests and replies. 1 to 4 are ANC, 5 to 7 hybrid
     * pass-through and 9 to 11 pass-through, and no name has the number 8.
     */
    private class AB1568_ANC_INDEX {
        public static final int ANC_OFF = 0x00;
        public static final int ANC_FILTER_1 = 0x01;
        public static final int ANC_FILTER_2 = 0x02;
        public static final int ANC_FILTER_3 = 0x03;
        public static final int ANC_FILTER_4 = 0x04;
        public static final int HYBRID_PASSTHRU_FILTER_1 = 0x05;
        public static final int HYBRID_PASSTHRU_FILTER_2 = 0x06;
        public static final int HYBRID_PASSTHRU_FILTER_3 = 0x07;
        public static final int PASSTHRU_FILTER_1 = 0x09;
        public static final int PASSTHRU_FILTER_2 = 0x0A;
        public static final int PASSTHRU_FILTER_3 = 0x0B;
    }

    /**
     * Walks length-type-value entries in which each length counts the type byte too. For example,
     * {3, 0x30, 'A', 'B'} gives L 3, value "AB" and the name "AB". Entries of any type other than
     * 0x16 or 0x30 are skipped.
     */
    public final LorvevelPBPInfo getPBPInfo(byte[] rawData) {
        LorvevelPBPInfo pbpInfo = new LorvevelPBPInfo();

        // index points at the type byte; L counts the type byte as well as the value
        byte L = rawData[0];
        byte T = rawData[1];
        byte[] V = null;
        int index = 1;
        while(index < rawData.length) {
            V = Arrays.copyOfRange(rawData, index + 1, index + L);
            index += L;

            gLogger.d(TAG, "L= " + L);
            gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
            gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

            // A type 0x16 value that starts with 'R', 0x18 and has L 6 gives a 3-byte id from
            // value bytes 4, 3 and 2 in that order. One that starts with 'V', 0x18 sets encrypted
            // from bit 0 of value byte 2.
            if (T == 0x16) {
                if (V[0] == 'R' && V[1] == 0x18 && L == 6) {
                    pbpInfo.id = new byte[]{V[4], V[3], V[2]};
                    gLogger.d(TAG, "pbpInfo.id= " + Converter.byte2HexStr(pbpInfo.id));
                } else if (V[0] == 'V' && V[1] == 0x18) {
                    pbpInfo.encrypted = (V[2] & 1) != 0 ? true : false;
                    gLogger.d(TAG, "pbpInfo.encrypted= " + pbpInfo.encrypted);
                }
            } else if (T == 0x30) {
                pbpInfo.name = new String(V, StandardCharsets.UTF_8);
            }

            // The next length and type are read only while bytes remain; the while test then ends
            // the loop at the end of the array.
            if (V != null && index < rawData.length) {
                L = rawData[index++];
                T = rawData[index];
            }
        }

        return pbpInfo;
    }

    /**
     * Layout read: byte 6 is the scan status, 7 the address type, 8 to 13 the address (reversed,
     * then joined with ':'), 14 the advertising SID, 15 the RSSI and 16 a data length. Bytes 0 to
     * 5 are not read. An exception, for example from a short array, is logged and the partly
     * filled source is returned.
     */
    public final LorvevelLeAudioBroadcastSource genBisBroadcastSource(byte[] rawData) {
        LorvevelLeAudioBroadcastSource source = new LorvevelLeAudioBroadcastSource();
        try {
            byte scanStatus = rawData[6];
            byte addrType = rawData[7];
            byte[] addr = Arrays.copyOfRange(rawData, 8, 14);
            reverse(addr);
            source.scanStatus = scanStatus;
            gLogger.d(TAG, "scanStatus= " + source.scanStatus);
            source.addrType = addrType;
            gLogger.d(TAG, "addrType= " + source.addrType);
            source.addr = addr;
            String addrStr = Converter.byte2HexStr(addr, ":");
            source.addrStr = addrStr;
            gLogger.d(TAG, "addrStr= " + addrStr);
            byte advertisingSid = rawData[14];
            source.advertisingSid = advertisingSid;
            gLogger.d(TAG, "advertisingSid= " + source.advertisingSid);
            byte rssi = rawData[15];
            source.rssi = rssi;
            gLogger.d(TAG, "rssi= " + source.rssi);
            byte dataLength = rawData[16];
            gLogger.d(TAG, "data length= " + dataLength);
            // A positive length passes everything from byte 17 to the end of the array to
            // getPBPInfo, and 0 or a negative value leaves pbpInfo null.
            if (dataLength > 0) {
                byte[] data = Arrays.copyOfRange(rawData, 17, rawData.length);
                gLogger.d(TAG, "data= " + Converter.byte2HexStr(data));
                source.pbpInfo = getPBPInfo(data);
            } else {
                source.pbpInfo = null;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return source;
    }

    /**
     * Reads byte 6 as the sync status and byte 7 as the subgroup count, then the subgroups in
     * order. On an exception the group keeps the subgroups parsed so far, and later array slots
     * stay null.
     */
    public final LorvevelLeAudioGroup genBisGroup(byte[] rawData) {
        LorvevelLeAudioGroup group = new LorvevelLeAudioGroup();
        try {
            byte syncStatus = rawData[6];
            group.syncStatus = syncStatus;
            byte subGroupCount = rawData[7];
            LorvevelLeAudioSubGroup[] subGroups = new LorvevelLeAudioSubGroup[subGroupCount];
            group.subGroups = subGroups;
            int dataIndex = 8;
            for (int i = 0; i < subGroupCount; i++) {
                LorvevelLeAudioSubGroup subGroup = new LorvevelLeAudioSubGroup();
                subGroup.index = rawData[dataIndex++];

                byte[] codecId = Arrays.copyOfRange(rawData, dataIndex, dataIndex + 5);
                subGroup.codecId = codecId;
                dataIndex += 5;

                // Each subgroup starts with an index, a 5-byte codec id and a config length. One
                // with config length 0 and a zero BIS flag uses 8 bytes: 1 + 5 + 1 + 1.
                byte codecConfigLength = rawData[dataIndex++];
                if (codecConfigLength > 0) {
                    byte[] codecConfigData = Arrays.copyOfRange(rawData, dataIndex, dataIndex + codecConfigLength);
                    dataIndex += codecConfigLength;
                    subGroup.codecConfig = genBisCodecConfig(codecConfigData);
                }

                // A positive flag is followed by a BIS count, then for each BIS an index, a data
                // length and that many data bytes.
                byte hasBisDataChannel = rawData[dataIndex++];
                if (hasBisDataChannel > 0) {
                    byte bisDataChannelCount = rawData[dataIndex++];
                    LorvevelLeAudioSubGroupBisInfo[] bisInfos = new LorvevelLeAudioSubGroupBisInfo[bisDataChannelCount];
                    for (int j = 0; j < bisDataChannelCount; j++) {
                        LorvevelLeAudioSubGroupBisInfo bisInfo = new LorvevelLeAudioSubGroupBisInfo();
                        bisInfo.index = rawData[dataIndex++];
                        byte channelCodecDataLength = rawData[dataIndex++];
                        if (channelCodecDataLength > 0) {
                            byte[] channelCodecData = Arrays.copyOfRange(rawData, dataIndex, dataIndex + channelCodecDataLength);
                            dataIndex += channelCodecDataLength;
                            bisInfo.channelCodecData = channelCodecData;
                        }
                        bisInfos[j] = bisInfo;
                    }
                    subGroup.bisInfos = bisInfos;
                }

                subGroups[i] = subGroup;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return group;
    }

    /**
     * Starts at index 2, after the first length and type. Each known type uses a fixed number of
     * value bytes, and the length byte is read but not used for the step. For example, {2,1,3,
     * 2,2,1, 3,4,0x28,0x00} gives sampling rate 3, frame duration 1, and a frame size from
     * bytesToU16(0x00, 0x28).
     */
    public final LorvevelCodecConfig genBisCodecConfig(byte[] rawData) {
        LorvevelCodecConfig config = new LorvevelCodecConfig();

        byte L = rawData[0];
        byte T = rawData[1];
        byte[] V = null;
        int index = 2;
        while(index < rawData.length) {
            switch(T) {
                case 1: // sampling rate
                    V = Arrays.copyOfRange(rawData, index, index + 1);
                    config.samplingRate = V[0];
                    index++;
                    break;
                case 2: // frame duration
                    V = Arrays.copyOfRange(rawData, index, index + 1);
                    config.frameDuration = V[0];
                    index++;
                    break;
                case 4: // frame size
                    V = Arrays.copyOfRange(rawData, index, index + 2);
                    int frameSize = Converter.bytesToU16(V[1], V[0]);
                    config.frameSize = frameSize;
                    index += 2;
                    break;
                default:
                    V = null;
                    // An unknown type pushes the index past the end of the array, which ends the
                    // loop and keeps the fields read so far.
                    index += rawData.length;
                    break;
            }
            // The next length and type are read only after a known type, and only while bytes
            // remain.
            if (V != null && index < rawData.length) {
                L = rawData[index++];
                T = rawData[index++];
            }
        }
        return config;
    }

    /**
     * Reads byte 7 as the entry count, then from byte 8 for each entry a subgroup index, a length
     * and that many bytes of LTV data, stored by type. For example, {2, 0x02, 0x05} stores type 2
     * as {5}. A repeated type replaces the earlier value.
     */
    public final LorvevelLeAudioMetadata[] genMetadata(byte[] rawData) {
        LorvevelLeAudioMetadata[] metadata = new LorvevelLeAudioMetadata[0];
        int parsedCount = 0;
        try {
            int metadataCount = rawData[7];
            int dataIndex = 8;
            metadata = new LorvevelLeAudioMetadata[metadataCount];
            for (int i = 0; i < metadataCount; i++) {
                byte index = rawData[dataIndex++];
                byte metadataLength = rawData[dataIndex++];
                HashMap<Integer, byte[]> dataHashMap = new HashMap<>();
                if (metadataLength > 0) {
                    // data block of LTV entries; L counts the type byte as well as the value
                    byte[] data = Arrays.copyOfRange(rawData, dataIndex, dataIndex + metadataLength);
                    dataIndex += metadataLength;
                    byte L = data[0];
                    byte T = data[1];
                    byte[] V = null;
                    int dataOffset = 1;
                    while(dataOffset < data.length) {
                        V = Arrays.copyOfRange(data, dataOffset + 1, dataOffset + L);
                        dataHashMap.put((int)T, V);
                        dataOffset += L;

                        gLogger.d(TAG, "L= " + L);
                        gLogger.d(TAG, "T= " + Converter.byte2HexStr(T));
                        gLogger.d(TAG, "V= " + Converter.byte2HexStr(V));

                        if (dataOffset < data.length) {
                            L = data[dataOffset++];
                            T = data[dataOffset];
                        }
                    }
                }
                metadata[i] = new LorvevelLeAudioMetadata(index, dataHashMap);
                parsedCount++;
            }
        } catch (Exception e) {
            gLogger.e(e);
            metadata = Arrays.copyOf(metadata, parsedCount);
        }
        return metadata;
    }

    /**
     * Notify decibel value by level
     *
     * @param levelInfo current level
     */
    @Override
    public final void notifyEnvironmentDetectionInfo(EnvironmentDetectionInfo levelInfo) {
        gLogger.d(TAG, "function = notifyEnvironmentDetectionInfo");
        // Answers only GET_ENVIRONMENT_DETECTION_INFO. Agent and partner noise values are placed
        // by mIsAgentRight, in the same order as the module-data path in notifyUpdateDeviceData.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelEnvironmentDetectionInfo environmentDetectionInfo = null;
            if (mIsAgentRight) {
                environmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(levelInfo.getLevel(), levelInfo.getFFGain(), levelInfo.getFBGain(),
                        levelInfo.getPartnerStationaryNoise(), levelInfo.getAgentStationaryNoise());
            } else {
                environmentDetectionInfo = new LorvevelEnvironmentDetectionInfo(levelInfo.getLevel(), levelInfo.getFFGain(), levelInfo.getFBGain(),
                        levelInfo.getAgentStationaryNoise(), levelInfo.getPartnerStationaryNoise());
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            msg.setMsgContent(environmentDetectionInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * For a status read or set, status 0 answers with enable as an int, and any other status fails
     * with the getEDErrorMsg text. For an info read, only a nonzero status answers, as a failure;
     * at 0 the later info reply answers. Any other running flow sends nothing.
     */
    @Override
    public final void notifyEnvironmentDetectionStatus(byte status, byte enable) {
        if (mLorvevelSDK.mRunningFlow != null &&
                (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS ||
                        mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0) {
                msg.setMsgContent((int) enable);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                msg.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        } else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (status != 0) {
                msg.setMsgContent(getEDErrorMsg(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    // Maps an environment detection status code to its error text
    protected final String getEDErrorMsg(byte status) {
        switch(status) {
            case 0x01:
                return "Please turn on ANC.";
            case 0x02:
                return "Please check partner status.";
            case 0x03:
                return "Please check feature enable status.";
            case 0x04:
                return "Please turn off PassThrough.";
            default:
                return "unknown error";
        }
    }

    @Override
    public void notifyAncUserTriggerState(String status) {

    }

    /**
     * get anc user trigger result
     *
     * @param anc anc user trigger settings information
     */
    @Override
    public final void notifyAncUserTriggerResult(AncUserTriggerSettings anc) {
        // Answers START_ANC_USER_TRIGGER with the status, filter and left and right offsets and
        // data copied from the library's settings.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings ancUserTriggerResult = new LorvevelAncUserTriggerSettings();
            ancUserTriggerResult.setStatus(anc.getStatus());
            ancUserTriggerResult.setFilter(anc.getFilter());
            ancUserTriggerResult.setLeftAncOffset(anc.getLeftAncOffset());
            ancUserTriggerResult.setLeftAncData(anc.getLeftAncData());
            ancUserTriggerResult.setRightAncOffset(anc.getRightAncOffset());
            ancUserTriggerResult.setRightAncData(anc.getRightAncData());
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(ancUserTriggerResult);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

            double leftVdB = Converter.bytesToShort((byte)0x00, (byte)0x00) / 100.0;
            double rightVdB = Converter.bytesToShort((byte)0x00, (byte)0x00) / 100.0;
            short lStationaryNoise = Converter.bytesToShort((byte)0x00, (byte)0x00);
            short rStationaryNoise = Converter.bytesToShort((byte)0x20, (byte)0xAC);

            EnvironmentDetectionInfo environmentDetectionInfo = new EnvironmentDetectionInfo(0, leftVdB, rightVdB, lStationaryNoise, rStationaryNoise);
            gLogger.d(TAG, "notifyUpdateDeviceData: module id = 300");
            mLorvevelAncMgr.gLorvevelAncListenerMgr.notifyUpdateDeviceData(LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue(), environmentDetectionInfo);
        }
    }

    @Override
    public void notifyFullAdaptiveAncStatus(byte status, FullAdaptiveAncInfo fullAncInfo) {

    }

    @Override
    public void notifyFullAdaptiveAncReport(byte type, byte[] data) {

    }

    @Override
    public void notifyFullAdaptiveAncPerformanceData(AgentPartnerEnum partner, byte type, byte[] data) {

    }

    @Override
    public void notifyAdaptiveEqIndex(AgentPartnerEnum partner, byte index) {

    }

    @Override
    public void notifyAdaptiveEqStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqDetectionStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqDetectionRuntimeStatus(byte status, byte reason) {

    }

    @Override
    public void notifyAdaptiveEqSuspendUpdateStatus(byte status, byte remainingCount) {

    }

    @Override
    public void notifyAdaptiveEqOutOfEarDetectionStatus(AgentPartnerEnum agentPartnerEnum, byte adaptiveEqStatus) {

    }

    /**
     * get if ear canal compensation is complete and which filter index has been used in ear canal testing
     *
     * @param earcanalTestFinish earcanal test complete
     * @param filterIndex which filter index has been used in ear canal testing
     * @param filterIndexTestFrom which filter are we testing from
     */
    @Override
    public final void notifyEarCanalCompensationStatus(byte earcanalTestFinish, byte filterIndex, byte filterIndexTestFrom) {
        gLogger.d(TAG, "notifyEarCanalCompensationStatus");
        // For a read, the filters are mapped to UI values, and on/off is 1 only when the test
        // finished and the current filter stored by notifyAncStatus equals the compensation
        // filter. For example, current ANC2, compensation ANC2 and finished 1 give on.
        if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(earcanalTestFinish);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(filterIndexTestFrom));

            // FilterIndexUsed==FilterIndex, anc is on
            if (mEarCanalCompensationInfo.getFilter() == queryCustomFilter(filterIndex) && earcanalTestFinish == 1) {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                mEarCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            msg.setMsgContent(mEarCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (mLorvevelSDK.mRunningFlow != null &&
                mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            mEarCanalCompensationInfo.setEarCanalCompensationStatus(earcanalTestFinish);
            mEarCanalCompensationInfo.setEarCanalCompensationFilter(queryCustomFilter(filterIndex));
            mEarCanalCompensationInfo.setDefaultFilter(queryCustomFilter(filterIndexTestFrom));

            // For a set, asking for on before the test has finished fails with a message.
            // Otherwise the ANC filter is set to the compensation filter or to the filter the test
            // started from, and OnAncTurnOn answers.
            if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 &&
                    earcanalTestFinish != 1) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            } else {
                if (mEarCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    mLorvevelAncMgr.setAncFilter(filterIndex);
                } else {
                    mLorvevelAncMgr.setAncFilter(filterIndexTestFrom);
                }
            }
        }
    }

    @Override
    public void onAudioPathChanged(byte pathId) {

    }

    @Override
    public void notifyGetAntennaInfo(byte partnerId, AntennaInfo antennaInfo) {

    }

    @Override
    public void notifyLeAudioState(byte state) {

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte partnerId, FieldTrialRelatedNV fieldTrialRelatedNV) {

    }

    @Override
    public void notifyRhoDone(boolean status, int agentChannel) {

    }

    @Override
    public void notifySetAudioPath(byte pathId) {

    }

    @Override
    public void notifyWindDetectionStatus(byte status, byte enable) {

    }

    @Override
    public void playLeAudioBisSubGroup(int bisIndex, LorvevelDeviceListener listener) {

    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {

    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {

    }

    @Override
    public void notifyWindInfo(byte type, byte[] windDetectionInfo) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

    }
}
