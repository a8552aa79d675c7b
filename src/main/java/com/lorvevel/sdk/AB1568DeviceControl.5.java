package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi1568.stage.MmiStage;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.HashMap;

/**
 * Control for AB1568 devices. Public methods only queue a FlowObj on mLorvevelSDK, and the matching
 * do* method sends the request when that flow runs.
 */
public class AB1568DeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelAncListener {

    protected String TAG = "AB1568DeviceControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;

    LorvevelConnector mLorvevelConnector;
    LorvevelMmiMgr1568 mLorvevelMmiMgr1568;
    LorvevelAncMgr mLorvevelAncMgr;

    /**
     * Volatile because flows read it when they run, which may be on another thread than the one
     * that sets it.
     */
    volatile boolean mIsPartnerExisting;

    boolean mStopAncUserTriggerResult;

    LorvevelEarCanalCompensationInfo mEarCanalCompensationInfo;

    /**
     * Reports success with content true only when mStopAncUserTriggerResult is set. Otherwise the
     * flow is cancelled with a message instead of succeeding.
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
    public final void restoreAncUserTriggerCoef(LorvevelDeviceListener called) {
        gLogger.d(TAG, "restoreAncUserTriggerCoef-begin");

        FlowObj updateAncUserTriggerResultAsFactory = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                called);

        mLorvevelSDK.addFlow(updateAncUserTriggerResultAsFactory);

        gLogger.d(TAG, "restoreAncUserTriggerCoef-end");
    }

    public final void doRestoreAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-begin");

        // mIsPartnerExisting is read when the flow runs, not when restoreAncUserTriggerCoef queued
        // it.
        mLorvevelAncMgr.updateAncUserTriggerResultAsFactory(mIsPartnerExisting);

        gLogger.d(TAG, "doRestoreAncUserTriggerCoef-end");
    }

    @Override
    public final void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings s, LorvevelDeviceListener called) {
        gLogger.d(TAG, "updateAncUserTriggerCoef-begin");

        HashMap<String, Object> param = new HashMap<>();
        // The offsets go under the UNAWARE_THRESHOLD keys. doUpdateAncUserTriggerCoef reads the
        // same four keys, so a rename must change both methods.
        param.put("LEFT_USER_UNAWARE_THRESHOLD", s.getLeftAncOffset());
        param.put("RIGHT_USER_UNAWARE_THRESHOLD", s.getRightAncOffset());
        // The map holds the caller's array references, so changing the arrays before the flow runs
        // changes what is sent.
        param.put("LEFT_USER_TRIGGER_COEF", s.getLeftAncData());
        param.put("RIGHT_USER_TRIGGER_COEF", s.getRightAncData());

        FlowObj updateAncUserTriggerResult = new FlowObj(
                LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                param,
                called);

        mLorvevelSDK.addFlow(updateAncUserTriggerResult);

        gLogger.d(TAG, "updateAncUserTriggerCoef-end");
    }

    public final void doUpdateAncUserTriggerCoef(FlowObj flowObj) {
        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-begin");

        AncUserTriggerSettings ancUserTriggerSettings = new AncUserTriggerSettings();

        // Each (int) cast unboxes an Integer, so a missing key throws NullPointerException here.
        ancUserTriggerSettings.setLeftAncOffset((int)flowObj.getParameter().get("LEFT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setRightAncOffset((int) flowObj.getParameter().get("RIGHT_USER_UNAWARE_THRESHOLD"));
        ancUserTriggerSettings.setLeftAncData((byte[])flowObj.getParameter().get("LEFT_USER_TRIGGER_COEF"));
        ancUserTriggerSettings.setRightAncData((byte[])flowObj.getParameter().get("RIGHT_USER_TRIGGER_COEF"));

        mLorvevelAncMgr.updateAncUserTriggerCoef(mIsPartnerExisting, ancUserTriggerSettings);

        gLogger.d(TAG, "doUpdateAncUserTriggerCoef-end");
    }

    @Override
    public final void getEarCanalCompensationStatus(LorvevelDeviceListener called) {
        gLogger.d(TAG, "getEarCanalCompensationStatus-begin");

        FlowObj getEarCanalCompensationStatusFlow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                called);

        mLorvevelSDK.addFlow(getEarCanalCompensationStatusFlow);

        gLogger.d(TAG, "getEarCanalCompensationStatus-end");
    }

    public final void doGetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doGetEarCanalCompensationStatus-begin");

        // Replaces any cached info from an earlier get. doSetEarCanalCompensationStatus writes
        // into this object, so it needs a get to have run first.
        mEarCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        mLorvevelAncMgr.getEarCanalCompensationStatus(true);

        gLogger.d(TAG, "doGetEarCanalCompensationStatus-end");
    }

    @Override
    public final void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, LorvevelDeviceListener called) {
        gLogger.d(TAG, "setEarCanalCompensationStatus-begin");

        HashMap<String, Object> param = new HashMap<>();
        param.put("EAR_CANAL_COMPENSATION_STATUS", info);

        FlowObj setEarCanalCompensationStatus = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS,
                LorvevelMessageID.ANC_USER_TRIGGER_STATUS,
                param,
                called);

        mLorvevelSDK.addFlow(setEarCanalCompensationStatus);

        gLogger.d(TAG, "setEarCanalCompensationStatus-end");
    }

    public final void doSetEarCanalCompensationStatus(FlowObj flowObj) {
        gLogger.d(TAG, "doSetEarCanalCompensationStatus-begin");

        // Only the on/off flag is copied from the caller's info. Other fields keep the values from
        // the last get.
        LorvevelEarCanalCompensationInfo data = (LorvevelEarCanalCompensationInfo) flowObj.getParameter().get("EAR_CANAL_COMPENSATION_STATUS");
        // Throws NullPointerException if mEarCanalCompensationInfo has not been assigned yet.
        mEarCanalCompensationInfo.setEarCanalCompensationOnOff(data.getEarCanalCompensationOnOff());

        // Uses the same manager call as the get path, with false instead of true. The new on/off
        // value is already in mEarCanalCompensationInfo at this point.
        mLorvevelAncMgr.getEarCanalCompensationStatus(false);

        gLogger.d(TAG, "doSetEarCanalCompensationStatus-end");
    }

    @Override
    public final void getEnvironmentDetectionInfo(LorvevelDeviceListener called) {
        gLogger.d(TAG, "function = getEnvironmentDetectionInfo");

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO,
                LorvevelMessageID.ENVIRONMENT_DETECTION_INFO,
                called);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetEnvironmentDetectionInfo(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-begin");

        // One flow sends two requests: status first, then info.
        mLorvevelAncMgr.getEnvironmentDetectionStatus();

        mLorvevelAncMgr.getEnvironmentDetectionInfo();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionInfo-end");
    }

    @Override
    public final void getEnvironmentDetectionStatus(LorvevelDeviceListener called) {
        gLogger.d(TAG, "function = getEnvironmentDetectionStatus");

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                called);

        mLorvevelSDK.addFlow(flow);
    }

    public final void doGetEnvironmentDetectionStatus(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-begin");

        mLorvevelAncMgr.getEnvironmentDetectionStatus();

        gLogger.d(TAG, "function = doGetEnvironmentDetectionStatus-end");
    }

    @Override
    public final void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener called) {
        gLogger.d(TAG, "function = setEnvironmentDetectionStatus");

        HashMap<String, Object> param = new HashMap<>();
        // Boxed as Integer; doSetEnvironmentDetectionStatus unboxes it with an (int) cast.
        param.put("KEY_ENVIRONMENT_DETECTION_STATUS", status);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS,
                LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS,
                param,
                called);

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

    /**
     * This method and the ones below it that only log "Not Support" never use the listener, so the
     * caller gets no callback.
     */
    @Override
    public final void getPairingModeState(LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setPairingModeState(int state, LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getLinkHistory(LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void setDeviceLink(byte[] addr, int type, LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getSealingStatusWithMusic(String targetAddress, LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getWindInfo(LorvevelDeviceListener called) {
        gLogger.e(TAG, "error = Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionStatus(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqInfo(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncStatus(LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void getFullAdaptiveAncPerformance(int mode, LorvevelDeviceListener called) {
        gLogger.e(TAG, "Not Support");
    }

    @Override
    public final void scanLeAudioBroadcastSource(int mode, LorvevelDeviceListener called) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_BIS_SCAN_MODE", mode);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SCAN_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SCAN_BROADCAST_SOURCE,
                param,
                called
        );
        // Unlike the ANC flows above, the LE Audio flows carry their own execution and update
        // handlers.
        flow.setExecution(this::doScanLeAudioBroadcastSourceFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    public final void doScanLeAudioBroadcastSourceFlow(FlowObj flowObj) {
        gLogger.d(TAG, "doScanLeAudioBroadcastSource-begin");

        // Must be read under the same key that scanLeAudioBroadcastSource stored.
        int mode = (int) flowObj.getParameter().get("KEY_BIS_SCAN_MODE");
        doScanLeAudioBroadcastSourceBisCmd(flowObj, mode);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    private void doScanLeAudioBroadcastSourceBisCmd(FlowObj obj, final int mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_SCAN_BROADCAST_SOURCE");
        // Only the low 8 bits of mode are sent. For example, 300 goes out as 44 and 256 as 0.
        stage.setRequestUInt8("scan_mode", (byte) mode);
        // The result reports the requested mode, not a value read back from the device.
        stage.onSendCompletion((status, mmiStage) -> {
            // Exceptions from performResult become a failed result for this flow instead of
            // escaping the completion callback.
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
    public final void selectLeAudioBroadcastSource(LorvevelLeAudioBroadcastSource src, LorvevelDeviceListener called) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_BIS_BROADCAST_SOURCE", src);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SELECT_BROADCAST_SOURCE_BIS,
                LorvevelMessageID.LEAUDIO_SELECT_BROADCAST_SOURCE,
                param,
                called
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
        // The address type and advertising SID are cut to their low 8 bits.
        stage.setRequestUInt8("source_addr_type", (byte) src.getAddrType());
        stage.setRequestUInt8("source_adv_sid", (byte) src.getAdvertisingSid());
        stage.onSendCompletion((status, mmiStage) -> {
            try {
                // The result echoes the source object passed in.
                performResult(obj, status, src);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelMmiMgr1568.sendCmd(stage);
    }

    @Override
    public final void playLeAudioBisSubGroup(LorvevelLeAudioSubGroup sub, LorvevelDeviceListener called) {
        HashMap<String, Object> param = new HashMap<>();
        // The key is spelled SBUGROUP. doPlayLeAudioBisSubGroupFlow reads the same spelling, so
        // both must change together.
        param.put("KEY_BIS_PLAY_SBUGROUP", sub);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.PLAY_SUBGROUP_BIS,
                LorvevelMessageID.LEAUDIO_PLAY_BIS,
                param,
                called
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

    private void doPlayLeAudioBisSubGroupCmd(FlowObj obj, final LorvevelLeAudioSubGroup sub) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_PLAY_BIS");
        // Only the low 8 bits of sub.index are sent. For example, index 257 selects subgroup 1.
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
    public final void stopLeAudioBis(LorvevelDeviceListener called) {
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.STOP_BIS,
                LorvevelMessageID.LEAUDIO_STOP_BIS,
                called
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

    private void doStopLeAudioBisCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr1568, context, "LEAUDIO_STOP_BIS");
        stage.onSendCompletion((status, mmiStage) -> {
            // The flow result is true only for status 0. Every other status is reported as false,
            // not as a failure.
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
    public final void resetLeAudioBis(LorvevelDeviceListener called) {
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESET_BIS,
                LorvevelMessageID.LEAUDIO_BIS_RESET,
                called
        );
        flow.setExecution(this::doResetLeAudioBisFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

}
