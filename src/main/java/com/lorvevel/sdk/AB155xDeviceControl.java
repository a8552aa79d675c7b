/*
 * Drives one connected earbud or headset of the AB155x family through a queued request model. Each
 * public API call packs its arguments into a FlowObj parameter map and queues it with
 * mLorvevelSDK.addFlow. When the SDK runs the flow, execFlow hands it to a do* method, which only
 * sends commands through LorvevelMmiMgr. The flow finishes later, when a LorvevelMmiListener
 * callback on this object builds a result message and calls updateResult; that method hands the
 * result to the listeners on a new thread and then starts the next queued flow. Callbacks read the
 * current request from mLorvevelSDK.mRunningFlow and share cached state with the do* methods:
 * partner presence, the agent's side, the ANC settings and the gesture lists in KeyActionInfo.
 * Unsolicited device notifications take a separate path through updateGlobalResult, which pushes
 * them to listeners without touching the queue.
 */
package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.A2dpInfo;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays two roles on one object. As LorvevelDeviceControl it accepts requests from the app, and as
 * LorvevelMmiListener, registered in the constructor, it receives the replies those requests
 * trigger. Request methods and reply callbacks meet only through mRunningFlow and the fields
 * below, so a reply is interpreted against whichever flow is running when it arrives.
 */
public class AB155xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener {

    /**
     * Used both as the log tag and as the first argument of addListener in the constructor, so
     * changing it also changes the name this object is registered under.
     */
    protected String TAG = "AB155xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Keys into the FlowObj parameter map. Each public setter stores a value under one of these
     * keys, and the matching do* method, or a reply callback reading mRunningFlow, casts it back.
     * The key and the type stored must therefore match the cast on the reading side.
     */
    private final String KEY_DEVICE_NAME = "DEVICE_NAME";
    private final String KEY_DEVICE_CHANNEL = "DEVICE_CHANNEL";
    private final String KEY_BEHAVIOR = "BEHAVIOR";
    private final String KEY_MULTI_AI = "MULTIAI";
    private final String KEY_GESTURE = "GESTURE";
    private final String KEY_GESTURE_LIST = "GESTURELIST";
    private final String KEY_RESET_GESTURE = "RESET_GESTURE";

    /**
     * ANC request keys. ANC_PASSTHRU_FILTER holds the UI filter index chosen by the caller, not
     * the device filter number, and OnAncTurnOff reads it back from the running flow to decide
     * whether a turn-off has finished the request.
     */
    private final String ANC_PASSTHRU_FILTER = "ANC_PASSTHRU_FILTER";
    private final String ANC_PASSTHRU_GAIN = "ANC_PASSTHRU_GAIN";
    private final String ANC_SAVE_OR_NOT = "ANC_SAVE_OR_NOT";
    private final String ANC_FILTER_MODE = "ANC_FILTER_MODE";
    private final String ANC_SYNC_MODE = "ANC_SYNC_MODE";
    /**
     * Holds the single boolean of an auto play/pause request; doSetAutoPlayPauseStatus unboxes it,
     * so only a Boolean may be stored under this key.
     */
    private final String KEY_AUTO_PAUSE_ONOFF = "AUTO_PAUSE_ONOFF";
    private final String KEY_AUTO_POWER_OFF_INTERVAL = "AUTO_POWER_OFF_INTERVAL";

    /**
     * Here SEND_CUSTOM_CMD is a map key holding the raw command bytes, separate from the FLOW_ENUM
     * and message ID constants of the same name. RESP_CUSTOM_TYPE holds the response type, which
     * must be a Byte because doSendCustomCommand casts it with (byte).
     */
    private final String SMART_SWITCH_STATUS = "SMART_SWITCH_STATUS";
    private final String SEND_CUSTOM_CMD = "SEND_CUSTOM_CMD";
    private final String RESP_CUSTOM_TYPE = "RESP_CUSTOM_TYPE";

    private final String SHARE_MODE_ONOFF = "SHARE_MODE_ONOFF";

    /**
     * Cached ANC state shared by the set path and the reply callbacks.
     * queryLorvevelFilterAndSetSetting, notifyAncStatus and notifyUpdateDeviceStatus write the
     * device filter and gains, and notifyReadAncNv stores the NV bytes. This same instance is what
     * the ANC set and get flows add to their result lists.
     */
    LorvevelAncSettings mSdkAncSettings = new LorvevelAncSettings();
    /**
     * Last status byte from OnAncTurnOn or OnPassThrough. Both replies write it, and neither
     * completes a flow.
     */
    volatile byte mAncOnOffStatus;
    volatile short mAncPassThruGain;
    volatile byte mAncIndex;
    /**
     * API channel and behavior of the last find-me request the device acknowledged, written in
     * OnRespSuccess. doGetFindMyBuds answers from these without asking the device, so before any
     * successful set it reports 0 and 0.
     */
    volatile int mFindMeChannel = 0, mFindMeState = 0;
    /**
     * mIsAgentRight decides which gesture IDs belong to the connected earbud (even IDs for a right
     * agent, odd for a left one) and the byte order of sealing results. mIsPartnerExisting starts
     * false, is updated by notifyPartnerIsExisting and by TWS_STATUS pushes, and is copied into
     * each FlowObj in execFlow. mIsSetPartnerMultiAi records that the partner confirmed a multi-AI
     * write, so the agent's confirmation can then complete the flow.
     */
    volatile boolean mIsAgentRight = false, mIsPartnerExisting = false, mIsSetPartnerMultiAi = false;
    /**
     * mSetAiIndex is the requested voice assistant index, reported back on success. mGetAiIndex
     * holds the agent's reported index so that the partner's reply can be compared with it.
     */
    volatile int mSetAiIndex = 0, mGetAiIndex = 0;

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    /**
     * The agent's device record, taken from the connector. Name, firmware, VID/PID, battery and
     * channel replies are written into it.
     */
    LorvevelDevice mLorvevelDevice;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * Partner record built here rather than taken from the connector. It is filled only by replies
     * tagged with a non-agent role and by doGetDeviceInfo.
     */
    LorvevelDevice mLorvevelDevicePartner;
    /**
     * GattLinkParam for BLE and LE Audio devices, SppLinkParam otherwise. It is chosen once in the
     * constructor and handed to the MMI manager.
     */
    LinkParam mLinkParam;
    LorvevelMmiMgr mLorvevelMmiMgr;

    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    @Override
    public final LorvevelMmiMgr getLorvevelMmiMgr() {
        return mLorvevelMmiMgr;
    }

    /**
     * Device-side filter numbers: 0 is off, 1 to 4 are ANC filters and 5 to 7 are pass-through
     * filters. These are the values the MMI layer sends and reports, and the values
     * mSdkAncSettings keeps as its pass-through filter. queryCustomFilter maps them to
     * UI_ANC_FILTER ordinals, and queryLorvevelFilterAndSetSetting maps ordinals back to them.
     */
    private class AB155x_ANC_INDEX {
        public static final int ANC_OFF = 0;
        public static final int ANC_FILTER_1 = 1;
        public static final int ANC_FILTER_2 = 2;
        public static final int ANC_FILTER_3 = 3;
        public static final int ANC_FILTER_4 = 4;
        public static final int PASSTHRU_FILTER_1 = 5;
        public static final int PASSTHRU_FILTER_2 = 6;
        public static final int PASSTHRU_FILTER_3 = 7;
    }

    /**
     * Order matters here. The device must be read from the connector first, because its target
     * address selects the host and builds the link parameter. The MMI manager is created last,
     * since it needs both. Registering this object as its listener is what routes every reply
     * callback below back to this instance.
     */
    public AB155xDeviceControl(LorvevelSDK lorvevelSdk, LorvevelConnector connector) {
        this.mLorvevelSDK = lorvevelSdk;
        this.mLorvevelConnector = connector;

        /**
         * Device Info
         * */
        this.mLorvevelDevice = connector.getDevice();
        this.mTargetAddr = mLorvevelDevice.getTargetAddr();

        /**
         * Lorvevel Connector (LorvevelLinker and link param)
         * */
        this.mAbstractHost = this.mLorvevelConnector.getLorvevelLinker().getHost(mTargetAddr);
        // The partner inherits the agent's preferred protocol, so both records describe the same
        // link type.
        mLorvevelDevicePartner = new LorvevelDevice();
        mLorvevelDevicePartner.setPreferredProtocol(mLorvevelDevice.getPreferredProtocol());

        // BLE and LE Audio share the GATT path and carry the related device MAC. Any other
        // protocol value falls through to SPP.
        if(mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                || mLorvevelDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA)
        {
            GattLinkParam gattLinkParam = new GattLinkParam(mLorvevelDevice.getTargetAddr());
            gattLinkParam.setRelatedAddress(mLorvevelDevice.getRelatedDeviceMAC());
            mLinkParam = gattLinkParam;

        }else{//for SPP
            mLinkParam = new SppLinkParam(mLorvevelDevice.getTargetAddr());
        }

        /**
         * MMI
         * */
        mLorvevelMmiMgr = new LorvevelMmiMgr(mTargetAddr, mAbstractHost, mLinkParam);
        mLorvevelMmiMgr.addListener(TAG,this);
        mLorvevelMmiMgr.setMgrStopWhenFail(true);
    }

    /**
     * Handles unsolicited device notifications, not flow replies. It never reads mRunningFlow,
     * never advances the queue and runs on the caller's thread. Only the message IDs listed below
     * are marked as push and passed to onGlobalChanged; any other ID is dropped without a
     * callback.
     */
    protected final void updateGlobalResult(LorvevelStatusCode statusCode, LorvevelBaseMsg resultObj){
        gLogger.d(TAG, "function = updateGlobalResult");

        boolean needTrigger = false;
        //Check any parameters has been changed
        switch (resultObj.getMsgID()){
            case BATTERY_STATUS:
                needTrigger = true;
                break;
            case TWS_STATUS:
                // For TWS_STATUS the content must be a Boolean. The partner flag is updated here
                // and in the SDK before listeners see the push, so any flow that runs after it is
                // stamped with the new value in execFlow.
                mIsPartnerExisting = ((Boolean) resultObj.getMsgContent());
                mLorvevelSDK.gIsPartnerExisting=mIsPartnerExisting;
                gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
                needTrigger = true;
                break;
            case ANC_STATUS:
                needTrigger = true;
                break;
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
            case UNKNOWN_NOTIFY_FROM_DEVICE:
                needTrigger = true;
                break;
            default:
                break;
        }

        //Check global change
        if(needTrigger){
            gLogger.d(TAG, "result = " + new Gson().toJson(resultObj));
            resultObj.setPush(true);
            onGlobalChanged(statusCode, resultObj);
        }
    }

    /**
     * Runs the listener callbacks on a fresh thread for each result, so the caller returns at once
     * and updateResult can go on to the next flow. The FlowObj is captured here, so the callback
     * reaches that flow's listener even after mRunningFlow has moved on. Callbacks of successive
     * flows run on separate threads, so their relative order is not fixed.
     */
    protected final void doCallbackByThread(FlowObj resultFlowObj, LorvevelStatusCode statusCode, LorvevelBaseMsg resultObj){
        //Update by other thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // GET-style flows go to onRead and SET-style flows go to onChanged. A flow
                    // enum in neither list gets no callback at all. A null listener is allowed, as
                    // with the internal getTwsConnectStatus(null) call; in that case only the
                    // global callback fires.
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
                            onGlobalRead(statusCode, resultObj);
                            gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                            if(resultFlowObj.getListener()!=null) resultFlowObj.getListener().onRead(statusCode, resultObj);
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
                            onGlobalChanged(statusCode, resultObj);
                            gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                            if(resultFlowObj.getListener()!=null) resultFlowObj.getListener().onChanged(statusCode, resultObj);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // An exception thrown by a listener is logged and ends only this callback
                    // thread; the flow queue is not affected.
                    gLogger.e(e);
                }
            }
        });
        t.start();
    }

    /**
     * Common completion point for every flow. It dispatches the result for the running flow and
     * then calls runNextFlow on every path, including when no flow is running or the lock could
     * not be taken. Because each call ends with runNextFlow, calling it twice for one flow asks
     * for the next flow twice.
     */
    protected final void updateResult(LorvevelStatusCode statusCode, LorvevelBaseMsg resultObj){
        gLogger.d(TAG, "function = updateResult");

        gLogger.d(TAG, "result = " + new Gson().toJson(resultObj));
        try {
            // The first tryLock takes the lock at once if it is free. Otherwise the call waits up
            // to 3000 ms. If neither attempt succeeds, no callback is dispatched and the finally
            // block does not call unlock.
            if ( (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000,TimeUnit.MILLISECONDS) ) ) {
                // With no running flow the result is dropped, yet runNextFlow below still runs.
                if(mLorvevelSDK.mRunningFlow != null) {
                    // Update and trigger callback (on read or on changed)
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, statusCode, resultObj);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        }finally {
            if (mLorvevelSDK.gFairLocker.isHeldByCurrentThread()) {
                mLorvevelSDK.gFairLocker.unlock();
            }
        }
        // Runs after the finally block has released the lock, so the next flow starts without
        // gFairLocker held by this thread.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Ends the given flow with STATUS_CANCEL. The content is the text prefixed with "CANCEL: " and
     * the message ID is the flow's own, so listeners see which request was refused. It goes
     * through updateResult, so the queue advances just as it does after a success.
     */
    final void updateCancelResult(FlowObj resultFlowObj, String msg) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(resultFlowObj.getMsgID());
        resultObj.setMsgContent("CANCEL: "+msg);

        updateResult(LorvevelStatusCode.STATUS_CANCEL, resultObj);
    }

    /**
     * Same as the cancel path, but with STATUS_FAIL and a "FAIL: " prefix. Reply callbacks use it
     * when the device answers with an error status or with inconsistent data.
     */
    final void updateFailResult(FlowObj resultFlowObj, String msg) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(resultFlowObj.getMsgID());
        resultObj.setMsgContent("FAIL: "+msg);

        updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
    }

    /** ****************************************************************
     *
     * Common API
     *
     * ***************************************************************** */
    @Override
    protected final boolean execFlow(FlowObj resultFlowObj) {
        // Called by the SDK to run a queued flow. It first stamps the current partner flag onto
        // the flow, so later replies such as OnBattery use the value seen when the request
        // started, and then hands the flow to its do* method. A return of true only means the flow
        // was dispatched; the result arrives later through a listener callback. Any flow enum not
        // listed returns false and is not run here.
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + resultFlowObj.getFlowEnum());

        resultFlowObj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG, "variable = " + new Gson().toJson(resultFlowObj));

        switch (resultFlowObj.getFlowEnum()) {
            case SET_DEVICE_NAME:
                doSetDeviceName(resultFlowObj);
                return true;
            case GET_DEVICE_INFO:
                doGetDeviceInfo(resultFlowObj);
                return true;
            case SET_ANC_SETTINGS:
                doSetAncSettings(resultFlowObj);
                return true;
            case GET_ANC_SETTINGS:
                doGetAncSettings(resultFlowObj);
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(resultFlowObj);
                return true;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(resultFlowObj);
                return true;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(resultFlowObj);
                return true;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(resultFlowObj);
                return true;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(resultFlowObj);
                return true;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(resultFlowObj);
                return true;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(resultFlowObj);
                return true;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(resultFlowObj);
                return true;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(resultFlowObj);
                return true;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(resultFlowObj);
                return true;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(resultFlowObj);
                return true;
            case GET_SEALING_STATUS:
                doGetSealingStatus(resultFlowObj);
                return true;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(resultFlowObj);
                return true;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(resultFlowObj);
                return true;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(resultFlowObj);
                return true;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(resultFlowObj);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // Every public request follows this shape: build a FlowObj with the flow enum, the message
        // ID used in results and the listener, then queue it. Nothing is sent to the device until
        // the SDK runs the flow through execFlow.
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Queries the agent's side and then partner presence. The flow finishes in
     * notifyPartnerIsExisting, which reports TWS_STATUS only while this flow is the running one.
     */
    public final void doGetTwsConnectStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");

        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();

        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Requests name, firmware version and firmware info from the agent and, when a partner is
     * known, from the partner too. notifyFwInfo completes the flow: on the agent's reply when
     * there is no partner, on the partner's reply otherwise. Firmware info is therefore requested
     * last on each side, after the name and version requests, whose replies only fill the records.
     * Roles and connectability are set locally without waiting for any reply.
     */
    public final void doGetDeviceInfo(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");

        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);

        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);
        mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.AGENT);

        // Read at execution time. If no TWS status has arrived yet the flag is still false, and
        // the agent is treated as a single MASTER device.
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);

            // The partner record reuses the agent's target address as its MAC and is marked not
            // connectable; every partner request in this class goes through the agent's link.
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }

        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

    @Override
    public final void setDeviceName(String deviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_DEVICE_NAME, deviceName);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * For earbuds the rename is refused while no partner is known; a headset proceeds alone. The
     * flow finishes in OnRespSuccess, on stage MmiStageSetClassicDeviceName when there is no
     * partner or MmiStageSetClassicDeviceNameRelay when there is one, matching the partner flag
     * passed here.
     */
    public final void doSetDeviceName(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = setDeviceName-begin");

        if((mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) && !mIsPartnerExisting) {
            String msg = "Partner is not found.";
            updateCancelResult(resultFlowObj, msg);
            gLogger.d(TAG, "error = setDeviceName: "+msg);
        } else {
            String deviceName = (String) resultFlowObj.getParameter().get(KEY_DEVICE_NAME);

            mLorvevelMmiMgr.setClassicDeviceName(deviceName, mIsPartnerExisting);
        }

        gLogger.d(TAG, "function = setDeviceName-end");
    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Answers from the cached find-me values without sending any device command, and completes the
     * flow immediately with STATUS_SUCCESS.
     */
    public final void doGetFindMyBuds(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetFindMyBuds-begin");

        LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
        info.setTargetDeviceChannel(mFindMeChannel);
        info.setBehavior(mFindMeState);

        LorvevelMyBudsMsg resultObj = new LorvevelMyBudsMsg(info);
        resultObj.setMsgContent(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        gLogger.d(TAG, "function = doGetFindMyBuds-end");
    }

    @Override
    public final void setFindMyBuds(int channel, int behavior, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_DEVICE_CHANNEL, channel);
        data.put(KEY_BEHAVIOR, behavior);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Translates API values into the MMI find-me arguments. Channels 0 and 3 map to 2, channel 1
     * maps to 1, and any other channel, including 2, maps to 0. Behavior 1 sets only the second
     * flag, 2 only the first, 3 both, and anything else neither. For example, channel 1 with
     * behavior 3 sends findMe(1, 1, 1). The flow completes in OnRespSuccess on stage
     * MmiStageFindMe, which caches the API values, not these mapped ones.
     */
    public final void doSetFindMyBuds(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        // Both values are unboxed from Integer. setFindMyBuds always stores both keys, so they are
        // present for this flow.
        int channel = (int) resultFlowObj.getParameter().get(KEY_DEVICE_CHANNEL);
        int behavior = (int) resultFlowObj.getParameter().get(KEY_BEHAVIOR);

        // Map the API channel to the MMI channel value
        int mmi_channel;
        switch (channel) {
            case 0:
                mmi_channel = 2;
                break;
            case 1:
                mmi_channel = 1;
                break;
            case 3:
                mmi_channel = 2;
                break;
            default:
                mmi_channel = 0;
                break;
        }

        // Map the API behavior to the two MMI find-me flags
        int mmi_firstFlag = 0;
        int mmi_secondFlag = 0;
        switch (behavior) {
            case 1:
                mmi_secondFlag = 1;
                break;
            case 2:
                mmi_firstFlag = 1;
                break;
            case 3:
                mmi_firstFlag = 1;
                mmi_secondFlag = 1;
                break;
            default:
                break;
        }

        // Argument order is first flag, second flag, channel.
        mLorvevelMmiMgr.findMe((byte) mmi_firstFlag, (byte) mmi_secondFlag, (byte) mmi_channel);

        gLogger.d(TAG, "function = doSetFindMyBuds-end");
    }

    @Override
    public final void getRunningOTAInfo(LorvevelDeviceListener listener) {
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Only logs: no FlowObj is queued, the listener is never called and the flow queue is
     * untouched. The other methods in this class that log "Not Support" behave the same way.
     */
    @Override
    public final void setPureAncGain(double gain, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    /**
     * Reports the SDK's cached gFotaStatus without contacting the device. Earbuds without a known
     * partner get a cancel instead.
     */
    public final void doGetRunningOTAInfo(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        if((mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) && !mIsPartnerExisting) {
            String msg = "Partner is not found.";
            updateCancelResult(resultFlowObj, msg);
            gLogger.d(TAG, "error = doGetRunningOTAInfo: "+msg);
            gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
            return;
        }

        LorvevelOTAInfo info = new LorvevelOTAInfo();
        info.setFotaStatus(mLorvevelSDK.gFotaStatus);

        LorvevelOTAInfoMsg resultObj = new LorvevelOTAInfoMsg(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    @Override
    public final void getAncSetting(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAncSetting-begin");
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
        gLogger.d(TAG, "function = getAncSetting-end");
    }

    /**
     * The status query is sent first. notifyAncStatus stores the device filter and ANC gain, and
     * notifyGetPassThruGain then stores the pass-through gain, maps the stored filter to a UI
     * index and completes the flow.
     */
    public final void doGetAncSettings(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetAncSettings-begin");

        mLorvevelMmiMgr.getAncStatus();
        mLorvevelMmiMgr.getPassThruGain();

        gLogger.d(TAG, "function = doGetAncSettings-end");
    }

    @Override
    public final void setAncSetting(LorvevelAncSettings info, boolean isSaveToNv, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAncSetting-begin");
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put(ANC_PASSTHRU_FILTER, info.getFilter());
        data.put(ANC_PASSTHRU_GAIN, info.getGain());
        data.put(ANC_SAVE_OR_NOT, isSaveToNv);

        data.put(ANC_FILTER_MODE, info.getAncMode());
        data.put(ANC_SYNC_MODE, info.getSyncMode());

        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);

        gLogger.d(TAG, "function = setAncSetting-end");
    }

    /**
     * Applies an ANC request in one of two ways. If the UI index maps to device filter 0, it sends
     * turnAncOff and OnAncTurnOff completes the flow. Otherwise it sends turnAncOn followed by the
     * gain. Without saving, notifySetAncPassThruGain completes the flow. With saving, an NV read
     * is sent first, the six-byte block is written after the gain, and OnRespSuccess on
     * MmiStage_WriteNV completes the flow.
     */
    public final void doSetAncSettings(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetAncSettings-begin");

        int index = (int) resultFlowObj.getParameter().get(ANC_PASSTHRU_FILTER);
        boolean doSave = (boolean) resultFlowObj.getParameter().get(ANC_SAVE_OR_NOT);
        double ancGain =  (double) resultFlowObj.getParameter().get(ANC_PASSTHRU_GAIN);
        int modeIndex = (int) resultFlowObj.getParameter().get(ANC_FILTER_MODE);

        // Kept on mSdkAncSettings, not only in the flow map, because notifySetAncPassThruGain
        // reads it there to decide whether it should finish the flow or leave that to the NV
        // write.
        mSdkAncSettings.setSaveOrNot(doSave);
        mSdkAncSettings.setAncMode(modeIndex);

        //Lorvevel define value
        int filterToGaia = queryLorvevelFilterAndSetSetting(index, ancGain);
        int syncOption = (int)resultFlowObj.getParameter().get(ANC_SYNC_MODE);
        // A value of -1 from the caller becomes 0xFF. Any other value is truncated to its low
        // byte, so 1 becomes 0x01 and so does 257.
        byte option = syncOption == -1 ? (byte)0xFF : (byte)syncOption;
        byte mode = (byte) modeIndex;

        // filterToGaia is 0 only when the UI index maps to OFF. Returning here leaves the turn-off
        // reply to finish the flow.
        if (filterToGaia == 0) {//Turn OFF
            mLorvevelMmiMgr.turnAncOff(option);
            return;
        } else {
            if(doSave){
                // Requests the NV block. notifyReadAncNv stores the reply as the ANC data from
                // which generateWriteBackAncData takes its first byte.
                readAncNV();
            }

            //filter, mode, sync option;
            mLorvevelMmiMgr.turnAncOn((byte) filterToGaia, mode, option);

            // The gain is sent in hundredths, truncated to a short: 1.5 becomes 150 and 1.234
            // becomes 123.
            mLorvevelMmiMgr.setAncPassThruGain((short) (ancGain * 100), option, false);

            // The NV save is queued after the gain call. It relies on mSdkAncSettings already
            // holding the new filter and gains from queryLorvevelFilterAndSetSetting.
            if (doSave) {
                saveAncSettingToNv();
            }
        }
        gLogger.d(TAG, "function = doSetAncSettings-end");
    }

    protected final void readAncNV(){
        gLogger.d(TAG, "function = readAncNV");
        mLorvevelMmiMgr.getAncData();
    }

    /**
     * Builds the write-back block from mSdkAncSettings and passes it to the MMI manager together
     * with the partner flag. The reply arrives as OnRespSuccess on MmiStage_WriteNV, which
     * completes SET_ANC_SETTINGS.
     */
    protected final void saveAncSettingToNv(){
        gLogger.d(TAG, "function = saveAncSettingToNv");
        byte[] cmd = generateWriteBackAncData();

        mLorvevelMmiMgr.saveAncData(cmd, mIsPartnerExisting, 0xE18C);

        //Flow would be continued by calling back
    }

    /**
     * Builds the six bytes written back to NV. Byte 0 is the first NV byte with bit 0 cleared when
     * the filter is off and set otherwise; its other bits are kept. Byte 1 is the device filter
     * number. Bytes 2-3 hold the ANC gain and bytes 4-5 the pass-through gain, each multiplied by
     * 100 and stored as a short in Converter.shortToBytes order. For example, filter 5, ANC gain
     * 0.5 and pass-through gain 1.5 give byte 1 = 5 and the shorts 50 and 150. getAncData must
     * hold at least one byte, or this method throws.
     */
    protected final byte[] generateWriteBackAncData(){
        int filterFromSdk = mSdkAncSettings.getAncPassthruFilter();
        double gain = mSdkAncSettings.getAncGain();
        double passThroughGain = mSdkAncSettings.getPassthruGain();
        byte[] data = mSdkAncSettings.getAncData();

        byte[] cmd = new byte[6];
        if(filterFromSdk == 0)//OFF
            cmd[0] = (byte) (data[0] & 0xFE);
        else
            cmd[0] = (byte) (data[0] | 1);

        cmd[1] = (byte) (filterFromSdk);
        byte[] gainByte = Converter.shortToBytes((short) (gain * 100));
        cmd[2] = gainByte[0];
        cmd[3] = gainByte[1];

        byte[] passThroughGainByte = Converter.shortToBytes((short) (passThroughGain * 100));
        cmd[4] = passThroughGainByte[0];
        cmd[5] = passThroughGainByte[1];

        return cmd;
    }

    /**
     * Maps the cached device filter to a UI_ANC_FILTER ordinal; for example, device filter 6 gives
     * the ordinal of PassThrough2. Any value outside 0 to 7 leaves the result at 0.
     */
    protected final int queryCustomFilter(){
        int index = 0;
        switch (mSdkAncSettings.getAncPassthruFilter()){
            case AB155x_ANC_INDEX.ANC_OFF:
                index = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_1:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_2:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_3:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case AB155x_ANC_INDEX.ANC_FILTER_4:
                index = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_1:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_2:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case AB155x_ANC_INDEX.PASSTHRU_FILTER_3:
                index = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }

        return index;
    }

    /**
     * Maps a UI index to the device filter and updates the cached settings. It starts from the
     * cached gains and replaces only the one the chosen filter uses: an ANC filter takes the new
     * gain as ANC gain, a pass-through filter as pass-through gain, and OFF changes neither. The
     * raw UI index and gain are also stored as filter and gain. For example, PassThrough2 with
     * gain 1.5 returns 6, sets the pass-through gain to 1.5 and keeps the ANC gain. An index
     * outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    protected final int queryLorvevelFilterAndSetSetting(int index, double gain) {
        int filterToGaia = AB155x_ANC_INDEX.ANC_OFF;

        // Starting from the cached values keeps the gain that is not being changed, because the
        // six-byte NV write carries both gains.
        double ancGain = mSdkAncSettings.getAncGain();
        double passThroughGain = mSdkAncSettings.getPassthruGain();

        LorvevelAncSettings.UI_ANC_FILTER type = LorvevelAncSettings.UI_ANC_FILTER.values()[index];
        switch (type) {
            case OFF:
                filterToGaia = AB155x_ANC_INDEX.ANC_OFF;
                break;
            case ANC1:
                filterToGaia = AB155x_ANC_INDEX.ANC_FILTER_1;
                ancGain = gain;
                break;
            case ANC2:
                filterToGaia = AB155x_ANC_INDEX.ANC_FILTER_2;
                ancGain = gain;
                break;
            case ANC3:
                filterToGaia = AB155x_ANC_INDEX.ANC_FILTER_3;
                ancGain = gain;
                break;
            case ANC4:
                filterToGaia = AB155x_ANC_INDEX.ANC_FILTER_4;
                ancGain = gain;
                break;
            case PassThrough1:
                filterToGaia = AB155x_ANC_INDEX.PASSTHRU_FILTER_1;
                passThroughGain = gain;
                break;
            case PassThrough2:
                filterToGaia = AB155x_ANC_INDEX.PASSTHRU_FILTER_2;
                passThroughGain = gain;
                break;
            case PassThrough3:
                filterToGaia = AB155x_ANC_INDEX.PASSTHRU_FILTER_3;
                passThroughGain = gain;
                break;
        }

        //Set to local
        mSdkAncSettings.setAncGain(ancGain);
        mSdkAncSettings.setPassthruGain(passThroughGain);

        // Stored before returning, so that generateWriteBackAncData and queryCustomFilter see the
        // new device filter.
        mSdkAncSettings.setAncPassthruFilter(filterToGaia);

        //Feedback to model
        mSdkAncSettings.setGain(gain);
        mSdkAncSettings.setFilter(index);

        return filterToGaia;
    }

    @Override
    public final void getMultiAIStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getMultiAIStatus-begin");
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
        gLogger.d(TAG, "function = getMultiAIStatus-end");
    }

    /**
     * Asks for the voice assistant index, including the partner's when one is known.
     * notifyGetVaIndex finishes the flow: on the agent's reply when the agent is alone, or after
     * comparing the partner's reply with the agent's when a partner exists.
     */
    public final void doGetMultiAiStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetMultiAiStatus-begin");
        if((mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) && !mIsPartnerExisting){

            String msg = "Partner is not found.";
            updateCancelResult(resultFlowObj, msg);
            gLogger.d(TAG, "error = doGetMultiAiStatus: "+msg);
            gLogger.d(TAG, "function = doGetMultiAiStatus-end");
            return;
        }
        mLorvevelMmiMgr.getVaIndex(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doGetMultiAiStatus-end");
    }

    @Override
    public final void setMultiAIStatus(int aiIndex, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setMultiAIStatus-begin");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_MULTI_AI, aiIndex);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
        gLogger.d(TAG, "function = setMultiAIStatus-end");
    }

    /**
     * Records the requested index before the partner check, so it is updated even when the flow is
     * cancelled. The flow finishes in notifyReloadNv, not in notifySetVaIndex.
     */
    public final void doSetMultiAiStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetMultiAiStatus-begin");

        mSetAiIndex = (int) resultFlowObj.getParameter().get(KEY_MULTI_AI);
        gLogger.d(TAG, "variable = Ai index: " + mSetAiIndex);

        if((mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) && !mIsPartnerExisting){

            String msg = "Partner is not found.";
            updateCancelResult(resultFlowObj, msg);
            gLogger.d(TAG, "error = doSetMultiAiStatus: "+msg);
            gLogger.d(TAG, "function = doSetMultiAiStatus-end");
            return;
        }

        // Cleared so that a partner confirmation left over from an earlier request cannot complete
        // this one.
        mIsSetPartnerMultiAi = false;
        // The cast to byte keeps only the low eight bits of the index.
        mLorvevelMmiMgr.setVaIndex((byte) mSetAiIndex, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetMultiAiStatus-end");
    }

    @Override
    public final void getGestureStatus(int gestureId, LorvevelDeviceListener listener) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_GESTURE, gestureId);

        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Empties KeyActionInfo's got list before the read. notifyGetKeyMap later builds its answer
     * from that list, filtered by the requested gesture ID.
     */
    public final void doGetGestureStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetGestureStatus-begin");

        KeyActionInfo.clearGotGestureSetting();
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.getKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doGetGestureStatus-end");
    }

    @Override
    public final void resetGestureStatus(int gestureId, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_RESET_GESTURE, gestureId);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Builds the to-set list from the got list and writes it with setKeyMap. notifyReloadNv
     * completes the flow and, on success, copies the to-set list into the got list. The got list
     * should come from an earlier gesture read; otherwise the list sent is built from whatever it
     * holds, possibly nothing.
     */
    public final void doResetGestureStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doResetGestureStatus-begin");

        int resetGestureId = (int) resultFlowObj.getParameter().get(KEY_RESET_GESTURE);
        // ID 255 resets everything by emptying the to-set list, and it skips the partner check.
        if (resetGestureId == 255) {
            //Set to default values
            KeyActionInfo.clearToSetGestureSetting();
        } else {
            // Under IsSetGestureToExistChannel's rule a right agent owns the even IDs and a left
            // agent the odd ones, so 254 targets the even (right) IDs and 253 the odd (left) IDs.
            // The request is cancelled when the targeted side is the absent partner. Any other ID
            // skips this check and is filtered like 253.
            gLogger.d(TAG, "variable = mIsAgentRight: " + mIsAgentRight);
            //Check the partner existence for the target channel
            if((!mIsPartnerExisting && mIsAgentRight && (resetGestureId == 253)) ||
                    (!mIsPartnerExisting && !mIsAgentRight && (resetGestureId == 254)) ){
                String msg = "ResetGestureInfo to partner; but partner does not exist.";
                gLogger.d(TAG, "error = flowObj: "+msg);
                updateCancelResult(resultFlowObj, msg);
                return;
            }

            // Gesture IDs of the channel to reset have this parity and are dropped from the list
            int resetParity = (resetGestureId == 254) ? 0 : 1;
            gLogger.d(TAG, "variable = Reset gesture ID: " + resetGestureId);
            gLogger.d(TAG, "variable = Got Before: gesture info: "+ getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

            // For example, a got list of <1,a> <2,b> <3,c> <4,d> with ID 254 keeps <1,a> <3,c>.
            List<LorvevelGestureInfo> gotGestureList = new ArrayList<LorvevelGestureInfo>();
            for (int index = 0; index < KeyActionInfo.getGotGestureSetting().size(); index++) {
                if ((KeyActionInfo.getGotGestureSetting().get(index).getGestureId() % 2) != resetParity) {
                    gotGestureList.add(KeyActionInfo.getGotGestureSetting().get(index));
                }
            }
            // The filtered list replaces the to-set list outright, so the dropped IDs are simply
            // absent from what setKeyMap writes.
            KeyActionInfo.setToSetGestureSetting(gotGestureList);

        }

        gLogger.d(TAG, "variable = To set after Combined: gesture info: "+ getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);

        gLogger.d(TAG, "function = doResetGestureStatus-end");
    }

    @Override
    public final void setGestureStatus(List<LorvevelGestureSettings> gestureList, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_GESTURE_LIST, gestureList);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Merges the caller's gestures over the got list and writes the result. The caller's entries
     * come first, followed by every got entry whose ID the caller did not mention; for example,
     * got <1,a> <2,b> with a request of <2,x> gives <2,x> <1,a>. Without a partner, every
     * requested ID must belong to the agent's side. IDs 9 and 10, or actions 210 and 211, cancel
     * the request. notifyReloadNv completes the flow.
     */
    protected final void doSetGestureStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetGestureStatus-begin");


        List<LorvevelGestureSettings> settingsList = (List<LorvevelGestureSettings>) resultFlowObj.getParameter().get(KEY_GESTURE_LIST);
        gLogger.d(TAG, "variable = From API: gesture info: "+ getGestureInfoListString(ConvertToGestureInfo(settingsList)));
        gLogger.d(TAG, "variable = Got Before: gesture info: "+ getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));

        //Combine the assigned gesture info with current gesture info
        KeyActionInfo.setToSetGestureSetting(ConvertToGestureInfo(settingsList));

        //Check the partner existence for the target channel
        if(!mIsPartnerExisting){
            // Only the caller's entries are checked here, before any got entries are appended.
            if(!IsSetGestureToExistChannel(KeyActionInfo.getToSetGestureSetting()))
            {
                String msg = "SetGestureInfo to partner; but partner does not exist.";
                gLogger.d(TAG, "error = SetGestureStatus: "+msg);
                updateCancelResult(resultFlowObj, msg);
                return;
            }
        }

        //Check setting with unsupported feature
        String msg = "";
        // The loop stops at the first unsupported entry, so the message names a single reason even
        // when several entries would fail. Entries appended later from the got list are not
        // checked.
        for(int index=0; index<KeyActionInfo.getToSetGestureSetting().size(); index++){
            if((KeyActionInfo.getToSetGestureSetting().get(index).getGestureId() == 9)
                    || (KeyActionInfo.getToSetGestureSetting().get(index).getGestureId() == 10)){
                msg = "AB155x doesn't support gesture (DLONG)";
                break;
            }
            if((KeyActionInfo.getToSetGestureSetting().get(index).getActionId() == 210)
                    || (KeyActionInfo.getToSetGestureSetting().get(index).getActionId() == 211)){
                msg = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
                break;
            }
        }

        // An empty message means every requested entry passed both checks.
        if(!msg.equals("")){
            gLogger.d(TAG, "error = SetGestureStatus: "+msg);
            updateCancelResult(resultFlowObj, msg);
            return;
        }

        //Fill the remains
        for(int index=0; index<KeyActionInfo.getGotGestureSetting().size(); index++){
            boolean foundSameId = false;
            // Matching is by gesture ID against the caller's list, so a caller's entry overrides
            // the got entry with the same ID, whatever its action.
            for(int toSetIndex=0; toSetIndex<settingsList.size(); toSetIndex++){
                if(settingsList.get(toSetIndex).getGestureId() == KeyActionInfo.getGotGestureSetting().get(index).getGestureId()){
                    foundSameId = true;
                    break;
                }
            }
            if(!foundSameId){
                KeyActionInfo.addToSetGestureSetting(KeyActionInfo.getGotGestureSetting().get(index));
            }
        }

        gLogger.d(TAG, "state = To set after Combined: gesture info: "+ getGestureInfoListString(KeyActionInfo.getToSetGestureSetting()));
        gLogger.d(TAG, "variable = mIsPartnerExisting: " + mIsPartnerExisting);
        mLorvevelMmiMgr.setKeyMap(true, mIsPartnerExisting);
        gLogger.d(TAG, "function = doSetGestureStatus-end");
    }

    /**
     * Copies gesture and action IDs pair by pair, keeping their order.
     */
    final List<LorvevelGestureInfo> ConvertToGestureInfo(List<LorvevelGestureSettings> gestureSettings){
        List<LorvevelGestureInfo> outList = new ArrayList<LorvevelGestureInfo>();
        for(int index=0; index<gestureSettings.size(); index++)
            outList.add(new LorvevelGestureInfo(gestureSettings.get(index).getGestureId(), gestureSettings.get(index).getActionId()));

        return outList;
    }

    /**
     * Used only for logs. A null or empty list gives the word null; a list of <1,5> and <2,6>
     * gives "<GestureID,ActionID> <1,5> <2,6> " with a trailing space.
     */
    final String getGestureInfoListString(List<LorvevelGestureInfo> gesture_info_list){
        if(gesture_info_list == null || gesture_info_list.size() == 0){
            return "null";
        }else {
            String report_string = "<GestureID,ActionID> ";
            for (LorvevelGestureInfo info : gesture_info_list){
                report_string += "<"+info.getGestureId() +"," + info.getActionId() + "> ";
            }
            return report_string;
        }
    }

    /**
     * Returns true when every ID belongs to the agent's side: a right agent accepts only even IDs,
     * a left agent only odd ones. An empty list passes. For example, a left agent with IDs 1 and 3
     * passes, while IDs 1 and 2 fail at 2.
     */
    final boolean IsSetGestureToExistChannel(List<LorvevelGestureInfo> toSetGestureList){
        //Agent is right
        if(mIsAgentRight) {
            for (int gestureIndex = 0; gestureIndex < toSetGestureList.size(); gestureIndex++) {
                if ((toSetGestureList.get(gestureIndex).getGestureId() % 2) == 1) {
                    return false;
                }
            }
            return true;
        }else{//Left
            for (int gestureIndex = 0; gestureIndex < toSetGestureList.size(); gestureIndex++) {
                if ((toSetGestureList.get(gestureIndex).getGestureId() % 2) == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Only logs, so callers of the dynamic left/right gesture variants get no callback.
     */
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
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * The partner check comes first, for any device type, and only then are headsets rejected, so
     * a headset without a partner gets the partner message. notifyLeakageDetectionStatus completes
     * the flow.
     */
    public final void doGetSealingStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetSealingStatus-begin");

        if (!mIsPartnerExisting) {
            String msg = "Please check both of earbuds exist.";
            gLogger.d(TAG, "error = doGetSealingStatus: "+msg);
            updateCancelResult(resultFlowObj, msg);
            return;
        }

        if(mLorvevelSDK.getDeviceType() == DeviceType.HEADSET){
            String msg = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
            gLogger.d(TAG, "error = doGetSealingStatus: "+msg);
            updateCancelResult(resultFlowObj, msg);
            return;
        }

        mLorvevelMmiMgr.doLeakageDetection(true);
        gLogger.d(TAG, "function = doGetSealingStatus-end");
    }

    @Override
    public final void getBatteryInfo(LorvevelDeviceListener listener) {
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Uses the partner flag stamped on the flow in execFlow, the same value OnBattery checks, so
     * the request and the completion rule agree even if the live flag changes in between.
     */
    public final void doGetBatteryInfo(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetBatteryInfo-begin");

        mLorvevelMmiMgr.getBattery(AgentPartnerEnum.AGENT.getId());

        if (resultFlowObj.isPartnerExisting())
            mLorvevelMmiMgr.getBattery(AgentPartnerEnum.PARTNER.getId());

        gLogger.d(TAG, "function = doGetBatteryInfo-end");
    }

    @Override
    public final void getSmartSwitchStatus(LorvevelDeviceListener listener) {
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * notifyGameModeState completes the flow with the device state plus one, giving the same
     * 1-and-2 scale that setSmartSwitchStatus takes.
     */
    public final void doGetSmartSwitchStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetSmartSwitchStatus-begin");

        mLorvevelMmiMgr.getGameModeState();

        gLogger.d(TAG, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public final void setSmartSwitchStatus(int status, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SMART_SWITCH_STATUS, status);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Status 1 turns game mode off and 2 turns it on, and onGameModeStateChanged reports back 1 or
     * 2. Any other value sends no command, so this method triggers no reply for the flow.
     */
    public final void doSetSmartSwitchStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");

        int status = (int) resultFlowObj.getParameter().get(SMART_SWITCH_STATUS);
        if (status == 1) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if (status == 2) {
            mLorvevelMmiMgr.setGameModeState(true);
        }

        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SEND_CUSTOM_CMD, cmdSettings.getCommand());
        data.put(RESP_CUSTOM_TYPE, cmdSettings.getRespType());
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    public final void doSendCustomCommand(FlowObj resultFlowObj) {
        byte[] cmd = (byte[] )resultFlowObj.getParameter().get(SEND_CUSTOM_CMD);
        // The stored type must be a Byte: the cast unboxes it, and any other boxed type throws
        // ClassCastException.
        byte respType = (byte)resultFlowObj.getParameter().get(RESP_CUSTOM_TYPE);
        // notifyCustomResp completes the flow with the raw reply bytes.
        mLorvevelMmiMgr.sendCustomCommand(cmd, respType);
    }

    @Override
    public final void getAutoPlayPauseStatus(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = getAutoPlayPauseStatus");
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * notifyIrOnOff completes the flow: 0xFF is reported as a failure, and any other value as a
     * boolean on/off state.
     */
    public final void doGetAutoPlayPauseStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-begin");
        mLorvevelMmiMgr.getAutoPlayPauseStatus();
        gLogger.d(TAG, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public final void setAutoPlayPauseStatus(boolean enableOrNot, LorvevelDeviceListener listener) {
        gLogger.d(TAG, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(KEY_AUTO_PAUSE_ONOFF, enableOrNot);
        FlowObj resultFlowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, data, listener);
        mLorvevelSDK.addFlow(resultFlowObj);
    }

    /**
     * Only a Boolean may be stored under the key. The flow is completed by notifyIrOnOff with the
     * state the device reports.
     */
    public final void doSetAutoPlayPauseStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");
        boolean enableOrNot = (boolean) resultFlowObj.getParameter().get(KEY_AUTO_PAUSE_ONOFF);

        mLorvevelMmiMgr.setAutoPlayPauseStatus(enableOrNot);
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-end");
    }

    /**
     * Auto power-off is not available here; the call is only logged and the listener is never
     * called.
     */
    @Override
    public final void getAutoPowerOffStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setAutoPowerOffStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    /**
     * Touch requests are not queued here, yet unsolicited touch changes still arrive through
     * notifyUpdateDeviceStatus as TOUCH_STATUS pushes.
     */
    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setTouchStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    /**
     * Share mode is refused here, and doSetGestureStatus likewise cancels requests that use
     * share-mode gesture actions 210 and 211.
     */
    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setShareMode(byte mode, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getSidetoneState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setSidetoneState(LorvevelSidetoneInfo sidetoneInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void getGameChatMixRatio(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setGameChatMixRatio(int ratio, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void getGameMicVolume(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setGameMicVolume(int volume, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void getDynamicLRStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setDynamicLRStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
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

    /**
     * Only logs. Sealing is measured through getSealingStatus, which requires both earbuds.
     */
    @Override
    public final void getSealingStatusWithMusic(String musicPath, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getAdvancedPassthroughStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    /**
     * The ANC user-trigger calls only log; ANC changes go through setAncSetting.
     */
    @Override
    public final void startAncUserTrigger(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings ancUserTriggerSettings, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo compensationInfo, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void getWindDetectionStatus(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setWindDetectionStatus(int status, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "error = Not Support");
    }

    /**
     * The adaptive EQ calls only log, even though updateGlobalResult would forward adaptive EQ
     * message IDs as pushes.
     */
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
     * The LE Audio broadcast calls only log, even though updateGlobalResult still lists the LE
     * Audio message IDs as pushes.
     */
    @Override
    public final void scanLeAudioBroadcastSource(int scanMode, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource broadcastSource, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup leAudioSubGroup, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void playLeAudioBisSubGroup(int bisIndex, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void stopLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void resetLeAudioBis(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public void getLeAudioBisState(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setLeAudioBroadcastCode(byte[] code, LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAudioFeatureCapability(LorvevelDeviceListener listener) {
        gLogger.e(TAG, "Not Support");
    }

    /**
     * NV key access and DSP suspend or resume only log here.
     */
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
     * Handles MMI stage completions by stage name and ignores any other stage. A flow must be
     * running, because each branch reads it.
     */
    @Override
    public final void OnRespSuccess(String stage) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if (stage.equals("MmiStageFindMe")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo info = new LorvevelMyBudsInfo();
            if (mLorvevelSDK.mRunningFlow != null){
                // The running flow is expected to be SET_FIND_MY_BUDS. Its channel and behavior
                // are cached for doGetFindMyBuds, and a flow without these keys would make the int
                // unboxing throw.
                mFindMeChannel = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_CHANNEL);
                mFindMeState = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_BEHAVIOR);

                info.setTargetDeviceChannel(mFindMeChannel);
                info.setBehavior(mFindMeState);
            }
            LorvevelMyBudsMsg resultObj = new LorvevelMyBudsMsg(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        } else if (!mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceName")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceName");
            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (mLorvevelSDK.mRunningFlow != null)
                resultObj.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        } else if (mIsPartnerExisting && stage.equals("MmiStageSetClassicDeviceNameRelay")) {
            gLogger.d(TAG, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.DEVICE_NAME);
            if (mLorvevelSDK.mRunningFlow != null)
                resultObj.setMsgContent((String) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_DEVICE_NAME));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        } else if (stage.equals("MmiStage_WriteNV")) {
            gLogger.d(TAG, "state = OnRespSuccess - MmiStage_WriteNV");
            // A write-NV stage completes only SET_ANC_SETTINGS, reporting the cached settings;
            // during any other flow it is ignored.
            if(mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS){
                LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
                ancSettings.add(mSdkAncSettings);
                LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(ancSettings);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }
    }

    /**
     * Ends the running flow with STATUS_TIMEOUT, using the flow's message ID and putting its enum
     * in the text, and advances the queue.
     */
    @Override
    public final void onResponseTimeout() {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg resultObj = null;
        if (mLorvevelSDK.mRunningFlow != null){
            gLogger.d(TAG, "error = onResponseTimeout: "+mLorvevelSDK.mRunningFlow.getFlowEnum());
            resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            resultObj.setMsgContent("TIMEOUT: "+mLorvevelSDK.mRunningFlow.getFlowEnum());
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultObj);
    }

    /**
     * Ends the running flow with STATUS_FAIL and the stop reason. With no flow running, nothing is
     * reported.
     */
    @Override
    public final void onStopped(String msg) {
        gLogger.d(TAG, "function = onStopped: "+msg);

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        LorvevelBaseMsg resultObj = null;
        if (mLorvevelSDK.mRunningFlow != null){
            gLogger.d(TAG, "onStopped: "+mLorvevelSDK.mRunningFlow.getFlowEnum());
            resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(mLorvevelSDK.mRunningFlow.getMsgID());
            resultObj.setMsgContent("FAIL: "+msg);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
    }

    /**
     * Only logs; find-me results are reported through OnRespSuccess instead.
     */
    @Override
    public final void OnFindMeState(byte state) {
        gLogger.d(TAG, "function = OnFindMeState");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Stores each battery level on the matching record and completes GET_BATTERY_INFO once the
     * last expected side has answered. For example, with a partner expected, the agent's reply
     * only stores its level and the partner's reply completes the flow with both levels. With no
     * partner expected, the agent's reply sets the partner level to -1 and completes the flow. Any
     * role other than the agent's is stored as the partner's level.
     */
    @Override
    public final void OnBattery(byte whichDevice, byte level) {
        gLogger.d(TAG, "function = OnBattery: role: " + whichDevice + "; level: " + level);

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        // The flow completes with the agent level alone only when no partner is expected
        boolean trigByFlow = false;
        if (whichDevice == AgentPartnerEnum.AGENT.getId()){
            trigByFlow = !mLorvevelSDK.mRunningFlow.isPartnerExisting();
        }else if(whichDevice == AgentPartnerEnum.PARTNER.getId()){
            trigByFlow = true;
        }

        if (whichDevice == AgentPartnerEnum.AGENT.getId())
        {
            mLorvevelDevice.setBatteryInfo(level);
            /** Partner is absent, so clear its battery level. */
            if(trigByFlow){
                mLorvevelDevicePartner.setBatteryInfo(-1);
            }
        }
        else
        {
            mLorvevelDevicePartner.setBatteryInfo(level);
        }

        // Completion also requires GET_BATTERY_INFO, so a battery reply during another flow only
        // refreshes the cached levels.
        if(trigByFlow && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO)){
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(mLorvevelDevice.getBatteryInfo());
            info.setSlaveLevel(mLorvevelDevicePartner.getBatteryInfo());

            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            resultObj.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        }

    }

    /**
     * Stores the status only. An ANC-on request completes on the gain reply or on the NV write,
     * not here.
     */
    @Override
    public final void OnAncTurnOn(byte status) {
        mAncOnOffStatus = status;

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Shares mAncOnOffStatus with OnAncTurnOn, so whichever of the two replies arrives last wins.
     */
    @Override
    public final void OnPassThrough(byte status) {
        mAncOnOffStatus = status;

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Completes a SET_ANC_SETTINGS flow only for a turn-off request. The running flow must carry
     * ANC_PASSTHRU_FILTER, and the comparison is made against the raw UI index stored by
     * setAncSetting.
     */
    @Override
    public final void OnAncTurnOff(byte status) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        int filterToGaia = (int) mLorvevelSDK.mRunningFlow.getParameter().get(ANC_PASSTHRU_FILTER);
        if (filterToGaia == 0) {
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(mSdkAncSettings);
            LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(ancSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }
    }

    /**
     * Completes the sealing test. A non-zero status fails the flow. Only role 0 is evaluated
     * further: a null reply fails, while a three-byte reply starting with 1 succeeds. Any other
     * reply shape or role leaves the flow running with no result from here.
     */
    @Override
    public final void notifyLeakageDetectionStatus(byte role, byte status, byte[] resp, final AgentPartnerEnum behavior) {
        gLogger.d(TAG, "function = notifyLeakageDetectionStatus");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if(status !=0){//not ok
            String msg = "Status is wrong: "+status;
            gLogger.d(TAG, "error = notifyLeakageDetectionStatus: "+msg);
            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
            return;
        }

        if(role == 0) {
            if (resp == null) {
                String msg = "Response data is invalid.";
                gLogger.d(TAG, "error = notifyLeakageDetectionStatus: " + msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                return;
            }

            if (resp[0] == 1 && resp.length == 3) {

                LorvevelSealingInfo info = new LorvevelSealingInfo();

                // For example, a right agent with the reply {1, 2, 3} reports right 2 and left 3,
                // while a left agent reports left 2 and right 3.
                if(mIsAgentRight){
                    //Field order: Sealing Status, R_Side, L_Side
                    info.setRightSealing(resp[1] == 0 ? 0 : resp[1]);
                    info.setLeftSealing(resp[2] == 0 ? 0 : resp[2]);
                }else{
                    //Field order: Sealing Status, L_Side, R_Side
                    info.setLeftSealing(resp[1] == 0 ? 0 : resp[1]);
                    info.setRightSealing(resp[2] == 0 ? 0 : resp[2]);
                }
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.SEALING_STATUS);
                resultObj.setMsgContent(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }
    }

    /**
     * The side is recorded locally and in the SDK even when no flow is running, but the audio
     * channels of the two records are set only while a flow runs.
     */
    @Override
    public final void notifyAgentIsRight(boolean isRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight: "+isRight);
        mIsAgentRight = isRight;
        mLorvevelSDK.gIsAgentRightSideDevice = isRight;

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }


        if(isRight){
            mLorvevelDevice.setChannel(AudioChannel.STEREO_RIGHT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_LEFT);
        }
        else{
            mLorvevelDevice.setChannel(AudioChannel.STEREO_LEFT);
            mLorvevelDevicePartner.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * The flag is updated locally and in the SDK before the flow check, so later flows see it even
     * when this arrives unsolicited. Only GET_TWS_CONNECT_STATUS is completed from here.
     */
    @Override
    public final void notifyPartnerIsExisting(boolean isExisting) {
        gLogger.d(TAG, "function = notifyPartnerIsExisting");

        mIsPartnerExisting = isExisting;
        mLorvevelSDK.gIsPartnerExisting=mIsPartnerExisting;

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if((mLorvevelSDK.mRunningFlow!=null)
                && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS))
        {
            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.TWS_STATUS);
            resultObj.setMsgContent(mIsPartnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }

    }



    /**
     * The voice prompt callbacks only log and complete no flow.
     */
    @Override
    public final void notifyQueryVpLanguage(final List<String> languageList) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifyGetVpIndex(byte index) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    @Override
    public final void notifySetVpIndex(final boolean isSuccessful) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
        }
    }

    /**
     * Converts the gain from hundredths, so 150 becomes 1.5, and stores the status as the device
     * filter number used by queryCustomFilter. It completes nothing; notifyGetPassThruGain ends
     * the GET_ANC_SETTINGS flow.
     */
    @Override
    public final void notifyAncStatus(byte status, short gain) {
        gLogger.d(TAG, "function = notifyAncStatus");
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        //mSdkAncSettings may be fed back by notifyGetPassThruGain
        mSdkAncSettings.setAncGain((double)gain/100);
        mSdkAncSettings.setAncPassthruFilter(status);
    }

    /**
     * Same as the two-argument form; the mode byte is not stored.
     */
    @Override
    public void notifyAncStatus(byte status, short gain, byte mode) {
        gLogger.d(TAG, "function = notifyAncStatus(byte status, short gain, byte mode)");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        mSdkAncSettings.setAncGain((double)gain/100);
        mSdkAncSettings.setAncPassthruFilter(status);
    }

    /**
     * Adds one to the device state, so 0 becomes the int 1 and 1 becomes 2, the same scale
     * setSmartSwitchStatus takes.
     */
    @Override
    public final void notifyGameModeState(byte status) {
        gLogger.d(TAG, "function = notifyGameModeState");
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        resultObj.setMsgContent((status+1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
    }

    /**
     * Stores the pass-through gain, maps the cached device filter to a UI index, takes the gain
     * that queryGain returns for that index, and completes the flow with the cached settings. For
     * example, device filter 6 with a reply of 150 sets the pass-through gain to 1.5 and the
     * filter to PassThrough2's ordinal.
     */
    @Override
    public final void notifyGetPassThruGain(short gain) {
        gLogger.d(TAG, "function = notifyGetPassThruGain");
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        mSdkAncSettings.setPassthruGain((double)gain/100);

        //Feedback to model
        int index = queryCustomFilter();
        double passThroughGain = mSdkAncSettings.queryGain(index);
        mSdkAncSettings.setFilter(index);
        mSdkAncSettings.setGain(passThroughGain);

        LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
        ancSettings.add(mSdkAncSettings);
        LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(ancSettings);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);


    }

    /**
     * Finishes the set flow only when no NV save follows. With a save pending, OnRespSuccess on
     * MmiStage_WriteNV finishes it instead.
     */
    @Override
    public final void notifySetAncPassThruGain(short gain) {
        gLogger.d(TAG, "function = notifySetAncPassThruGain");
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if(!mSdkAncSettings.getSaveOrNot()){
            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            ancSettings.add(mSdkAncSettings);
            LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(ancSettings);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }
    }

    /**
     * Reports the gain reply as raw hundredths under PURE_ANC_GAIN; setPureAncGain in this class
     * only logs and queues nothing.
     */
    @Override
    public void notifySetAncPassThruPureGainOnly(short gain) {
        gLogger.d(TAG, "function = notifySetAncPassThruPureGainOnly");
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.PURE_ANC_GAIN);
        resultObj.setMsgContent(gain);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
    }

    /**
     * Stores the NV bytes; their first byte becomes the base for byte 0 in
     * generateWriteBackAncData.
     */
    @Override
    public final void notifyReadAncNv(byte[] value) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        mSdkAncSettings.setAncData(value);
    }

    /**
     * Turns unsolicited status changes into pushes through updateGlobalResult, without checking or
     * advancing the running flow. Battery fields that are not reported are set to -1, and a status
     * type that matches none of the branches is ignored.
     */
    @Override
    public final void notifyUpdateDeviceStatus(int statusType, int status) {
        gLogger.d(TAG, "function = notifyUpdateDeviceStatus");

        // The ANC push carries a new settings object holding the UI index and the gain for that
        // filter's kind. For example, device status 6 gives PassThrough2 with the cached
        // pass-through gain, and a filter that is neither ANC nor pass-through gets gain 0.0.
        if(statusType == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The cached device filter is updated as well, so a later set or get starts from it.
            mSdkAncSettings.setAncPassthruFilter(status);
            int index = queryCustomFilter();

            LinkedList<LorvevelAncSettings> ancSettings = new LinkedList<>();
            LorvevelAncSettings settings = new LorvevelAncSettings();
            settings.setFilter(index);
            if( (index == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal())
                                || (index == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal())
                                || (index == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal())
                                || (index == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) ){
                settings.setGain(mSdkAncSettings.getAncGain());
            }else if((index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal())
                    || (index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal())
                    || (index == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal())){
                settings.setGain(mSdkAncSettings.getPassthruGain());
            }else{
                settings.setGain(0.0);
            }
            ancSettings.add(settings);

            LorvevelAncStatusMsg resultObj = new LorvevelAncStatusMsg(ancSettings);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

        }else{
            if (statusType == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(status);
                info.setSlaveLevel(-1);
                info.setBoxLevel(-1);

                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultObj.setMsgContent(info);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
            else if (statusType == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(-1);
                info.setSlaveLevel(status);
                info.setBoxLevel(-1);

                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultObj.setMsgContent(info);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
            else if (statusType == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                LorvevelBatteryInfo info = new LorvevelBatteryInfo();
                info.setMasterLevel(-1);
                info.setSlaveLevel(-1);
                info.setBoxLevel(status);

                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultObj.setMsgContent(info);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
            else if (statusType == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.TWS_STATUS);
                // Any non-zero AWS state counts as a present partner, and updateGlobalResult
                // writes that into the partner flag before listeners run.
                resultObj.setMsgContent(status != 0);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);

                // Also queues a normal TWS status read with no listener, so only the global read
                // callback sees its result.
                getTwsConnectStatus(null);

                // Only state 1 triggers the role check; state 2, for example, marks the partner
                // present without it.
                if(status == 1){//TWS is paired
                    mLorvevelSDK.getLorvevelDeviceConnector().checkDeviceRole();
                }
            } else if (statusType == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                resultObj.setMsgContent(status);
                updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }
        }
    }

    @Override
    public void notifyUpdateDeviceData(int statusType, Object data) {
        // Only NOTIFY_UNKNOWN is forwarded, and its data must be a byte array or the cast throws.
        if(statusType == LorvevelNotifyModuleId.NOTIFY_UNKNOWN.getValue()) {
            LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
            resultObj.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
            resultObj.setMsgContent((byte[])data);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }
    }

    /**
     * Reports 2 for on and 1 for off, the same scale that setSmartSwitchStatus takes.
     */
    @Override
    public final void onGameModeStateChanged(boolean onOff) {
        gLogger.d(TAG, "function = onGameModeStateChanged");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        resultObj.setMsgContent((onOff ? 2 : 1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
    }

    /**
     * This callback does not check for a running flow; with none, updateResult dispatches nothing
     * but still starts the next flow. 0xFF fails with no content, and any other byte is reported
     * as true when it is non-zero.
     */
    @Override
    public final void notifyIrOnOff(byte irOn) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        if (irOn == (byte) 0xFF) {
            updateResult(LorvevelStatusCode.STATUS_FAIL, resultObj);
        } else {
            boolean irOnOff = irOn != 0;
            resultObj.setMsgContent(irOnOff);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }
    }

    /**
     * Also skips the running-flow check; the reply bytes are passed on as received.
     */
    @Override
    public final void notifyCustomResp(byte[] resp) {
        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        resultObj.setMsgContent(resp);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
    }

    /**
     * Completes GET_MULTI_AI_STATUS. Without a partner, the agent's reply decides alone. With a
     * partner, the agent's index is kept and the partner's reply decides: equal indexes succeed
     * and different ones fail. For example, agent 2 with partner 2 reports 2, while agent 2 with
     * partner 3 fails. A role that is neither agent nor partner is ignored.
     */
    @Override
    public final void notifyGetVaIndex(byte role, boolean exist, byte vaIndex) {
        gLogger.d(TAG, "function = notifyGetVaIndex");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if(role == AgentPartnerEnum.AGENT.getId())
        {
            // With a partner, a missing agent setting is not reported here. Its index is still
            // stored and later compared with the partner's reply.
            if(!exist){
                String msg = "Agent doesn't exist AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: "+msg);
                //With a partner, keep waiting for the partner's response
                if(!mIsPartnerExisting)
                {
                    updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                    return;
                }
            }

            if(!mIsPartnerExisting){
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                resultObj.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }

            mGetAiIndex = vaIndex;
            return;
        }
        else if(role == AgentPartnerEnum.PARTNER.getId())
        {
            if(!exist){
                String msg = "Partner doesn't exist AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: "+msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                return;
            }

            if(vaIndex == mGetAiIndex){
                LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                resultObj.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                resultObj.setMsgContent((int)vaIndex);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }else{
                String msg = "Agent and Partner have the different AI setting.";
                gLogger.d(TAG, "error = notifyGetVaIndex: "+msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);
            }
        }
    }

    /**
     * Only logs; the multi-AI write completes in notifyReloadNv after the NV reload.
     */
    @Override
    public final void notifySetVaIndex(byte role, final boolean isSuccess) {
        gLogger.d(TAG, "function = notifySetVaIndex");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Completes GET_GESTURE_STATUS from KeyActionInfo's got list once the last expected side has
     * answered: the agent's reply alone, or the partner's reply when a partner is known. While a
     * partner is known, an agent failure is not reported; the decision waits for the partner's
     * reply.
     */
    @Override
    public final void notifyGetKeyMap(byte role, boolean success, final List<LorvevelGestureInfo> gestureList) {
        gLogger.d(TAG, "function = notifyGetKeyMap");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if ((mLorvevelSDK.mRunningFlow != null)
                && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS))
        {
            boolean needTriggerCallback = false;
            if(role == AgentPartnerEnum.AGENT.getId()){
                needTriggerCallback = !mIsPartnerExisting;
            }else if(role == AgentPartnerEnum.PARTNER.getId()){
                needTriggerCallback = true;
            }

            if(needTriggerCallback && !success){
                // Report fail directly
                String msg = "GetGestureInfo has wrong status = "+success;
                gLogger.d(TAG, "error = notifyGetGestureInfo: "+msg);
                updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                return;
            }

            int queryGestureId = (int) mLorvevelSDK.mRunningFlow.getParameter().get(KEY_GESTURE);
            List<LorvevelGestureInfo> outList = new ArrayList<LorvevelGestureInfo>();

            // ID 255 returns every entry except IDs 9 and 10, and succeeds even when the result is
            // empty. IDs 253 and 254 return one side's IDs and fail when none are found. Any other
            // ID returns the first exact match or fails.
            if(queryGestureId == 255) {
                // All gesture settings, except DLONG
                if(needTriggerCallback) {
                    for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                        if( (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() == 9)
                                || (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() == 10) ){
                            continue;
                        }
                        outList.add(KeyActionInfo.getGotGestureSetting().get(i));
                    }
                    gLogger.d(TAG, "state = GetGestureInfo: return all gesture info: "+ getGestureInfoListString(outList));

                    LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(outList));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                }
            }else if ((queryGestureId == 253)
                    || (queryGestureId == 254)){
                // Gesture settings of one channel
                if(needTriggerCallback) {

                    // Gesture IDs of the requested channel have this parity
                    int channelParity = (queryGestureId == 254) ? 0 : 1;

                    for (int i = 0; i < KeyActionInfo.getGotGestureSetting().size(); i++) {
                        if( ( (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() == 9)
                                || (KeyActionInfo.getGotGestureSetting().get(i).getGestureId() == 10) )){
                            continue;
                        }
                        if ((KeyActionInfo.getGotGestureSetting().get(i).getGestureId() % 2) == channelParity) {
                            outList.add(KeyActionInfo.getGotGestureSetting().get(i));
                        }
                    }

                    if(outList.size() > 0){
                        gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: "+ getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: "+ getGestureInfoListString(outList));

                        LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(outList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                    }
                    else
                    {
                        String msg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "error = notifyGetGestureInfo: "+msg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                    }
                }
            }else {
                // GET SINGLE GESTURE
                boolean findCorrespondedId = false;
                if(needTriggerCallback) {
                    // Only the first entry with the ID is returned, and IDs 9 and 10 are not
                    // filtered on this path.
                    for (LorvevelGestureInfo info : KeyActionInfo.getGotGestureSetting()) {
                        if (info.getGestureId() == queryGestureId) {
                            LorvevelGestureInfo output = new LorvevelGestureInfo();

                            output.setGestureId(info.getGestureId());
                            output.setActionId(info.getActionId());

                            outList.add(output);


                            findCorrespondedId = true;
                            break;
                        }
                    }

                    if(findCorrespondedId){
                        gLogger.d(TAG, "variable = GetGestureInfo: total gesture info: "+ getGestureInfoListString(KeyActionInfo.getGotGestureSetting()));
                        gLogger.d(TAG, "variable = GetGestureInfo: returned gesture info: "+ getGestureInfoListString(outList));

                        LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(outList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                    }
                    else
                    {
                        String msg = "It can't get corresponding gesture action id.";
                        gLogger.d(TAG, "error = notifyGetGestureInfo: "+msg);
                        updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                    }
                }
            }
        }
    }

    /**
     * Reverse of ConvertToGestureInfo, used to build the gesture messages sent to listeners.
     */
    final List<LorvevelGestureSettings> ConvertToGestureSettings(List<LorvevelGestureInfo> gestureInfo){
        List<LorvevelGestureSettings> outList = new ArrayList<LorvevelGestureSettings>();
        for(int index=0; index<gestureInfo.size(); index++)
            outList.add(new LorvevelGestureSettings(gestureInfo.get(index).getGestureId(), gestureInfo.get(index).getActionId()));

        return outList;
    }



    /**
     * Only logs; gesture writes are completed in notifyReloadNv.
     */
    @Override
    public final void notifySetKeyMap(byte role, boolean success) {
        gLogger.d(TAG, "function = notifySetKeyMap");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }


    }

    /**
     * Finishes the gesture write flows and the multi-AI write flow. For gestures, the last
     * expected side decides as in notifyGetKeyMap, and success copies the to-set list into the got
     * list so later merges start from what was written. For multi-AI, a partner success is
     * remembered, and an agent success completes the flow only when no partner is known or the
     * partner has already confirmed. Every other combination fails the flow, including an agent
     * success that arrives before the partner's.
     */
    @Override
    public final void notifyReloadNv(byte role, boolean success) {
        gLogger.d(TAG, "function = notifyReloadNv");

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }


        if ((mLorvevelSDK.mRunningFlow != null)
                && ((mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS)
                || (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS))){

            gLogger.d(TAG, "function = notifyReloadNv: SetGestureInfo status: "+success+"; role: "+Converter.byte2HexStr(role));

            boolean needTriggerCallback = false;
            if(role == AgentPartnerEnum.AGENT.getId()){
                needTriggerCallback = !mIsPartnerExisting;
            }else if(role == AgentPartnerEnum.PARTNER.getId()){
                needTriggerCallback = true;
            }


            if(needTriggerCallback) {
                if (!success) {
                    //Report fail directly
                    String msg = "SetGestureInfo has wrong status =" + success;
                    gLogger.d(TAG, "error = notifySetGestureInfo: " + msg);
                    updateFailResult(mLorvevelSDK.mRunningFlow, msg);
                    return;
                }

                //Update local got settings
                KeyActionInfo.setGotGestureSetting(KeyActionInfo.getToSetGestureSetting());
                LorvevelGestureMsg resultObj = new LorvevelGestureMsg(ConvertToGestureSettings(KeyActionInfo.getToSetGestureSetting()));
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }

        }else if((mLorvevelSDK.mRunningFlow != null) && (mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS)){
            if((role == AgentPartnerEnum.PARTNER.getId()) && success){
                mIsSetPartnerMultiAi = true;
                return;
            }else if((role == AgentPartnerEnum.AGENT.getId()) && success){
                if(!mIsPartnerExisting || mIsSetPartnerMultiAi){

                    LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
                    resultObj.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                    resultObj.setMsgContent(mSetAiIndex);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
                    return;
                }
            }
            String msg = "Set AI setting then reload Nv failed.";
            gLogger.d(TAG, "error = notifyReloadNv: "+msg);
            updateFailResult(mLorvevelSDK.mRunningFlow, msg);
        }
    }

    /**
     * Completes GET_DEVICE_INFO and does not check for a running flow. The PID is also stored as
     * the MID. The agent's reply completes the flow with the agent record only when no partner is
     * known. Any other role stores the partner's values and completes the flow with both records,
     * agent first.
     */
    @Override
    public final void notifyFwInfo(byte role, String vid, String pid) {
        gLogger.d(TAG, "function = notifyFwInfo: role: " + role);

        if(role == AgentPartnerEnum.AGENT.getId())
        {
            mLorvevelDevice.setDeviceVid(vid);
            mLorvevelDevice.setDevicePid(pid);
            mLorvevelDevice.setDeviceMid(pid);

            if(!mIsPartnerExisting){
                LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(mLorvevelDevice);

                LorvevelDeviceInfoMsg resultObj = new LorvevelDeviceInfoMsg(deviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
            }

        }else
        {

            mLorvevelDevicePartner.setDeviceVid(vid);
            mLorvevelDevicePartner.setDevicePid(pid);
            mLorvevelDevicePartner.setDeviceMid(pid);

            LinkedList<LorvevelDevice> deviceList = new LinkedList<>();
            deviceList.add(mLorvevelDevice);
            deviceList.add(mLorvevelDevicePartner);

            LorvevelDeviceInfoMsg resultObj = new LorvevelDeviceInfoMsg(deviceList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
        }

    }

    /**
     * Stores the version on the matching record only; notifyFwInfo completes the flow.
     */
    @Override
    public final void notifyFwVersion(final byte role, final String version) {
        gLogger.d(TAG, "function = notifyFwVersion: role: " + role + "; version: " + version);

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        if(role == AgentPartnerEnum.AGENT.getId())
        {
            mLorvevelDevice.setFirmwareVer(version);
        }else
        {
            mLorvevelDevicePartner.setFirmwareVer(version);
        }
    }

    /**
     * Completes the running flow with the version string under SDK_INFO.
     */
    @Override
    public final void notifySdkVersion(final String version) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg resultObj = new LorvevelBaseMsg();
        resultObj.setMessageId(LorvevelMessageID.SDK_INFO);
        resultObj.setMsgContent(version);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultObj);
    }

    /**
     * Stores the name on the matching record. An empty name is ignored unless it is marked as the
     * default, so the previous name is kept.
     */
    @Override
    public final void notifyDeviceName(byte role, boolean isSuccess, boolean isDefault, String name) {
        gLogger.d(TAG, "function = notifyDeviceName: role: " + role + "; deviceName: " + name + "; isDefault: " + isDefault);

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
        if((name.length() == 0) && !isDefault)
            return;

        if(role == AgentPartnerEnum.AGENT.getId())
        {
            mLorvevelDevice.setDeviceName(name);
        }else
        {
            mLorvevelDevicePartner.setDeviceName(name);
        }
    }

    /**
     * Only logs; renames complete on the OnRespSuccess stages.
     */
    @Override
    public final void notifySetDeviceName(byte role, boolean isSuccessful) {
        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Only logs; the address is not stored.
     */
    @Override
    public final void notifyDeviceAddr(byte role, boolean isSuccess, String addr) {
        gLogger.d(TAG, "function = notifyDeviceAddr: role: " + role + "; deviceAddr:" + addr);

        if(mLorvevelSDK.mRunningFlow == null){
            gLogger.d(TAG, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * The handlers from here to the end have empty bodies, so these events change no state and
     * complete no flow.
     */
    @Override
    public void notifyRhoDone(boolean status, int agentChannel) {

    }

    @Override
    public void onAudioPathChanged(byte audio_path) {

    }

    @Override
    public void notifyTouchOnOff(byte touch_on_off) {

    }

    @Override
    public void notifySetAudioPath(byte audio_path) {

    }

    @Override
    public void notifyA2dpInfo(A2dpInfo a2dpInfo) {

    }

    @Override
    public void notifyFieldTrialRelatedNV(byte role, FieldTrialRelatedNV info) {

    }

    @Override
    public void notifyGetAntennaInfo(byte role, AntennaInfo info) {

    }
}
