package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libanc.LorvevelAncListener;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi158x.LorvevelMmiListener158x;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelLeAudioBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelLeAudioSubGroup;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;

/**
 * Device function control for Lorvevel AB158x series devices.
 */
public class AB158xDeviceControl extends SDKBaseControl implements LorvevelDeviceControl, LorvevelMmiListener, LorvevelMmiListener1568, LorvevelMmiListener158x, LorvevelAncListener {
    protected String TAG = AB158xDeviceControl.class.getSimpleName();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelMmiMgr158x mLorvevelMmiMgr158x;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelAncMgr mLorvevelAncMgr;
    volatile boolean mIsPartnerExisting = false; // for full adaptive anc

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

        // This flow, like the performance and feature capability flows, sets no execution or
        // update handler here, unlike the LE Audio flows.
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_FULL_ADAPTIVE_ANC_STATUS,
                LorvevelMessageID.FULL_ADAPTIVE_ANC_STATUS, parameters, listener);
        mLorvevelSDK.addFlow(obj);
    }

    public final void doSetFullAdaptiveAncStatus(FlowObj obj){
        gLogger.d(TAG, "doSetFullAdaptiveAncStatus-begin");
        // The stored value must be a boxed Integer, or the cast back to int throws
        // ClassCastException. Each UI_ANC_FILTER ordinal becomes the device index 1 to 4. A value
        // that matches none of the four ordinals is kept as given, so it passes the range check
        // below only if it is already 1 to 4.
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
        // These casts unbox the stored objects, so each value must have been put in as a Byte. Any
        // other boxed type throws ClassCastException here, before any range check runs.
        byte mode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_MODE");
        byte powerSavingMode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_POWER_SAVING_MODE");
        byte activeRate = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_ACTIVE_RATE");
        byte passiveRate = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_PASSIVE_RATE");
        byte freezeEngineeringMode = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_FREEZE_ENGINEERING_MODE");
        byte coefficientUpdateTime = (byte)obj.getParameter().get("KEY_FULL_ADAPTIVE_ANC_COEF_UPDATE_TIME");

        // All checks run before anything is sent. The first one that fails cancels the flow
        // through updateCancelResult, and no command reaches the device. Active rate, passive rate
        // and coefficient update time are not range-checked and go out as given.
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
        // Mode 0, 1 and 2 are sent as 12, 10 and 11; for example, mode 1 goes out as 10. The
        // initial 12 is only a fallback, because the check above already limits mode to 0 to 2.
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
        // Sync mode is 1 unless the device's reported capabilities say the ANC sync mode field is
        // supported, in which case 2 is sent.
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
        // The partner flag is stored in the flow parameters before the index check, so it is
        // present even when the flow is cancelled.
        obj.getParameter().put("PARTNER_EXIST",mIsPartnerExisting);
        if(index >4 || index <1 ){
            String message = "Unsupported ANC index = " + index;
            gLogger.d(TAG, "error = doGetFullAdaptiveAncPerformance: " + message);
            updateCancelResult(obj, message);
            return;
        }
        // This is always true here, so every performance query asks the manager to swap.
        boolean needToSwap = true;
        mLorvevelAncMgr.getFullAdaptiveAncPerformanceData(index, needToSwap, mIsPartnerExisting);
        gLogger.d(TAG, "doGetFullAdaptiveAncPerformance-end");
    }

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


    /**
     * This runs when the SDK executes the queued flow. The "-end" log only means the command was
     * handed to the manager; the result arrives later in the completion handler.
     */
    public final void doScanLeAudioBroadcastSourceFlow(FlowObj obj){
        gLogger.d(TAG, "doScanLeAudioBroadcastSource-begin");

        int scanMode = (int)obj.getParameter().get("KEY_BIS_SCAN_MODE");
        doScanLeAudioBroadcastSourceBisCmd(obj, scanMode);

        gLogger.d(TAG, "doScanLeAudioBroadcastSource-end");
    }

    private void doScanLeAudioBroadcastSourceBisCmd(FlowObj obj, int scanMode){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_SCAN_BROADCAST_SOURCE");

        // Like every UInt8 field, this is narrowed to one byte, so only the low eight bits of
        // scanMode are sent.
        stage.setRequestUInt8("scan_mode", (byte) scanMode);
        // Any exception from performResult is logged and turned into performFailResult, so the
        // flow still gets a final result instead of the exception escaping the callback.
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

    private void doSelectLeAudioBroadcastSourceCmd(FlowObj obj, LorvevelLeAudioBroadcastSource source){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        // getAddr() must hold at least six bytes. A shorter array throws
        // ArrayIndexOutOfBoundsException while the request is filled, before the completion
        // handler is set and before anything is sent, and this method does not catch it. The bytes
        // go out reversed: for an address {0x0A,0x0B,0x0C,0x0D,0x0E,0x0F}, source_bd_addr_0 gets
        // 0x0F and source_bd_addr_5 gets 0x0A.
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_SELECT_BROADCAST_SOURCE");

        // BD ADDR UNIT LSB to MSB -> source_bd_addr_0 ~ source_bd_addr_5

        stage.setRequestUInt8("source_bd_addr_0", source.getAddr()[5]);
        stage.setRequestUInt8("source_bd_addr_1", source.getAddr()[4]);
        stage.setRequestUInt8("source_bd_addr_2", source.getAddr()[3]);
        stage.setRequestUInt8("source_bd_addr_3", source.getAddr()[2]);
        stage.setRequestUInt8("source_bd_addr_4", source.getAddr()[1]);
        stage.setRequestUInt8("source_bd_addr_5", source.getAddr()[0]);
        // Address type and advertising SID are narrowed to one byte, so only the low eight bits
        // are kept; a value of 256 would be sent as 0.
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

    private void doPlayLeAudioBisSubGroupCmd(FlowObj obj, LorvevelLeAudioSubGroup group){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_PLAY_BIS");

        // Only the low eight bits of group.index are sent. The index overload below sends a full
        // 32-bit value under a different stage name.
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

        // This is sent as a 32-bit field, so the index is not narrowed, unlike sub_group_idx.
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

    private void doStopLeAudioBisCmd(FlowObj obj){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_STOP_BIS");

        stage.onSendCompletion((err, s) -> {
                    boolean isOk;

                    // isOk is true only for err 0 and false for any other code. Either way the
                    // outcome is delivered through performResult.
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
        // The update goes through performReadResult, while the other LE Audio flows in this class
        // use performChangedResult.
        obj.setUpdate((c, m) -> { performReadResult(c, m); });

        mLorvevelSDK.addFlow(obj);
    }

    public final void doGetLeAudioBisStateFlow(FlowObj obj){
        gLogger.d(TAG, "doGetLeAudioBisState-begin");

        doGetLeAudioBisStateCmd(obj);

        gLogger.d(TAG, "doGetLeAudioBisState-end");
    }

    private void doGetLeAudioBisStateCmd(FlowObj obj){
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        MmiStage stage = new MmiStage(mLorvevelMmiMgr158x, context, "LEAUDIO_GET_BIS_STATE");

        // Reading stateType inside the try means a missing or unreadable response field ends the
        // flow through performFailResult.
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
        // The map holds the caller's array reference, so any change the caller makes to the array
        // before the flow runs is what gets sent. This class makes no length check on the code.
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

    public final void doGetAudioFeatureCapability(FlowObj obj){
        gLogger.d(TAG, "doGetAudioFeatureCapability-begin");

        //MMI cmd
        mLorvevelMmiMgr158x.getAudioFeatureCapability();

        gLogger.d(TAG, "doGetAudioFeatureCapability-end");
    }
}
