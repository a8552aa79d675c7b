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

/**
 * Control for one connected device. It registers itself as listener on the three MMI managers and
 * the ANC manager, so their callbacks all arrive on this instance.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl,
    LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {

    /**
     * Used as the listener key on every manager in the constructor and as the log tag. It is read
     * there, so a subclass cannot change that key by reassigning it later.
     */
    protected String TAG = AB158xDeviceControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    MediaPlayer mPlayer = null;

    // --- KEY of device control info ----------------------------------------------------------- /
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
    private final String KEY_WIND_DETECTION_STATUS = "KEY_WIND_DETECTION_STATUS";
    private final String ANC_USER_TRIGGER_INPUT_PATH = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ANC_USER_TRIGGER_OUTPUT_PATH = "ANC_USER_TRIGGER_OUTPUT_PATH";
    private final String LEFT_USER_UNAWARE_THRESHOLD = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String RIGHT_USER_UNAWARE_THRESHOLD = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String LEFT_USER_TRIGGER_COEF = "LEFT_USER_TRIGGER_COEF";
    private final String RIGHT_USER_TRIGGER_COEF = "RIGHT_USER_TRIGGER_COEF";
    private final String EAR_CANAL_COMPENSATION_STATUS = "EAR_CANAL_COMPENSATION_STATUS";
    private final String KEY_ANC_STREAM_STATUS = "KEY_ANC_STREAM_STATUS";
    private final String KEY_SEALING_MUSIC_PATH = "SEALING_MUSIC_PATH";
    private final String ADAPTIVE_EQ_DETECTION_STATUS = "ADAPTIVE_EQ_DETECTION_STATUS";
    private final String ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS = "ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS";
    private final String ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS = "ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS";
    private final String PARTNER_EXIST = "PARTNER_EXIST";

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

    private final String KEY_BIS_SCAN_MODE = "KEY_BIS_SCAN_MODE";
    private final String KEY_BIS_BROADCAST_SOURCE = "KEY_BIS_BROADCAST_SOURCE";
    private final String KEY_BIS_PLAY_SBUGROUP = "KEY_BIS_PLAY_SBUGROUP";
    private final String KEY_BIS_PLAY_INDEX = "KEY_BIS_PLAY_INDEX";
    private final String KEY_BROADCAST_CODE = "KEY_BROADCAST_CODE";
    private final String KEY_NVKEY_RESP_NVID_INFO = "KEY_NVKEY_RESP_NVID_INFO";
    private final String KEY_NVKEY_RESP_NVID_LEFT_ROLE = "KEY_NVKEY_RESP_NVID_LEFT_ROLE";
    private final String KEY_NVKEY_RESP_NVID_ID = "KEY_NVKEY_RESP_NVID_ID";
    private final String KEY_DSP_SUSPEND_LEFT_ROLE = "KEY_DSP_SUSPEND_LEFT_ROLE";
    private final String KEY_DSP_RESUME_LEFT_ROLE = "KEY_DSP_RESUME_LEFT_ROLE";

    private final String KEY_DYNAMIC_LR_STATUS = "KEY_DYNAMIC_LR_STATUS";
    private final String KEY_DYNAMIC_LR_GESTURE = "KEY_DYNAMIC_LR_GESTURE";
    private final String KEY_DYNAMIC_LR_GESTURE_LIST = "KEY_DYNAMIC_LR_GESTURE_LIST";


    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    LorvevelDevice mLorvevelDevicePartner;
    LinkParam mLinkParam;

    /**
     * The volatile fields below may be written by one thread and read by another; volatile makes
     * each write visible to other threads without a lock.
     */
    volatile int mFindMeChannel = 0;
    volatile int mFindMeState = 0;

    volatile boolean mIsAgentRight = false;
    volatile boolean mIsPartnerExisting = false;

    // for multi-connection (false=default)
    volatile boolean mIsSetPartnerMultiAi = false;
    volatile int mSetAiIndex = 0;
    volatile int mGetAiIndex = 0;

    // for set get
    volatile byte mAncIndex;
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;

    LorvevelMmiMgr mLorvevelMmiMgr;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelAncMgr mLorvevelAncMgr;
    private Timer mTimerForLeAudioGroup;
    private TimerTask mTimerTaskForLeAudioGroup;
    LorvevelLeAudioGroup mLeAudioGroup;

    // for saving sidetone action state
    boolean mSidetoneIsOn = false;

    // flag for stop anc user trigger
    boolean mStopAncUserTriggerResult = false;

    // agent partner left/right iir ui and fir coefficients
    byte[] _agent_iir_ui_data = new byte[100];
    /**
     * FIR buffers are 1200 bytes and IIR buffers 100 bytes, the same for agent and partner. Code
     * that copies between an agent and a partner buffer relies on the sizes matching.
     */
    byte[] _agent_fir_coef_data = new byte[1200];
    byte[] _partner_iir_ui_data = new byte[100];
    byte[] _partner_fir_coef_data = new byte[1200];

    // save adaptive eq status
    byte _adaptive_eq_status = 0x00;

    // save current of adaptive eq index
    int mAgentAdaptiveEqIndex = -1;

    /**
     * Created here so readers never see null before the first ANC response.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();
    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();

    /**
     * Raw ArrayList kept as declared. The first list holds the settings read from the device, the
     * second the ones queued to be written.
     */
    List<LorvevelGestureInfo> mGotDynamicLRGestureSetting = new ArrayList();
    List<LorvevelGestureInfo> mToSetDynamicLRGestureSetting = new ArrayList();

    /**
     * Order matters: the device comes from the connector, its target address from the device, and
     * the host is looked up by that address. Every manager below is bound to that host and
     * address.
     */
    public AB158xDeviceControl(LorvevelSDK lorvevelSDK, LorvevelConnector con) {
        super();
        mLorvevelSDK = lorvevelSDK;
        mLorvevelConnector = con;
        mLorvevelDevice = mLorvevelConnector.getDevice();
        mTargetAddr = mLorvevelDevice.getTargetAddr();
        mAbstractHost = mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);

        // The partner starts as an empty device that only shares the agent's preferred protocol.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());

        // BLE and LE Audio both use a GATT link, which also carries the related device address.
        // Any other protocol, including an unset one, falls through to SPP.
        if (mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ||
            mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA) {
            GattLinkParam glp = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            glp.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            mLinkParam = glp;
        } else { // spp
            SppLinkParam slp = new SppLinkParam(mLorvevelDevice.getTargetAddr());
            mLinkParam = slp;
        }

        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        // All four managers register under the same TAG key, each in its own listener list.
        mLorvevelMmiMgr.addListener(TAG, this);
        // With this set, a manager stops its queued work after a failed step rather than running
        // the remaining steps.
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
     * Routes a device result. TWS_STATUS only updates local and SDK-wide state. The listed
     * notification types are forwarded as pushes. Every other ID is dropped. msgContent must not
     * be null.
     */
    protected final void updateGlobalResult(LorvevelStatusCode status, LorvevelBaseMsg msgContent) {
        gLogger.d(TAG,"function = updateGlobalResult");
        switch (msgContent.getMsgID()) {
            case TWS_STATUS:
                // Precondition: for TWS_STATUS the content must be a Boolean, or the cast throws.
                // The SDK-wide flag is updated in the same step so both copies hold the same
                // value.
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
                // A new Gson is created for every forwarded message just to build this log line.
                gLogger.d(TAG,"result = " + new Gson().toJson(msgContent));
                // Marked as a push before forwarding, so listeners can tell it apart from a reply
                // to a request.
                msgContent.setPush(true);
                onGlobalChanged(status, msgContent);
                break;
            // Any other message ID, including TWS_STATUS handled above, is not passed to
            // onGlobalChanged.
            default:
                break;
        }
    }

}
