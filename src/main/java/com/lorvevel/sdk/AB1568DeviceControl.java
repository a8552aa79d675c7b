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

/**
 * Per-device control for AB1568 devices. It listens to its own MMI, MMI1568 and ANC managers and
 * reports results to the SDK-wide listeners and to the listener of the flow that is running.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {
    protected String TAG = AB1568DeviceControl.class.getSimpleName();
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelLeAudioGroup mLeAudioGroup;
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


    /**
     * Volatile because they are written from manager callback threads and read from other threads.
     */
    volatile byte mAncIndex;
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

    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;
    volatile boolean mIsAgentRight = false;
    volatile boolean mIsPartnerExisting = false;
    volatile boolean mIsSetPartnerMultiAi = false;

    volatile int mSetAiIndex = 0;
    volatile int mGetAiIndex = 0;

    boolean mSidetoneIsOn = false;

    boolean mStopAncUserTriggerResult = false;

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    LorvevelDevice mLorvevelDevicePartner;
    AbstractHost mAbstractHost;
    LinkParam mLinkParam;
    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelAncMgr mLorvevelAncMgr;

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    /**
     * The connector must already hold a device, since the device and its target address are read
     * at once and the host is looked up by that address.
     */
    public AB1568DeviceControl(LorvevelSDK mLorvevelSDK, LorvevelConnector mLorvevelConnector) {
        mSdkAncSettings = new LorvevelAncSettings();
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        this.mLorvevelSDK = mLorvevelSDK;
        this.mLorvevelConnector = mLorvevelConnector;
        this.mLorvevelDevice= mLorvevelConnector.getDevice();
        this.mTargetAddr =  mLorvevelDevice.getTargetAddr();
        this.mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // Partner device shares the agent's preferred protocol
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(this.mLorvevelDevice.getPreferredProtocol());

        // BLE and LE Audio both go over GATT, and the related device MAC is attached to the link.
        // Every other protocol falls back to SPP.
        if(this.mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || this.mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA){
            this.mLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            ((GattLinkParam) mLinkParam).setRelatedAddress(this.mLorvevelDevice.getRelatedDeviceMAC());
        }else{
            this.mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        // All three managers share one host and one link param, so they talk over the same link.
        // Each registers this object under TAG and stops its queue when a command fails.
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
     * Only the message IDs listed below are pushed to the global listener, marked as push. Any
     * other ID is dropped without a callback.
     */
    protected final void updateGlobalResult(LorvevelStatusCode resultCode, LorvevelBaseMsg result){
        gLogger.d(TAG, "function = updateGlobalResult" );
        boolean onChange = false;
        switch (result.getMsgID()){
            case TWS_STATUS:
                onChange = true;
                // TWS_STATUS content must be a Boolean, or the cast throws. The value is mirrored
                // into the SDK so other code can see whether the partner exists.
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
            case LEAUDIO_BIS_TERMINATED:
            case LEAUDIO_SET_BROADCAST_CODE:
            case ENVIRONMENT_DETECTION_STATUS:
            case WIND_DETECTION_STATUS:
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                onChange = true;
                break;
        }
        if(onChange == true){
            gLogger.d(TAG, "result = " + new Gson().toJson(result));
            result.setPush(true);
            onGlobalChanged(resultCode, result);
            return;
        }
    }
    /**
     * Callbacks run on a new thread so the manager thread that delivered the result is never
     * blocked by listener code. Exceptions thrown by listeners are logged and swallowed.
     */
    protected final void doCallbackByThread(FlowObj resultFlowObj, LorvevelStatusCode code, LorvevelBaseMsg message){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flows not listed here get no callback at all.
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
                            // The global listener is told before the flow's own listener. The
                            // flow's own listener is optional.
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
                            // Set-type flows report through onChanged rather than onRead, again
                            // with the global listener first.
                            onGlobalChanged(code, message);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if (resultFlowObj.getListener() != null) {
                                resultFlowObj.getListener().onChanged(code, message);
                                // Behaves the same as the break below. The thread ends either way.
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
     * Delivers the running flow's result and then always advances the flow queue, even when no
     * flow was running or the lock could not be taken.
     */
    protected final void updateResult(LorvevelStatusCode resultCode, LorvevelBaseMsg result){
        gLogger.d(TAG, "function = updateResult" );
        gLogger.d(TAG, "result = " + new Gson().toJson(result));
        try {
            // An immediate tryLock is tried first. If it fails, the call waits up to 3000 ms, so a
            // stuck holder delays the result by at most 3 s before the callback is skipped.
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // With no running flow, the result is only logged.
                if (mLorvevelSDK.mRunningFlow != null) {
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, resultCode, result);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }finally {
            mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }
    /**
     * The message ID is copied from the flow so listeners can match the result to their request.
     * The content becomes "CANCEL: " plus the given text.
     */
    final void updateCancelResult(FlowObj resultFlowObj, String cancelString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(resultFlowObj.getMsgID());
        result.setMsgContent("CANCEL: "+ cancelString);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, result);
    }
    /**
     * Same as a cancel but with STATUS_FAIL. For example, failString "timeout" gives the content
     * "FAIL: timeout". Because this goes through updateResult, the next flow still runs.
     */
    final void updateFailResult(FlowObj resultFlowObj, String failString) {
        LorvevelBaseMsg result = new LorvevelBaseMsg();
        result.setMessageId(resultFlowObj.getMsgID());
        result.setMsgContent("FAIL: " + failString);
        updateResult(LorvevelStatusCode.STATUS_FAIL, result);
    }

    LorvevelAncSettings mSdkAncSettings;


}
