package com.lorvevel.sdk;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;

/**
 * Each public setter or getter packs its arguments into a map under a string key and queues a
 * FlowObj; the matching do* method later reads the same key back. Keys must match exactly, and the
 * unboxing cast there must fit the boxed type that was put (int to Integer, byte to Byte, boolean
 * to Boolean), or the do* step throws.
 */
public class AB1568DeviceControl  extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {

    protected String TAG = "AB1568DeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK = null;
    LorvevelMmiMgr mLorvevelMmiMgr = null;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568 = null;
    LorvevelAncMgr mLorvevelAncMgr = null;

    /**
     * Marked volatile so that writes from listener callbacks are visible to the thread that later
     * runs doStartAncUserTrigger.
     */
    volatile boolean mIsPartnerExisting;
    volatile boolean mIsAgentRight;
    boolean           mStopAncUserTriggerResult;

    @Override
    public final void setSmartSwitchStatus(int switchStatus, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("SMART_SWITCH_STATUS", switchStatus);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doSetSmartSwitchStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetSmartSwitchStatus-begin");

        final int GAME_MODE = 1;
        final int CHAT_MODE = 2;

        // The cast expects the Integer stored by setSmartSwitchStatus.
        int switchStatus = (int)flow.getParameter().get("SMART_SWITCH_STATUS");

        // Only 1 and 2 are acted on. Any other status finishes the flow without sending anything
        // to the device.
        if(switchStatus == GAME_MODE) {
            mLorvevelMmiMgr.setGameModeState(false);
        } else if(switchStatus == CHAT_MODE) {
            mLorvevelMmiMgr.setGameModeState(true);
        }

        gLogger.d(TAG, "function = doSetSmartSwitchStatus-end");
    }

    @Override
    public final void sendCustomCommand(LorvevelCmdSettings settings, LorvevelDeviceListener listener) {
        HashMap parameter = new HashMap<String, Object>();
        parameter.put("SEND_CUSTOM_CMD", settings.getCommand());
        parameter.put("RESP_CUSTOM_TYPE", settings.getRespType());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doSendCustomCommand(FlowObj flow) {
        byte[] customSendPayload = (byte[]) flow.getParameter().get("SEND_CUSTOM_CMD");
        // The cast unboxes a Byte. A response type stored as any other boxed type throws
        // ClassCastException here.
        byte RespType = (byte) flow.getParameter().get("RESP_CUSTOM_TYPE");
        mLorvevelMmiMgr.sendCustomCommand(customSendPayload, RespType);
    }

    @Override
    public final void getShareModeState(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        mLorvevelSDK.addFlow(flow);
    }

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

    public final void doSetShareMode(FlowObj flow) {
        gLogger.d(TAG, "function = doSetShareMode-begin");

        // The cast unboxes the Byte stored by setShareMode.
        byte OnOff = (byte)flow.getParameter().get("SHARE_MODE_ONOFF");
        mLorvevelMmiMgr1568.setShareMode(OnOff);

        gLogger.d(TAG, "function = doSetShareMode-end");
    }

    @Override
    public final void getTouchStatus(LorvevelDeviceListener listener) {
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        mLorvevelSDK.addFlow(flow);
    }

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

    public final void doSetTouchStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetTouchStatus-begin");

        final int TOUCH_OFF = 0;
        final int TOUCH_ON = 1;

        int switchStatus = (int)flow.getParameter().get("TOUCH_STATUS");

        // Only 0 and 1 send a command. Any other value ends the flow with nothing sent.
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

    public final void doSetAdvancedPassthroughStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAdvancedPassthroughStatus-begin");

        final int ADVANCED_PASSTHROUGH_OFF = 0;
        final int ADVANCED_PASSTHROUGH_ON = 1;

        int switchStatus = (int)flow.getParameter().get("ADVANCED_PASSTHROUGH_STATUS");

        // Only 0 and 1 send a command. Any other value ends the flow with nothing sent.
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

    public final void doSetAutoPlayPauseStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAutoPlayPauseStatus-begin");

        // The cast unboxes the Boolean stored by setAutoPlayPauseStatus.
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

    public final void doSetAutoPowerOffStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doSetAutoPowerOffStatus-begin");

        // The value is the minutes given to setAutoPowerOffStatus.
        int minutes = (int) flow.getParameter().get("AUTO_POWER_OFF_INTERVAL");
        // Minutes become seconds, so 5 gives 300. Zero or a negative value disables auto power
        // off. Above 35791394 minutes the product overflows int and can wrap to a negative value,
        // which also disables it.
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
    public final void setSidetoneState(LorvevelSidetoneInfo autoPowerOff, LorvevelDeviceListener listener) {
        // The level is cast to int only for the log text.
        gLogger.d(TAG, "function = setSidetoneStatus: " + "isOn: " + autoPowerOff.isOn() + "; level: " + (int) autoPowerOff.getLevel());

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("KEY_SIDETONE_INFO", autoPowerOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, parameter, listener);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetSidetoneStatus(FlowObj flow) {
        gLogger.d(TAG, "function = doGetSidetoneStatus-begin");

        // State and level are fetched with two requests, in this order.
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

    public final void doSetGameChatMixRatio(FlowObj flow) {
        gLogger.d(TAG, "function = doSetGameChatMixRatio-begin");

        int value = (int) flow.getParameter().get("KEY_GAME_CHAT_MIX_RATIO");
        // The accepted range is 0 to 20 inclusive. An out-of-range value cancels the flow with an
        // error message, and nothing reaches the device.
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

    public final void doSetGameMicVolume(FlowObj flow) {
        gLogger.d(TAG, "function = doSetGameMicVolume-begin");

        int value = (int) flow.getParameter().get("KEY_GAME_MIC_VOLUME");
        // The accepted range is 0 to 100 inclusive. An out-of-range value cancels the flow, and
        // nothing is sent.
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
        // This only logs. The listener is never called and no flow is queued.
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public void setDynamicLRStatus(int value, LorvevelDeviceListener listener) {
        // This only logs. The value is ignored and the listener is never called.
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

    public final void doStartAncUserTrigger(FlowObj flow) {
        gLogger.d(TAG, "doStartAncUserTrigger-begin");

        // The folder paths come straight from the settings given to startAncUserTrigger.
        String inPutFolderPath = (String) flow.getParameter().get("ANC_USER_TRIGGER_INPUT_PATH");
        String outPutFolderPath = (String) flow.getParameter().get("ANC_USER_TRIGGER_OUTPUT_PATH");

        //check partner exist, return error to stop flow.
        if (getLorvevelAncMgr().checkPartnerStatusBeforeAncUserTrigger()) {
            // Reads the partner flag kept on the SDK object, while the start call below passes
            // this instance's own mIsPartnerExisting. The two fields are separate. The check only
            // runs when the ANC manager asks for it.
            if (!mLorvevelSDK.gIsPartnerExisting) {
                gLogger.d(TAG, "StartAncUserTrigger: ANC user trigger init fail, please check partner is connected.");

                updateCancelResult(flow, "ANC user trigger init fail, please check partner is connected.");
                return;
            }
        }

        // Init has to succeed before getLibVersion and checkInputParaFile are called. Each failure
        // below cancels the flow with a message and returns before the manager is started.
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

        // Only the codes 1 and 2 stop the flow. Any other status value goes on to start the
        // trigger.
        if (checkFileStatus == 1) {
            // parameters error.
            updateCancelResult(flow, "ANC user trigger init fail, parameters error in ut_para.txt file.");
            return;
        } else if (checkFileStatus == 2) {
            // version error.
            updateCancelResult(flow, "ANC user trigger init fail, version error in ut_para.txt file.");
            return;
        }

        // Passes this instance's partner and agent-side flags, which may differ from the SDK-level
        // flag checked above.
        mLorvevelAncMgr.startAncUserTrigger(mIsPartnerExisting, mIsAgentRight);

        gLogger.d(TAG, "doStartAncUserTrigger-end");
    }

    @Override
    public final void stopAncUserTrigger(LorvevelDeviceListener listener) {
        gLogger.d(TAG, "stopAncUserTrigger-begin");

        // The stop request goes to the manager at once on the calling thread, before any flow is
        // queued. Its result is kept in a field rather than in the flow parameters. The cast
        // throws if the SDK's current device control is not an AB1568DeviceControl.
        mStopAncUserTriggerResult = ((AB1568DeviceControl) mLorvevelSDK.getLorvevelDeviceControl()).getLorvevelAncMgr().stopAncUserTrigger();

        // Queued after the stop call, so the flow always runs after the manager has already been
        // asked to stop.
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        mLorvevelSDK.addFlow(flow);

        gLogger.d(TAG, "stopAncUserTrigger-end");
    }

}
