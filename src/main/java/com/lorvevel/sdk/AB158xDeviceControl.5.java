package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.HashMap;

/**
 * Device control for AB158x-family headsets. Each feature has a public method that only queues a
 * FlowObj, tagged with a flow enum and a message ID, on the SDK, and a matching do method that
 * runs when the SDK executes that flow. Most commands go through the 1568 MMI manager. Dynamic L/R
 * uses the 158x MMI manager, and ANC training uses the ANC manager.
 */
public class AB158xDeviceControl extends SDKBaseControl
        implements
        LorvevelDeviceControl,
        LorvevelMmiListener,
        LorvevelMmiListener1568,
        LorvevelMmiListener158x,
        LorvevelAncListener {

    protected String TAG = "AB158xDeviceControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;

    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelAncMgr mLorvevelAncMgr;

    // for ANC user trigger
    volatile boolean mIsPartnerExisting = false;
    /**
     * Passed to the ANC manager when ANC user trigger training starts. It has no initializer here,
     * so it reads false until something sets it.
     */
    volatile boolean mIsAgentRight;

    // for ANC user trigger API
    boolean mStopAncUserTriggerResult = false;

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

    /**
     * Runs when the SDK executes the queued GET_SHARE_MODE_STATE flow. It only sends the query;
     * the answer arrives through the listener callbacks this class implements.
     */
    public final void doGetShareModeState(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetShareModeState-begin");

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

    public final void doSetShareMode(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetShareMode-begin");

        // The key must match the one written in setShareMode. The map holds a boxed Byte, so this
        // cast unboxes it.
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

    public final void doSetTouchStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetTouchStatus-begin");

        // Only 0 (off) and 1 (on) are acted on.
        int status = (int) flowObj.getParameter().get("TOUCH_STATUS");

        // Any other value sends no command, and this method reports no result for it.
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

    public final void doSetAdvancedPassthroughStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetAdvancedPassthroughStatus-begin");

        int status = (int) flowObj.getParameter().get("ADVANCED_PASSTHROUGH_STATUS");

        // As with touch status, only 0 and 1 send a command; other values are ignored here.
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

        // The map holds a boxed Boolean under the key written by setAutoPlayPauseStatus.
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

    public final void doSetAutoPowerOffStatus(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");

        int autoPowerOff = (int) flowObj.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        // The interval arrives in minutes and is sent in seconds, e.g. 5 becomes 300. Inputs above
        // 35,791,394 do not fit in an int after this multiplication.
        autoPowerOff = autoPowerOff * 60;
        boolean enableOrNot = false;
        // Zero or a negative interval disables auto power off; any positive interval enables it.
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

    public final void doSetSidetoneStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doSetSidetoneStatus-begin");

        // The key must match the one set in setSidetoneState.
        LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) flowObj.getParameter().get("KEY_SIDETONE_INFO");
        // State and level go out as two separate commands, state first.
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
        // The info object is dereferenced here, so a null argument throws before anything is
        // queued.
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

    public final void doGetSidetoneStatus(FlowObj flowObj){
        gLogger.d(TAG,"function = doGetSidetoneStatus-begin");
        // Two queries, state then level, answer one flow.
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

        // The range is checked when the flow runs, not when it is queued. Values outside 0 to 20
        // inclusive cancel the flow with a message and send no command.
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

        // Same rule as the mix ratio, with an inclusive range of 0 to 100.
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

        // Unlike the other setters, this flow carries its own execution and update callbacks. The
        // SDK therefore runs doSetDynamicLRStatusFlow and reports changes through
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

    public final void doSetDynamicLRStatusCmd( FlowObj flowObj, int onOff ){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage mmiStage = new MmiStage(mLorvevelMmiMgr158x, context, "SET_DYNAMIC_LR_STATUS");

        // Only the low 8 bits of onOff are sent, so 256 goes out as 0.
        mmiStage.setRequestUInt8("onoff", ( byte )onOff );

        // The result is built when the send completes and echoes the requested value as an
        // Integer. Any exception while reporting is turned into a fail result, so the flow still
        // ends.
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

    public final void doStartAncUserTrigger(FlowObj flowObj){
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        // Both paths were stored as Strings by startAncUserTrigger, under these keys.
        String inputPath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outputPath = (String) flowObj.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        // Training is refused only when the manager asks for a partner check and the SDK reports
        // no partner. If the check is not required, a missing partner does not block the start.
        if( getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger() && !mLorvevelSDK.gIsPartnerExisting ){
            String errorMsg = "ANC user trigger init fail, please check partner is connected.";
            gLogger.d(TAG, "StartAncUserTrigger: " + errorMsg);
            updateCancelResult(flowObj, errorMsg);
            return;
        }

        // Init must succeed before the version and parameter-file checks. On failure, the util's
        // own error text is appended to the cancel message.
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

        // Status 1 means a parameter error in the input file and 2 means a version error; both
        // cancel the flow. Any other value lets training start.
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

        // Starting uses this class's mIsPartnerExisting and mIsAgentRight fields, not the SDK flag
        // checked above.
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
        // call before that flow runs overwrites the first outcome. This cast needs the SDK's
        // current device control to be an AB1568DeviceControl, or it throws.
        mStopAncUserTriggerResult = ((AB1568DeviceControl)mLorvevelSDK.getLorvevelDeviceControl()).getLorvevelAncMgr().stopAncUserTrigger();

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                deviceListener);

        mLorvevelSDK.addFlow(flowObj);

        gLogger.d(TAG, "stopAncUserTrigger-end");
    }

    public final void doStopAncUserTrigger(FlowObj flowObj){
        gLogger.d(TAG, "doStopAncUserTrigger-begin");

        LorvevelBaseMsg lorvevelBaseMsg = new LorvevelBaseMsg();
        lorvevelBaseMsg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);

        // Reports the outcome captured by stopAncUserTrigger. It does not ask the manager again.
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

    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj){
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");

        // Restoring factory coefficients sends no partner check first. It only passes the current
        // partner flag.
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);

        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }
}
