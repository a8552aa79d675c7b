package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {

    protected String TAG = "AB1568DeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    private final String SEND_CUSTOM_CMD;

    /**
     * These fields are read by flow threads and written from elsewhere, so they are volatile.
     */
    volatile int mFindMeChannel;
    volatile int mFindMeState;

    LorvevelDevice mLorvevelDevice;
    LorvevelDevice mLorvevelDevicePartner;
    volatile boolean mIsPartnerExisting;

    LorvevelSDK mLorvevelSDK;

    LorvevelMmiMgr mLorvevelMmiMgr;

    @Override
    protected final boolean execFlow(FlowObj obj) {

        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + obj.getFlowEnum());
        // Copy the current partner state into the flow before it runs, so the flow sees the value
        // as of execution rather than as of enqueueing.
        obj.setPartnerExisting(mIsPartnerExisting);
        gLogger.d(TAG,"variable = "+new Gson().toJson(obj));

        // A flow that carries its own execution is finished here. Only older flows fall through to
        // the switch below.
        if(obj.performExecution()){
            return true;
        }else{
            gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");
        }

        // Flow enums without a case do nothing, and true is still returned.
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

    private void performReadCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        // Each callback gets its own new thread, so listeners never run on the thread that
        // delivered the result. Two results in a row may reach listeners in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The global listener is notified before the flow's own listener. The flow
                // listener is optional and is skipped when null.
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

    private void performReadResult(LorvevelStatusCode code, LorvevelBaseMsg msg){
        gLogger.d(TAG,"function = performReadResult");
        gLogger.d(TAG,"result = "+new Gson().toJson(msg));

        try {
            // Take the lock at once if it is free, otherwise wait up to 3000 ms for it. The
            // callback is sent only when a flow is still running, and runNextFlow is called after
            // the finally block whether or not the lock was taken.
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                if(mLorvevelSDK.mRunningFlow != null) {

                    performReadCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                }
            }

        }catch(Exception e){
            gLogger.e(e);
        }finally {
            mLorvevelSDK.gFairLocker.unlock();
        }

        mLorvevelSDK.runNextFlow();
    }

    private void performChangedResult(LorvevelStatusCode code, LorvevelBaseMsg msg){
        gLogger.d(TAG,"function = performChangedResult");
        gLogger.d(TAG,"result = "+new Gson().toJson(msg));

        try {

            // Same locking as performReadResult: try at once, then wait up to 3000 ms. The changed
            // callback goes to the current running flow, then the queue moves on.
            if(mLorvevelSDK.gFairLocker.tryLock() || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {

                if(mLorvevelSDK.mRunningFlow != null) {

                    performChangedCallbackByThread(mLorvevelSDK.mRunningFlow, code, msg);
                }

            }

        }catch(Exception e){
            gLogger.e(e);
        }finally {
            mLorvevelSDK.gFairLocker.unlock();
        }

        mLorvevelSDK.runNextFlow();
    }

    /**
     * Wrap the content in a message tagged with the flow's message ID. This returns false when the
     * flow has no update handler, and the caller must then report the result another way.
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
     * Only status 0 counts as success. For example, 0x01 or 0xFF maps to STATUS_FAIL.
     */
    private boolean performResult(FlowObj obj,byte status,Object content){
        return performResult(obj, (status == 0)? LorvevelStatusCode.STATUS_SUCCESS: LorvevelStatusCode.STATUS_FAIL,content);
    }

    final boolean performFailResult(FlowObj obj, String content){
        // The content gets a fixed prefix, so "Partner is not found." is reported as "FAIL:
        // Partner is not found.". The cancel and timeout variants below work the same way.
        String result = "FAIL: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_FAIL,result);
    }

    final boolean performCancelResult(FlowObj obj, String content){
        String result = "CANCEL: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_CANCEL,result);
    }

    final boolean performTimeoutResult(FlowObj obj, String content){
        String result = "TIMEOUT: " + content;
        return performResult(obj,LorvevelStatusCode.STATUS_TIMEOUT,result);
    }


    /**
     * Public getters and setters only enqueue a FlowObj. The matching do method runs later, when
     * the SDK executes the flow.
     */
    @Override
    public final void getTwsConnectStatus(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS,LorvevelMessageID.TWS_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Sends the agent channel check and then the partner existence check. Nothing is reported from
     * this method itself.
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
            mLorvevelMmiMgr.getClassicDeviceName(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwVersion(AgentPartnerEnum.PARTNER);
            mLorvevelMmiMgr.getFwInfo(AgentPartnerEnum.PARTNER);

            mLorvevelDevice.setRole(DeviceRole.TWS_MASTER);
            mLorvevelDevice.setConnectable(true);

            // The partner is given the agent's target address as its MAC. Only the agent is marked
            // connectable.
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

    public final void doSetDeviceName(FlowObj obj) {

        gLogger.d(TAG, "function = setDeviceName-begin");

        // An earbuds device without a partner is cancelled before any command is sent. Other
        // device types go ahead even without a partner.
        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            if (mIsPartnerExisting == false) {
                updateCancelResult(obj,"Partner is not found.");
                gLogger.d(TAG, "error = setDeviceName: Partner is not found.");
                gLogger.d(TAG, "function = setDeviceName-end");
                return;
            }
        }

        String name = (String)obj.getParameter().get("DEVICE_NAME");

        // The partner flag is passed along with the name.
        mLorvevelMmiMgr.setClassicDeviceName(name, mIsPartnerExisting);

        gLogger.d(TAG, "function = setDeviceName-end");

    }

    @Override
    public final void getFindMyBuds(LorvevelDeviceListener listener) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS,LorvevelMessageID.FIND_ME_STATUS,listener);
        mLorvevelSDK.addFlow(obj);
    }

    /**
     * Answer from the cached channel and state without querying the device. The reported values
     * are whatever was last stored in mFindMeChannel and mFindMeState.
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

    public final void doSetFindMyBuds(FlowObj obj) {
        gLogger.d(TAG, "function = doSetFindMyBuds-begin");

        // The map holds boxed Integers put there by setFindMyBuds, and the casts unbox them.
        int deviceChannel = (int)obj.getParameter().get("DEVICE_CHANNEL");
        int behavior = (int)obj.getParameter().get("BEHAVIOR");

        // map the SDK channel to the device's target value
        int targetDevice;
        // Map the SDK channel to the findMe target byte: 0 or 3 gives 2, 1 gives 1, and any other
        // value, including 2 and negative numbers, gives 0.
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
        // For behavior 0 to 3 this acts as a bit mask: bit 1 sets mode and bit 0 sets option. For
        // example, 3 gives mode 1 and option 1. Any other value sends 0 and 0.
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

    public final void doGetRunningOTAInfo(FlowObj obj) {
        gLogger.d(TAG, "function = doGetRunningOTAInfo-begin");

        // Earbuds without a partner are cancelled. Other device types skip this check.
        if(mLorvevelSDK.getDeviceType() == DeviceType.EARBUDS) {
            if (mIsPartnerExisting == false) {
                updateCancelResult(obj,"Partner is not found.");
                gLogger.d(TAG, "error = doGetRunningOTAInfo: Partner is not found.");

                gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
                return;
            }
        }

        // The status comes from the SDK-wide gFotaStatus, not from a device query.
        LorvevelOTAInfo info = new LorvevelOTAInfo();
        info.setFotaStatus(mLorvevelSDK.gFotaStatus);
        LorvevelOTAInfoMsg msg = new LorvevelOTAInfoMsg(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS,msg);
        gLogger.d(TAG, "function = doGetRunningOTAInfo-end");
    }

    /**
     * Only logs an error. No flow is queued, and the listener is never called.
     */
    @Override
    public final void setPureAncGain(double dGain, LorvevelDeviceListener listener) {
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
     * Sends two requests, ANC status and then pass-through gain. This method reports no result
     * directly.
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

        // The settings fields are copied when the call is made, so later changes to the settings
        // object do not affect the queued flow.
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
}
