package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Each public sidetone call queues a FlowObj on LorvevelSDK. The matching do...Flow method runs
 * later, when the SDK executes it. That method checks the capability, then sends one HaStage
 * command whose completion callback finishes the flow.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl{
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;
    LorvevelConnector mLorvevelConnector;

    private int mSidetoneRunningModeIndex;

    /**
     * Sends the sidetone specific-mode table for one mode as a 4-byte payload: mode index, the
     * feature switch bitmask, the low byte of the NR level, and a zero byte. The result reported
     * to the listener is rebuilt from the request values, not from the device reply.
     */
    private void doSetSidetoneSpecificModeTableCmd(FlowObj flowObj, LorvevelHaSpecificModeSetting setting) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        // The enum value is narrowed to short for the UInt16 request field.
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_SPECIFIC_MODE_TABLE.getValue());
        int index = setting.getIndex();
        // one on/off bit per feature, bit 0 to bit 7
        byte switches = (byte)((setting.getTable().getLeftMFAOnOff()?1:0)
                | (setting.getTable().getRightMFAOnOff()?1:0)<<1
                | (setting.getTable().getLeftLowCutOnOff()?1:0)<<2
                | (setting.getTable().getRightLowCutOnOff()?1:0)<<3
                | (setting.getTable().getNROnOff()?1:0)<<4
                | (setting.getTable().getBeamformingOnOff()?1:0)<<5
                | (setting.getTable().getLeftInrOnOff()?1:0)<<6
                | (setting.getTable().getRightInrOnOff()?1:0)<<7);
        // Byte layout is [index, switches, NR level, 0]. For example, index 2 with left MFA and NR
        // on and NR level 3 gives {0x02, 0x11, 0x03, 0x00}.
        byte[] data = new byte[4];
        // Only the low 8 bits of the index are sent, so index 256 would go out as 0.
        data[0] = (byte)index;
        data[1] = switches;
        // The NR level is cut to its low byte, so a level of 300 is sent as 44.
        data[2] = (byte)(setting.getTable().getNRLevel() & 0xff);
        data[3] = 0;
        sendStage.setRequestArray("data",data);
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // The running flag is 1 only when this index equals mSidetoneRunningModeIndex.
                // Otherwise it is 0.
                LorvevelHaSpecificModeSetting result = new LorvevelHaSpecificModeSetting(index, setting.getTable(),
                        index == mSidetoneRunningModeIndex ? 1 : 0);
                LinkedList<LorvevelHaSpecificModeSetting> list = new LinkedList<>();
                list.add(result);
                performResult(flowObj,code,list);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getSidetoneWnrOnOff(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_WNR_ONOFF, LorvevelMessageID.SIDETONE_WNR_SWITCH, delegate);
        flow.setExecution(this::doGetSidetoneWnrOnOffFlow);
        // Get flows report through performReadResult, while the set flows below use
        // performChangedResult.
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneWnrOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG,"function = doGetSidetoneWnrOnOff-begin");
        // Every sidetone flow in this class is gated on the same sidetone-with-beamforming
        // capability. On an unsupported device the flow is cancelled before any command is sent.
        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneWnrOnOffCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneWnrOnOff-end");
    }

    private void doGetSidetoneWnrOnOffCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        // The same config type is used for the get and the set of the WNR switch.
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_WNR_SWITCH.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                byte[] responseData = stage.getResponseArray("data");
                // Only the first response byte is used, and it is a signed byte, so 0xFF is
                // reported as -1. An empty or missing data array throws, and the catch turns that
                // into a failure result.
                performResult(flowObj,code,Integer.valueOf((int)(responseData[0])));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);
    }


    @Override
    public final void setSidetoneWnrOnOff(int onOff,LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_WNR_ONOFF",onOff);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_WNR_ONOFF, LorvevelMessageID.SIDETONE_WNR_SWITCH, params, delegate);
        flow.setExecution(this::doSetSidetoneWnrOnOffFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneWnrOnOffFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneWnrOnOff-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        // The key must match the one put into the map in setSidetoneWnrOnOff. The cast unboxes the
        // stored Integer, and a missing key would throw here.
        doSetSidetoneWnrOnOffCmd(flowObj,(int)flowObj.getParameter().get("KEY_SIDETONE_WNR_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneWnrOnOff-end");

    }

    private void doSetSidetoneWnrOnOffCmd(FlowObj flowObj, int onOff) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_WNR_SWITCH.getValue());
        // The switch value is sent as a single byte, so only the low 8 bits of onOff reach the
        // device.
        sendStage.setRequestArray("data",new byte[]{(byte)onOff});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // The value echoed back is the one requested, not one read back from the device.
                performResult(flowObj,code,onOff);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }


    @Override
    public final void getSidetoneBeamformingSetting(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_BEAMFORMING_SETTING, LorvevelMessageID.SIDETONE_BEAMFORMING_SETTING, delegate);
        flow.setExecution(this::doGetSidetoneBeamformingSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneBeamformingSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doGetSidetoneBeamformingSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneBeamformingSettingCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneBeamformingSetting-end");

    }

    private void doGetSidetoneBeamformingSettingCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        // The get and set beamforming commands share SIDETONE_BEAMFORMING_SETTINGS, so their bit
        // layouts must stay in step.
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_BEAMFORMING_SETTINGS.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // Only the first byte of the reply is decoded. Any bits above bit 1 are ignored.
                byte responseData = stage.getResponseArray("data")[0];
                // Bit 0 is beamforming and bit 1 is mode control. For example, 0x02 gives (false,
                // true) and 0x03 gives (true, true). Masking with 0x01 after the shift discards
                // any sign extension from the signed byte.
                performResult(flowObj,code,new LorvevelBeamformingSetting((responseData&0x01)>0, (responseData>>1&0x01)>0));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void setSidetoneBeamformingSetting(LorvevelBeamformingSetting setting, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_BEAMFORMING_ONOFF",setting.getBeamformingOnOff());
        params.put("KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF",setting.getbeamformingModeControlOnOff());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_BEAMFORMING_SETTING, LorvevelMessageID.SIDETONE_BEAMFORMING_SETTING, params, delegate);
        flow.setExecution(this::doSetSidetoneBeamformingSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneBeamformingSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneBeamformingSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        // Both keys must match those put in setSidetoneBeamformingSetting. A null Boolean value
        // would throw while unboxing.
        doSetSidetoneBeamformingSettingCmd(flowObj,(boolean)flowObj.getParameter().get("KEY_SIDETONE_BEAMFORMING_ONOFF"),
                (boolean)flowObj.getParameter().get("KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneBeamformingSetting-end");

    }

    private void doSetSidetoneBeamformingSettingCmd(FlowObj flowObj, boolean beamforming, boolean beamformingModeControl) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_BEAMFORMING_SETTINGS.getValue());
        byte data0 = (byte)0;
        // Uses the same bit layout that the get decoder reads: beamforming on with mode control
        // off gives 0x01, and both on gives 0x03.
        data0 = (byte)((data0 | (beamforming?1:0))|(beamformingModeControl?1:0)<<1);
        sendStage.setRequestArray("data",new byte[]{data0});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                LorvevelBeamformingSetting setting= new LorvevelBeamformingSetting(beamforming,beamformingModeControl);
                performResult(flowObj,code,setting);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void getSidetoneAfcSetting(LorvevelDeviceListener delegate){
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_AFC_SETTING, LorvevelMessageID.SIDETONE_AFC_SETTING, delegate);
        flow.setExecution(this::doGetSidetoneAfcSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneAfcSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doGetSidetoneAfcSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doGetSidetoneAfcSettingCmd(flowObj);

        gLogger.d(TAG,"function = doGetSidetoneAfcSetting-end");

    }

    private void doGetSidetoneAfcSettingCmd(FlowObj flowObj) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"GET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_AFC_CONFIG.getValue());
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // The AFC reply uses one bit per side: bit 0 is left and bit 1 is right. Higher
                // bits are ignored.
                byte responseData = stage.getResponseArray("data")[0];
                performResult(flowObj,code,new LorvevelHaAfcSetting((responseData&0x01)>0, (responseData>>1&0x01)>0));
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void setSidetoneAfcSetting(LorvevelHaAfcSetting setting, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_LEFT_AFC_ONOFF",setting.getLeftAfcOnOff());
        params.put("KEY_SIDETONE_RIGHT_AFC_ONOFF",setting.getRightAfcOnOff());
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_AFC_SETTING, LorvevelMessageID.SIDETONE_AFC_SETTING, params, delegate);
        flow.setExecution(this::doSetSidetoneAfcSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneAfcSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doSetSidetoneAfcSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        // The keys must match those put in setSidetoneAfcSetting.
        doSetSidetoneAfcSettingCmd(flowObj,(boolean)flowObj.getParameter().get("KEY_SIDETONE_LEFT_AFC_ONOFF"),
                (boolean)flowObj.getParameter().get("KEY_SIDETONE_RIGHT_AFC_ONOFF"));

        gLogger.d(TAG,"function = doSetSidetoneAfcSetting-end");

    }

    private void doSetSidetoneAfcSettingCmd(FlowObj flowObj, boolean leftAFC, boolean rightAFC) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_AFC_CONFIG.getValue());
        byte data0 = (byte)0;
        // Left on with right off gives 0x01, and right on alone gives 0x02. This matches the
        // decoding in doGetSidetoneAfcSettingCmd.
        data0 = (byte)((data0 | (leftAFC?1:0))|(rightAFC?1:0)<<1);
        sendStage.setRequestArray("data",new byte[]{data0});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                LorvevelHaAfcSetting setting = new LorvevelHaAfcSetting(leftAFC, rightAFC);
                performResult(flowObj,code,setting);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    @Override
    public final void restoreSidetoneSetting(int restoreType, LorvevelDeviceListener delegate){
        HashMap<String ,Object> params = new HashMap<>();
        params.put("KEY_SIDETONE_RESTORE_TYPE",restoreType);
        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.RESTORE_SIDETONE_SETTING, LorvevelMessageID.SIDETONE_RESTORE_SETTING, params, delegate);
        flow.setExecution(this::doRestoreSidetoneSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doRestoreSidetoneSettingFlow(FlowObj flowObj) {

        gLogger.d(TAG,"function = doRestoreSidetoneSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()){
            performCancelResult(flowObj,"Device does not support this API.");
            return;
        }

        doRestoreSidetoneSettingCmd(flowObj,(int)flowObj.getParameter().get("KEY_SIDETONE_RESTORE_TYPE"));

        gLogger.d(TAG,"function = doRestoreSidetoneSetting-end");

    }

    private void doRestoreSidetoneSettingCmd(FlowObj flowObj, int restoreType) {

        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage sendStage = new HaStage(mLorvevelHaMgr,context,"SET_HA_CONFIG");
        sendStage.setRequestUInt16("config_type",(short)ConfigType.SIDETONE_RESTORE_SETTING.getValue());
        // The restore type is sent as one byte, so values above 255 keep only their low 8 bits.
        sendStage.setRequestArray("data",new byte[]{(byte) restoreType});
        sendStage.onSendCompletion((code, stage) -> {
            try{
                // The requested restore type is echoed as the result after the send completes.
                performResult(flowObj,code,restoreType);
            }catch (Exception e){
                gLogger.e(e);
                performFailResult(flowObj,e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(sendStage);

    }

    /**
     * Config type IDs are sent as the 16-bit config_type field of GET_HA_CONFIG and SET_HA_CONFIG.
     * All listed values fit below 32768, so the cast to short keeps them non-negative. A new entry
     * at 32768 or above would turn negative when cast.
     */
    enum ConfigType{
        HA_LEVEL_INDEX (2,"HA_LEVEL_INDEX"),
        HA_LEVEL_SYNC_SWITCH (3,"HA_LEVEL_SYNC_SWITCH"),
        HA_LEVEL_MODE_MAXCOUNT (4, "HA_LEVEL_MODE_MAXCOUNT"),
        HA_VOLUME_INDEX (5,"HA_VOLUME_INDEX"),
        HA_VOLUME_SYNC_SWITCH (6,"HA_VOLUME_SYNC_SWITCH"),
        HA_MODE_INDEX (7,"HA_MODE_INDEX"),
        HA_SPECIFIC_MODE_TABLE (8,"HA_SPECIFIC_MODE_TABLE"),
        HA_AEA_CONFIGURATION (9,"HA_AEA_CONFIGURATION"),
        HA_WNR_SWITCH (10,"HA_WNR_SWITCH"),
        BEAMFORMING_SETTINGS (11,"BEAMFORMING_SETTINGS"),
        HA_AFC_CONFIG (12,"HA_AFC_CONFIG"),
        HA_INR_CONFIG (13,"HA_INR_CONFIG"),
        HA_USEREQ_SWITCH (14,"HA_USEREQ_SWITCH"),
        HA_USEREQ_GAIN (15,"HA_USEREQ_GAIN"),
        HA_SPEAKER_REFERENCE (16,"HA_SPEAKER_REFERENCE"),
        HA_PURETONE_GENERATOR (17,"HA_PURETONE_GENERATOR"),
        HA_MIXMODE_TOTALSETTING (18,"HA_MIXMODE_TOTALSETTING"),
        HA_HEARINGTUNINGMODE_SWITCH (19,"HA_HEARINGTUNINGMODE_SWITCH"),
        HA_MPTESTMODE_SWITCH (20,"HA_MPTESTMODE_SWITCH"),
        HA_RESTORE_SETTING (21,"HA_RESTORE_SETTING"),
        HA_MUTE (23,"HA_MUTE"),
        HA_HOWLING_DETECTION (24,"HA_HOWLING_DETECTION"),
        HA_MPO_ADJUSTMENT (25,"HA_MPO_ADJUSTMENT"),
        HA_INEAR_DETECTION (26,"HA_INEAR_DETECTION"),
        HA_MIC_CONTROL (28,"HA_MIC_CONTROL"),
        HA_HEARINGTESTMODE_SWITCH (32,"HA_HEARINGTESTMODE_SWITCH"),

        HEAR_THROUGH_SWITCH (4097,"HEAR_THROUGH_SWITCH"),
        HEAR_THROUGH_MODE (4098,"HEAR_THROUGH_MODE"),

        VIVIDPT_AFC_SWITCH (8193,"VIVIDPT_AFC_SWITCH"),
        VIVIDPT_LDNR_SWITCH (8194,"VIVIDPT_LDNR_SWITCH"),
        VIVIDPT_MODE (8197,"VIVIDPT_MODE"),
        VIVIDPT_GAINTABLE_MAXCOUNT (8198,"VIVIDPT_GAINTABLE_MAXCOUNT"),
        VIVIDPT_GAINTABLE_INDEX (8199,"VIVIDPT_GAINTABLE_INDEX"),

        SIDETONE_SWITCH (12289,"SIDETONE_SWITCH"),
        SIDETONE_LEVEL_INDEX (12290,"SIDETONE_LEVEL_INDEX"),
        SIDETONE_LEVEL_SYNC_SWITCH (12291,"SIDETONE_LEVEL_SYNC_SWITCH"),
        SIDETONE_LEVEL_MODE_MAXCOUNT (12292, "SIDETONE_LEVEL_MODE_MAXCOUNT"),
        SIDETONE_VOLUME_INDEX (12293,"SIDETONE_VOLUME_INDEX"),
        SIDETONE_VOLUME_SYNC_SWITCH (12294,"SIDETONE_VOLUME_SYNC_SWITCH"),
        SIDETONE_MODE_INDEX (12295,"SIDETONE_MODE_INDEX"),
        SIDETONE_SPECIFIC_MODE_TABLE (12296,"SIDETONE_SPECIFIC_MODE_TABLE"),
        SIDETONE_WNR_SWITCH (12298,"SIDETONE_WNR_SWITCH"),
        SIDETONE_BEAMFORMING_SETTINGS (12299,"SIDETONE_BEAMFORMING_SETTINGS"),
        SIDETONE_AFC_CONFIG (12300,"SIDETONE_AFC_CONFIG"),
        SIDETONE_USEREQ_SWITCH (12302,"SIDETONE_USEREQ_SWITCH"),
        SIDETONE_USEREQ_GAIN (12303,"SIDETONE_USEREQ_GAIN"),
        SIDETONE_RESTORE_SETTING (12309,"SIDETONE_RESTORE_SETTING");

        private int mValue;
        private String mName;

        ConfigType(int value, String name) {
            mValue = value;
            mName = name;
        }

        public int getValue() {
            return mValue;
        }

        public String getName() {
            return mName;
        }
    }

}
