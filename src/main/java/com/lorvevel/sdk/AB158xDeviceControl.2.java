package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = "AB158xDeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private final String SEND_CUSTOM_CMD;

    /**
     * Delivers a result to whichever flow is running when this is called, then always advances the
     * queue. The lock is tried once without waiting, then for up to 3000 ms. If both attempts
     * fail, or no flow is running, no callback is made but runNextFlow still runs.
     */
    protected final void updateResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = updateResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    // Call the corresponding callback
                    doCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                    // Stop the music started for the sealing check
                    if (mLorvevelSDK.mRunningFlow.getFlowEnum() != null &&
                            mLorvevelSDK.mRunningFlow.getFlowEnum() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                        // The callback was handed to its own thread just above, so the listener
                        // may run before or after the music is stopped.
                        stopPlayMusic();
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            mLorvevelSDK.gFairLocker.unlock();
        }
        // Called after the lock is released, whether or not a callback was made, so the next flow
        // starts even when this result was dropped.
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Only the message ID comes from resultFlowObj. updateResult sends the callback to
     * mLorvevelSDK.mRunningFlow, whichever flow that is at the time.
     */
    final void updateCancelResult(FlowObj resultFlowObj, String failReason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(resultFlowObj.getMsgID());
        msg.setMsgContent("CANCEL: " + failReason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, msg);
    }

    /**
     * Same as updateCancelResult, but with the "FAIL: " prefix and STATUS_FAIL.
     */
    final void updateFailResult(FlowObj resultFlowObj, String failReason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(resultFlowObj.getMsgID());
        msg.setMsgContent("FAIL: " + failReason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /**
     * Flows that have their own execution run through performExecution and return at once. The
     * rest are sent to a do* method by enum. Enums with no case here fall to default and nothing
     * is sent. The method returns true in every path.
     */
    @Override
    protected final boolean execFlow(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + resultFlowObj.getFlowEnum());
        // Copies the volatile partner flag onto the flow before it runs, so the flow keeps the
        // value it had at dispatch even if the field changes later.
        resultFlowObj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG, "variable = " + new Gson().toJson(resultFlowObj));

        if (resultFlowObj.performExecution()) {
            return true;
        } else {
            gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");
        }

        // A null flow enum throws NullPointerException at this switch.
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
     * handler is called before the flow's own listener. Enums not listed, such as
     * SET_PURE_ANC_GAIN, get no callback here. Exceptions from either listener are caught and
     * logged inside the thread.
     */
    protected final void doCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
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
                        // GET_SDK_VERSION has a callback case here even though execFlow has no
                        // case for it.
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
                            // The global handler and the flow listener both receive the same msg
                            // instance.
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
                        // SYNC_CRC_WITH_DEVICE likewise has a callback case here but none in
                        // execFlow.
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

    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        // The request is queued and runs when its turn comes. The listener is called from a
        // separate thread once a result arrives.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Only sends the two checks. The TWS status result is reported later from the listener
     * callbacks, not from this method.
     */
    public final void doGetTwsConnectStatus(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetTwsConnectStatus-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.checkPartnerExistence();
        gLogger.d(TAG, "function = doGetTwsConnectStatus-end");
    }

    @Override
    public final void getDeviceInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    @Override
    public final void setDeviceName(final String newDeviceName, LorvevelDeviceListener listener) {
        HashMap<String, Object> map = new HashMap<>();
        // The new name goes to the flow as a parameter in this map under the key "DEVICE_NAME".
        map.put("DEVICE_NAME", newDeviceName);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, map, listener);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Volatile, so a value written on one thread is visible to execFlow and doGetDeviceInfo
     * running on another.
     */
    volatile boolean mIsPartnerExisting;
    LorvevelSDK mLorvevelSDK;
    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    LorvevelMmiMgr mLorvevelMmiMgr;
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
     * Always reports as a read, whatever the running flow's enum is. Uses the same lock attempts
     * and the same unconditional runNextFlow as updateResult.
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
            mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Change-result counterpart of performReadResult. The running flow always gets onChanged.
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
            mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    /**
     * Hands the result to the flow's own update handler. It returns false when the flow has none,
     * so the caller can fall back to the older path. Unlike updateResult, this does not call
     * runNextFlow; advancing the queue is left to the flow's handler or the caller.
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
     * A device status byte of 0 maps to STATUS_SUCCESS. Any other value maps to STATUS_FAIL, for
     * example 0x01 or 0xFF (-1 as a signed byte).
     */
    private boolean performResult(FlowObj flowObj, byte resultStatus, Object content){
        LorvevelStatusCode statusCode = (resultStatus==0)?LorvevelStatusCode.STATUS_SUCCESS:LorvevelStatusCode.STATUS_FAIL;
        return performResult(flowObj, statusCode, content);
    }

    /**
     * The "FAIL: ", "CANCEL: " and "TIMEOUT: " prefixes here match the ones updateCancelResult and
     * updateFailResult put on old-path messages.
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
     * Only queues requests to the device; names and firmware versions arrive later through the
     * listener callbacks. MAC, role and connectable are set at once from local state, not from any
     * reply.
     */
    public final void doGetDeviceInfo(FlowObj resultFlowObj) {
        gLogger.d(TAG, "function = doGetDeviceInfo-begin");
        mLorvevelMmiMgr.checkAgentChannel();
        mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.AGENT);
        // The agent's MAC is taken from the address it was reached at, not from a device reply.
        mLorvevelDevice.setDeviceMAC(mLorvevelDevice.getTargetAddr());
        mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.AGENT);

        // Get partner information
        if (mIsPartnerExisting) {
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            // With a partner present, the agent becomes TWS_MASTER and connectable, and the
            // partner becomes TWS_SLAVE and not connectable. Without one, the agent is a plain
            // MASTER.
            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);
            // The partner record gets the agent's target address as its MAC.
            mLorvevelDevicePartner.setDeviceMAC(mLorvevelDevice.getTargetAddr());
            mLorvevelDevicePartner.setRole(DeviceRole.TWS_SLAVE);
            mLorvevelDevicePartner.setConnectable(false);
        } else {
            mLorvevelDevice.setRole(DeviceRole.MASTER);
            mLorvevelDevice.setConnectable(true);
        }
        gLogger.d(TAG, "function = doGetDeviceInfo-end");
    }

}
