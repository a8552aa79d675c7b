package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeParameter;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;

/**
 * Hearing-aid and PSAP control. Each public call packs its arguments into a map and queues a
 * FlowObj on mLorvevelSDK. The flow's execution method checks device capability, then sends a
 * HaStage through mLorvevelHaMgr. The stage's completion callback reports through performResult, or
 * through performFailResult if it throws.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = LorvevelHaControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelHaMgr mLorvevelHaMgr;

    private void doGetMixModeSettingCmd(FlowObj flow){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        // config_type selects which setting the shared GET_HA_CONFIG and SET_HA_CONFIG commands
        // address. The getter and setter for mix mode must use the same type.
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MIXMODE_TOTALSETTING.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                // The response must hold at least 9 bytes. A shorter or null array throws while
                // indexing, and the catch below turns that into a failed result.
                byte[] mode = rsp.getResponseArray("data");

                // Index 0 is A2DP, 1 is SCO and 2 is VP, matching the argument order of
                // LorvevelHaMixModeSetting and the encoder in doSetMixModeSettingCmd.
                LorvevelHaMixModeParameter p[] = new LorvevelHaMixModeParameter[3];

                // 3 bytes per mode (A2DP, SCO, VP): flags, left gain, right gain.
                // A2DP keeps its DRC/MFA flags at bits 3-6, the others at bits 1-4.
                for (int i = 0; i < 3; i ++) {
                    // The same flag byte decodes differently per mode. For example, 0x19 on A2DP
                    // means on plus left and right DRC, but on SCO or VP it means on plus left and
                    // right MFA.
                    if(i == 0) {
                        boolean OnOff = ((mode[i * 3] & 0x01) > 0) ? true : false;
                        boolean LeftDrcOnOff = ((mode[i * 3] >> 3 & 0x01) > 0)? true : false;
                        boolean RightDrcOnOff = ((mode[i * 3] >> 4 & 0x01) > 0) ? true : false;
                        boolean LeftMfaOnOff = ((mode[i * 3] >> 5 & 0x01)> 0) ? true : false;
                        boolean RightMfaOnOff = ((mode[i * 3] >> 6 & 0x01) > 0) ? true : false;
                        // Gains stay signed Java bytes, so a raw 0xF6 is read as -10.
                        byte gain = mode[i * 3 + 1];
                        byte gain2 = mode[i * 3 + 2];
                        // The constructor takes the left DRC, left MFA and left gain group before
                        // the right group, which is not the order of the bits above.
                        p[i] = new LorvevelHaMixModeParameter(OnOff,LeftDrcOnOff,LeftMfaOnOff,gain,RightDrcOnOff,RightMfaOnOff,gain2);
                    }
                    else {
                        boolean OnOff = ((mode[i * 3] & 0x01) > 0) ? true : false;
                        boolean LeftDrcOnOff = ((mode[i * 3] >> 1 & 0x01) > 0)? true : false;
                        boolean RightDrcOnOff = ((mode[i * 3] >> 2 & 0x01) > 0) ? true : false;
                        boolean LeftMfaOnOff = ((mode[i * 3] >> 3 & 0x01)> 0) ? true : false;
                        boolean RightMfaOnOff = ((mode[i * 3] >> 4 & 0x01) > 0) ? true : false;
                        byte gain = mode[i * 3 + 1];
                        byte gain2 = mode[i * 3 + 2];
                        p[i] = new LorvevelHaMixModeParameter(OnOff,LeftDrcOnOff,LeftMfaOnOff,gain,RightDrcOnOff,RightMfaOnOff,gain2);
                    }

                }

                LorvevelHaMixModeSetting data = new LorvevelHaMixModeSetting(p[0],p[1],p[2]);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void setMixModeSetting(LorvevelHaMixModeSetting mixModeSetting, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();

        // The keys must match those read back in doSetMixModeSettingFlow. Gains are later cast
        // with (int), so they must box as Integer or the flow throws a ClassCastException.
        parameter.put("KEY_HA_MIXMODE_A2DP_ONOFF", mixModeSetting.getA2dpParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF", mixModeSetting.getA2dpParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF", mixModeSetting.getA2dpParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF", mixModeSetting.getA2dpParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF", mixModeSetting.getA2dpParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_A2DP_LEFT_GAIN", mixModeSetting.getA2dpParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN", mixModeSetting.getA2dpParam().getRightGain());

        parameter.put("KEY_HA_MIXMODE_SCO_ONOFF", mixModeSetting.getScoParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF", mixModeSetting.getScoParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF", mixModeSetting.getScoParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF", mixModeSetting.getScoParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF", mixModeSetting.getScoParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_SCO_LEFT_GAIN", mixModeSetting.getScoParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_SCO_RIGHT_GAIN", mixModeSetting.getScoParam().getRightGain());

        parameter.put("KEY_HA_MIXMODE_VP_ONOFF", mixModeSetting.getVpParam().getOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF", mixModeSetting.getVpParam().getLeftDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF", mixModeSetting.getVpParam().getRightDrcOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF", mixModeSetting.getVpParam().getLeftMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF", mixModeSetting.getVpParam().getRightMfaOnOff());
        parameter.put("KEY_HA_MIXMODE_VP_LEFT_GAIN", mixModeSetting.getVpParam().getLeftGain());
        parameter.put("KEY_HA_MIXMODE_VP_RIGHT_GAIN", mixModeSetting.getVpParam().getRightGain());

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING,
                parameter,
                listener);
        // The flow runs when the SDK schedules it, not inside this call.
        flow.setExecution(this::doSetMixModeSettingFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doSetMixModeSettingFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetMixModeSetting-begin");

        // Either HA or PSAP support is enough. Otherwise the flow is cancelled and nothing is sent
        // to the device.
        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        boolean setA2dpOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_ONOFF");
        // A missing key yields null, and unboxing it throws here. No catch guards this method.
        boolean setA2dpLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF");
        boolean setA2dpRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF");
        boolean setA2dpLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF");
        boolean setA2dpRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF");
        int setA2dpLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_LEFT_GAIN");
        int setA2dpRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_A2DP_RIGHT_GAIN");

        boolean setScoOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_ONOFF");
        boolean setScoLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF");
        boolean setScoRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF");
        boolean setScoLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF");
        boolean setScoRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF");
        int setScoLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_SCO_LEFT_GAIN");
        int setScoRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_SCO_RIGHT_GAIN");

        boolean setVpOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_ONOFF");
        boolean setVpLeftDrcOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF");
        boolean setVpRightDrcOnOff =(boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF");
        boolean setVpLeftMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF");
        boolean setVpRightMfaOnOff = (boolean)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF");
        int setVpLeftGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_VP_LEFT_GAIN");
        int setVpRightGain = (int)flow.getParameter().get("KEY_HA_MIXMODE_VP_RIGHT_GAIN");

        LorvevelHaMixModeParameter[] param = new LorvevelHaMixModeParameter[3];
        param[0] = new LorvevelHaMixModeParameter(setA2dpOnOff,setA2dpLeftDrcOnOff,setA2dpLeftMfaOnOff, setA2dpLeftGain, setA2dpRightDrcOnOff,setA2dpRightMfaOnOff, setA2dpRightGain);
        param[1] = new LorvevelHaMixModeParameter(setScoOnOff,setScoLeftDrcOnOff,setScoLeftMfaOnOff, setScoLeftGain, setScoRightDrcOnOff,setScoRightMfaOnOff, setScoRightGain);
        param[2] = new LorvevelHaMixModeParameter(setVpOnOff,setVpLeftDrcOnOff,setVpLeftMfaOnOff, setVpLeftGain, setVpRightDrcOnOff,setVpRightMfaOnOff, setVpRightGain);

        // The command is sent asynchronously, so the end log below can appear before the device
        // responds.
        doSetMixModeSettingCmd(flow, param[0], param[1], param[2]);

        gLogger.d(TAG, "function = doSetMixModeSetting-end");
    }

    private void doSetMixModeSettingCmd(FlowObj flow, LorvevelHaMixModeParameter a2dp, LorvevelHaMixModeParameter sco, LorvevelHaMixModeParameter vp){

        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MIXMODE_TOTALSETTING.getValue());

        LorvevelHaMixModeParameter p[] = new LorvevelHaMixModeParameter[3];
        p[0] = a2dp;
        p[1] = sco;
        p[2] = vp;
        // 9 bytes: three modes of three bytes each, in the order A2DP, SCO, VP. This must stay in
        // step with the decoder in doGetMixModeSettingCmd.
        byte data[] = new byte[9];
        for (int i = 0; i < 3; i ++) {
            // A2DP puts its DRC and MFA flags at bits 3-6, while SCO and VP use bits 1-4. For
            // example, A2DP with on and left DRC gives 0x09, but SCO with the same flags gives
            // 0x03.
            if(i == 0) {
                data[i * 3] = 0;
                data[i * 3] |=  (p[i].getOnOff()) ? 0x01 : 0;
                data[i * 3] |=  (p[i].getLeftDrcOnOff()) ? 0x01 << 3 : 0;
                data[i * 3] |=  (p[i].getRightDrcOnOff()) ? 0x01 << 4 : 0;
                data[i * 3] |=  (p[i].getLeftMfaOnOff()) ? 0x01 << 5 : 0;
                data[i * 3] |=  (p[i].getRightMfaOnOff()) ? 0x01 << 6 : 0;
                // Only the low 8 bits are kept. -10 becomes 0xF6, and 300 becomes 0x2C, so values
                // outside the byte range wrap without notice.
                data[i * 3 + 1] = (byte)(p[i].getLeftGain() & 0xFF);
                data[i * 3 + 2] = (byte)(p[i].getRightGain() & 0xFF);
            }
            else {
                data[i * 3] = 0;
                data[i * 3] |=  (p[i].getOnOff()) ? 0x01 : 0;
                data[i * 3] |=  (p[i].getLeftDrcOnOff()) ? 0x01 << 1 : 0;
                data[i * 3] |=  (p[i].getRightDrcOnOff()) ? 0x01 << 2 : 0;
                data[i * 3] |=  (p[i].getLeftMfaOnOff()) ? 0x01 << 3 : 0;
                data[i * 3] |=  (p[i].getRightMfaOnOff()) ? 0x01 << 4 : 0;
                data[i * 3 + 1] = (byte)(p[i].getLeftGain() & 0xFF);
                data[i * 3 + 2] = (byte)(p[i].getRightGain() & 0xFF);
            }
        }
        stage.setRequestArray("data",data);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                // The result echoes the parameters that were sent, not values read back from the
                // device.
                LorvevelHaMixModeSetting setting = new LorvevelHaMixModeSetting(p[0],p[1],p[2]);

                performResult(flow, sc, setting);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void getHearingTuningModeStatus(LorvevelDeviceListener listener){

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                listener);
        flow.setExecution(this::doGetTuningModeStatusFlow);
        flow.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doGetTuningModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doGetTuningModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        doGetTuningModeStatusCmd(flow);

        gLogger.d(TAG, "function = doGetTuningModeStatus-end");
    }

    private void doGetTuningModeStatusCmd(FlowObj flow){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTUNINGMODE_SWITCH.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                byte[] status = rsp.getResponseArray("data");
                // Bit 0 is left and bit 1 is right, so 0x03 gives 1 for both sides and 0x02 gives
                // left 0, right 1. An empty array throws and is reported as a failure.
                int leftStatus = ((status[0] & 0x01) > 0) ? 1 : 0;
                int rightStatus = ((status[0] & 0x02) > 0) ? 1 : 0;

                LorvevelHaStatus data = new LorvevelHaStatus(leftStatus, rightStatus);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void setHearingTuningModeStatus(LorvevelHaStatus mode, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_TUNINGMODE_STATUS", mode);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_TUNING_MODE_STATUS,
                LorvevelMessageID.HA_TUNING_MODE_STATUS,
                parameter,
                listener);
        flow.setExecution(this::doSetTuningModeStatusFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doSetTuningModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetTuningModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        LorvevelHaStatus obj = (LorvevelHaStatus)flow.getParameter().get("KEY_HA_TUNINGMODE_STATUS");

        // A missing or null status parameter throws here when the getters are called.
        doSetTuningModeStatusCmd(flow, obj.getLeftStatus(), obj.getRightStatus());

        gLogger.d(TAG, "function = doSetTuningModeStatus-end");
    }

    private void doSetTuningModeStatusCmd(FlowObj flow, int left, int right){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTUNINGMODE_SWITCH.getValue());

        // Single flag byte: bit 0 is left and bit 1 is right. This is the layout
        // doGetTuningModeStatusCmd decodes.
        byte status[] = new byte[1];
        status[0] = 0;
        // Any nonzero value counts as on. left=5, right=0 sends 0x01.
        status[0] |=  (left == 0)? 0 : 1;
        status[0] |=  (right == 0)? 0 : 1 << 1;

        stage.setRequestArray("data", status);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                // This reports left and right exactly as the caller passed them, so a 5 comes back
                // as 5 even though only one bit went to the device.
                LorvevelHaStatus data = new LorvevelHaStatus(left, right);

                performResult(flow, sc, data);
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void getTestModeStatus(LorvevelDeviceListener listener){
        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                listener);
        flow.setExecution(this::doGetTestModeStatusFlow);
        flow.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doGetTestModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doGetTestModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        doGetTestModeStatusCmd(flow);

        gLogger.d(TAG, "function = doGetTestModeStatus-end");
    }

    private void doGetTestModeStatusCmd(FlowObj flow){

        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "GET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MPTESTMODE_SWITCH.getValue());

        stage.onSendCompletion((sc, rsp) -> {
            try{
                byte[] status = rsp.getResponseArray("data");

                // status[0] is a signed byte, so device values of 0x80 and above arrive negative.
                // For example, 0xFF becomes -1.
                performResult(flow, sc, Integer.valueOf(status[0]));
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void setTestModeStatus(int status, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_TESTMODE_STATUS", status);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_HA_TEST_MODE_STATUS,
                LorvevelMessageID.HA_TEST_MODE_STATUS,
                parameter,
                listener);
        flow.setExecution(this::doSetTestModeStatusFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doSetTestModeStatusFlow(FlowObj flow){
        gLogger.d(TAG, "function = doSetTestModeStatus-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        int status = (int)flow.getParameter().get("KEY_HA_TESTMODE_STATUS");

        doSetTestModeStatusCmd(flow, status);

        gLogger.d(TAG, "function = doSetTestModeStatus-end");
    }

    private void doSetTestModeStatusCmd(FlowObj flow, int status){
        HaStage stage = new HaStage(
                mLorvevelHaMgr,
                mLorvevelConnector.getLorvevelLinker().getContext(),
                "SET_HA_CONFIG"
        );

        stage.setRequestUInt16("config_type", (short) ConfigType.HA_MPTESTMODE_SWITCH.getValue());

        byte testmodeStatus[] = new byte[1];
        // The cast keeps only the low 8 bits. A status of 256 sends 0, while the callback still
        // reports 256.
        testmodeStatus[0] = (byte) status;

        stage.setRequestArray("data", testmodeStatus);

        stage.onSendCompletion((sc, rsp) -> {
            try{
                performResult(flow, sc, Integer.valueOf(status));
            }
            catch (Exception e){
                gLogger.e(e);
                performFailResult(flow, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    public final void restoreHearingAidSetting(int restoreType, LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_RESTORE_TYPE", restoreType);

        FlowObj flow = new FlowObj(
                LorvevelSDK.FLOW_ENUM.RESTORE_HA_SETTING,
                LorvevelMessageID.HA_RESTORE_SETTING,
                parameter,
                listener);
        flow.setExecution(this::doRestoreHaSettingFlow);
        flow.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flow);
    }

    final void doRestoreHaSettingFlow(FlowObj flow){
        gLogger.d(TAG, "function = doRestoreHaSetting-begin");

        if(!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport()
                || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())){
            performCancelResult(flow, "Device does not support this API.");
            return;
        }

        //input
        int status = (int)flow.getParameter().get("KEY_HA_RESTORE_TYPE");

        doRestoreSettingCmd(flow, status);

        gLogger.d(TAG, "function = doRestoreHaSetting-end");
    }

}
