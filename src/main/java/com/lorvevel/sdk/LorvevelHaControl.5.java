package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaEQBand;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hearing-aid control. Each public call packs its arguments into a FlowObj and queues it on the
 * SDK; the do*Flow method later checks for HA or PSAP support and sends one or more HaStage
 * commands. Get flows update through performReadResult and set flows through performChangedResult.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    // Define TAG for Log
    String TAG = "LorvevelHaControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;
    LorvevelConnector mLorvevelConnector;
    /**
     * Shared between the two user EQ reads: the gain response creates it and the switch response
     * fills in its on/off flags and reports it.
     */
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;

    @Override
    public final void setBeamformingSetting(LorvevelBeamformingSetting beamformingSetting, LorvevelDeviceListener lorvevelDeviceListener){
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_BEAMFORMING_ONOFF",beamformingSetting.getBeamformingOnOff());
        param.put("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF",beamformingSetting.getbeamformingModeControlOnOff());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING,
                param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetBeamformingSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetBeamformingSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetBeamformingSetting-begin");
        // The on/off flags are unboxed from the param map, so the key strings must match those
        // used in setBeamformingSetting exactly.
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean onOff = (boolean) flowObj.getParameter().get("KEY_HA_BEAMFORMING_ONOFF");
            boolean onOffModControl = (boolean) flowObj.getParameter().get("KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF");
            doSetBeamformingSettingCmd(flowObj, onOff,onOffModControl);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            // Returns before the end log, so only the begin log appears for unsupported devices.
            return;
        }
        gLogger.d( TAG, "function = doSetBeamformingSetting-end");
    }

    private void doSetBeamformingSettingCmd(FlowObj flowObj, boolean beamformingOnOff, boolean modeControlOnOff) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.BEAMFORMING_SETTINGS.getValue());
        // One byte: bit 0 is beamforming on/off and bit 1 is mode control. Both true gives 0x03;
        // only mode control gives 0x02.
        byte[] false_true = new byte[]{0};
        false_true[0] = (byte) (beamformingOnOff ? 1:0);
        false_true[0] = (byte) (false_true[0] | (byte) ((modeControlOnOff ? 1:0)<<1));
        sendStage.setRequestArray("data", false_true);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // Reports the values that were requested, not a readback from the device.
                LorvevelBeamformingSetting beamformingSetting = new LorvevelBeamformingSetting(beamformingOnOff,modeControlOnOff);
                performResult(flowObj, status, beamformingSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getAfcSetting( LorvevelDeviceListener lorvevelDeviceListener){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AFC_SETTING, LorvevelMessageID.HA_AFC_SETTING, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetAfcSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetAfcSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetAfcSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            doGetAfcSettingCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetAfcSetting-end");
    }

    private void doGetAfcSettingCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type", (short) ConfigType.HA_AFC_CONFIG.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try {
                byte[] bytes = stage.getResponseArray("data");
                // Bit 0 is left AFC and bit 1 is right AFC. The sign extension from the int cast
                // does not matter because only bit 0 survives the mask.
                boolean KEY_HA_LEFT_AFC_ONOFF = (bytes[0]&(1<<0))>0;
                boolean KEY_HA_RIGHT_AFC_ONOFF = (((int)bytes[0]>>1)&(1<<0))>0;
                LorvevelHaAfcSetting afcSetting = new LorvevelHaAfcSetting(KEY_HA_LEFT_AFC_ONOFF,KEY_HA_RIGHT_AFC_ONOFF);
                performResult(flowObj, status, afcSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    @Override
    public final void setAfcSetting(LorvevelHaAfcSetting hearingAssistanceAfcSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_LEFT_AFC_ONOFF",hearingAssistanceAfcSetting.getLeftAfcOnOff());
        param.put("KEY_HA_RIGHT_AFC_ONOFF",hearingAssistanceAfcSetting.getRightAfcOnOff());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AFC_SETTING,LorvevelMessageID.HA_AFC_SETTING, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetAfcSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetAfcSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetAfcSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean leftonOff = (boolean) flowObj.getParameter().get("KEY_HA_LEFT_AFC_ONOFF");
            boolean rightonOff = (boolean) flowObj.getParameter().get("KEY_HA_RIGHT_AFC_ONOFF");
            doSetAfcSettingCmd(flowObj, leftonOff,rightonOff);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doSetAfcSetting-end");
    }

    private void doSetAfcSettingCmd(FlowObj flowObj, boolean leftonOff,boolean rightonOff) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_AFC_CONFIG.getValue());
        // Same bit layout that getAfcSetting decodes: bit 0 left, bit 1 right.
        byte[] false_true = new byte[]{0};
        false_true[0] = (byte) (leftonOff ? 1:0);
        false_true[0] = (byte) (false_true[0] | (byte) ((rightonOff ? 1:0)<<1));
        sendStage.setRequestArray("data", false_true);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // Reports the requested values, not a readback.
                LorvevelHaAfcSetting afcSetting = new LorvevelHaAfcSetting(leftonOff,rightonOff);
                performResult(flowObj, status, afcSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getInrSetting(LorvevelDeviceListener lorvevelDeviceListener){
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INR_SETTING,LorvevelMessageID.HA_INR_SETTING, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetInrSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetInrSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetInrSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            doGetInrSettingCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetInrSetting-end");
    }

    private void doGetInrSettingCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type", (short) ConfigType.HA_INR_CONFIG.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // Four bytes, left pair then right pair. In the first byte of each pair, bit 0 is
                // on/off and bits 1-4 are sensitivity (0 to 15); in the second byte, bits 0-1 are
                // intensity (0 to 3).
                byte[] data = stage.getResponseArray("data");
                boolean left_onOff = (data[0] & (1 << 0)) > 0;
                int left_sen = (data[0] >> 1) & 0x0F;
                int left_intensity = data[1] & 0x03;
                boolean right_onOff = (data[2] & (1 << 0)) > 0;
                int right_sen = (data[2] >> 1) & 0x0F;
                int right_intensity = data[3] & 0x03;
                LorvevelHaInrSetting hearingAssistanceInrSetting = new LorvevelHaInrSetting(
                        left_onOff,
                        left_sen,
                        left_intensity,
                        right_onOff,
                        right_sen,
                        right_intensity);
                performResult(flowObj, status, hearingAssistanceInrSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    @Override
    public final void setInrSetting(LorvevelHaInrSetting hearingAssistanceInrSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_LEFT_INR_ONOFF",hearingAssistanceInrSetting.getLeftInrOnOff());
        param.put("KEY_HA_LEFT_INR_SENSITIVITY",hearingAssistanceInrSetting.getLeftInrSensitivity());
        param.put("KEY_HA_LEFT_INR_INTENSITY",hearingAssistanceInrSetting.getLeftInrIntensity());
        param.put("KEY_HA_RIGHT_INR_ONOFF",hearingAssistanceInrSetting.getRightInrOnOff());
        param.put("KEY_HA_RIGHT_INR_SENSITIVITY",hearingAssistanceInrSetting.getRightInrSensitivity());
        param.put("KEY_HA_RIGHT_INR_INTENSITY",hearingAssistanceInrSetting.getRightInrIntensity());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INR_SETTING,LorvevelMessageID.HA_INR_SETTING, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetInrSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetInrSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doSetInrSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            boolean inrLeftOnOff = (boolean) flowObj.getParameter().get("KEY_HA_LEFT_INR_ONOFF");
            // The parameters are unboxed as int and boolean, so the keys and value types must
            // match those put in setInrSetting.
            int inrLeftSen = (int) flowObj.getParameter().get("KEY_HA_LEFT_INR_SENSITIVITY");
            int inrLeftIntensity = (int) flowObj.getParameter().get("KEY_HA_LEFT_INR_INTENSITY");
            boolean inrRightOnOff = (boolean) flowObj.getParameter().get("KEY_HA_RIGHT_INR_ONOFF");
            int inrRightSen = (int) flowObj.getParameter().get("KEY_HA_RIGHT_INR_SENSITIVITY");
            int inrRightIntensity = (int) flowObj.getParameter().get("KEY_HA_RIGHT_INR_INTENSITY");
            doSetInrSettingCmd(flowObj, inrLeftOnOff, inrLeftSen, inrLeftIntensity, inrRightOnOff, inrRightSen, inrRightIntensity);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doSetInrSetting-end");
    }

    private void doSetInrSettingCmd(FlowObj flowObj, boolean inrLeftOnOff, int inrLeftSen, int inrLeftIntensity, boolean inrRightOnOff, int inrRightSen, int inrRightIntensity) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        // set data
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_INR_CONFIG.getValue());
        // Layout matches getInrSetting. For example, left on, sensitivity 5 and intensity 2 gives
        // data[0] = 0x0B and data[1] = 0x02.
        byte[] data = new byte[]{0,0,0,0};
        // left
        data[0] = (byte) (inrLeftOnOff ? 1:0);
        // & binds tighter than |, so the mask applies to the shifted sensitivity only. Values
        // above 15 lose their high bits: 17 is sent as 1.
        data[0] = (byte) (data[0] | (inrLeftSen<<1) & 0x1E);
        // Intensity keeps only its low two bits, so 5 is sent as 1.
        data[1] = (byte) (inrLeftIntensity & 0x03);
        // right
        data[2] = (byte) (inrRightOnOff ? 1:0);
        data[2] = (byte) (data[2] | (inrRightSen<<1) & 0x1E);
        data[3] = (byte) (inrRightIntensity & 0x03);
        sendStage.setRequestArray("data", data);
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // Reports the unmasked requested values, which can differ from what was sent when
                // they are out of range.
                LorvevelHaInrSetting hearingAssistanceInrSetting = new LorvevelHaInrSetting(
                        inrLeftOnOff,
                        inrLeftSen,
                        inrLeftIntensity,
                        inrRightOnOff,
                        inrRightSen,
                        inrRightIntensity);
                performResult(flowObj, status, hearingAssistanceInrSetting);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());

            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getHaUserEQSetting(LorvevelDeviceListener lorvevelDeviceListener){
        // Shares HA_EQ_INFO with the set call; the switch callback uses this ID to pick the plain
        // user EQ result.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_USER_EQ_SETTING,LorvevelMessageID.HA_EQ_INFO, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHaUserEQSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHaUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d( TAG, "function = doGetHaUserEQSetting-begin");
        if(this.mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || this.mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()){
            // Order matters here: the switch callback reads mLorvevelHaUserEQSetting, which only the
            // gain callback sets. Sending the switch read first would leave that field null or
            // holding an older read.
            doGetUserEQGainCmd(flowObj);
            doGetUserEQSwitchCmd(flowObj);
        }else{
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d( TAG, "function = doGetHaUserEQSetting-end");
    }

    private void doGetUserEQGainCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_USEREQ_GAIN.getValue());
        sendStage.onSendCompletion((status, stage) -> {
            try{
                // layout: left overall, 50 left gains, right overall, 50 right gains
                byte[] date = stage.getResponseArray("data");
                HashMap<Integer, Integer> gainLeftCh = new HashMap<>();
                HashMap<Integer, Integer> gainRightCh = new HashMap<>();
                // Bands are keyed i * 250, so 0 to 12250. For example, i = 3 gives key 750, whose
                // left gain is date[4] and right gain is date[55]. The bytes are signed, so 0xFF
                // becomes -1.
                for (int i = 0; i < 50; ++i) {
                    gainLeftCh.put((Integer) (i * 250), (int) date[i + 1]);
                    gainRightCh.put((Integer) (i * 250), (int) date[i + 1 + 51]);
                }
                LorvevelHaUserEQPayload left = new LorvevelHaUserEQPayload( date[0], gainLeftCh);
                LorvevelHaUserEQPayload right = new LorvevelHaUserEQPayload( date[51], gainRightCh);
                // On/off is left false here and set by the switch response.
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, left, false, right);
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);

    }

    private void doGetUserEQSwitchCmd(FlowObj flowObj) {
        Context context = this.mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage sendStage = new HaStage(mLorvevelHaMgr,context ,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.HA_USEREQ_SWITCH.getValue());
        // This one callback finishes three kinds of flow, chosen by message ID: plain user EQ,
        // coarse EQ, and compensation info.
        sendStage.onSendCompletion((status, stage) -> {
            try{
                byte[] data = stage.getResponseArray("data");
                // Bit 0 is the left switch and bit 1 the right.
                byte left_voiceSwitch = (byte) ((data[0]>>0) & 1);
                byte right_voiceSwitch = (byte) ((data[0]>>1) & 1);
                mLorvevelHaUserEQSetting.setLeftOnOff(left_voiceSwitch != 0);
                mLorvevelHaUserEQSetting.setRightOnOff(right_voiceSwitch != 0);
                if(flowObj.getMsgID() == LorvevelMessageID.HA_EQ_INFO){
                    performResult(flowObj, status, mLorvevelHaUserEQSetting);
                }else if(flowObj.getMsgID() == LorvevelMessageID.HA_COARSE_EQ_INFO){
                    // A null result from either side fails the whole flow before any band is
                    // built.
                    HashMap<Integer, Integer> convert32bandGainleftCh = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> convert32bandGainrightCh = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if(convert32bandGainleftCh==null || convert32bandGainrightCh==null){
                        gLogger.d( TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        performFailResult(flowObj, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        return;
                    }
                    LorvevelHaEQBand[] lorvevelEqBand1S = new LorvevelHaEQBand[16];
                    LorvevelHaEQBand[] lorvevelEqBand1S2 = new LorvevelHaEQBand[16];
                    // TreeMap orders the converted bands by ascending key, so the arrays come out
                    // low key first.
                    TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
                    TreeMap<Integer, Integer> map2 = new TreeMap<Integer, Integer>();

                    map.putAll(convert32bandGainleftCh);
                    map2.putAll(convert32bandGainrightCh);
                    int index = 0;
                    // The arrays hold 16 entries. More than 16 converted bands would overflow and
                    // fail the flow through the catch; fewer leave trailing nulls.
                    for (Map.Entry<Integer,Integer> i : map.entrySet()) {
                        lorvevelEqBand1S[index] = new LorvevelHaEQBand(i.getKey(),i.getValue());
                        index++;
                    }
                    index = 0;
                    for (Map.Entry<Integer,Integer> i : map2.entrySet()) {
                        lorvevelEqBand1S2[index] = new LorvevelHaEQBand(i.getKey(),i.getValue());
                        index++;
                    }

                    LorvevelHaCoarseUserEQPayload left = new LorvevelHaCoarseUserEQPayload( mLorvevelHaUserEQSetting.getLeftBand().getOverall(), lorvevelEqBand1S);
                    LorvevelHaCoarseUserEQPayload right = new LorvevelHaCoarseUserEQPayload( mLorvevelHaUserEQSetting.getRightBand().getOverall(), lorvevelEqBand1S2);
                    LorvevelHaCoarseUserEQSetting setting = new LorvevelHaCoarseUserEQSetting(
                                                                                    mLorvevelHaUserEQSetting.getLeftOnOff(),
                                                                                    left,
                                                                                    mLorvevelHaUserEQSetting.getRightOnOff(),
                                                                                    right);
                    performResult(flowObj, status, new LorvevelHaCoarseUserEQInfo(setting));
                }else if(flowObj.getMsgID() == LorvevelMessageID.HA_COMPENSATION_INFO){
                    // This reports the info the caller stored in the flow, not data read from the
                    // device. The EQ reads above only have to succeed first.
                    LorvevelHaCompensationInfo info = (LorvevelHaCompensationInfo)flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
                    performResult(flowObj, status, info);
                }
            }catch(Exception e){
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(sendStage);
    }

    @Override
    public final void setHaUserEQSetting(LorvevelHaUserEQSetting haUserEQSetting, LorvevelDeviceListener lorvevelDeviceListener){
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_USER_EQ_LEFT_ONOFF",haUserEQSetting.getLeftOnOff());
        param.put("KEY_HA_USER_EQ_LEFT_OVERALL",haUserEQSetting.getLeftBand().getOverall());
        param.put("KEY_HA_USER_EQ_LEFT_BANDS",haUserEQSetting.getLeftBand().getBands());
        param.put("KEY_HA_USER_EQ_RIGHT_ONOFF",haUserEQSetting.getRightOnOff());
        param.put("KEY_HA_USER_EQ_RIGHT_OVERALL",haUserEQSetting.getRightBand().getOverall());
        param.put("KEY_HA_USER_EQ_RIGHT_BANDS",haUserEQSetting.getRightBand().getBands());

        // The band maps go into the flow as the caller's own references.
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_USER_EQ_SETTING,LorvevelMessageID.HA_EQ_INFO, param, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetHaUserEQSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }

}
