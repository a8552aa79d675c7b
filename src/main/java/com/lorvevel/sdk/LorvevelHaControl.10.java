package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTable;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTableMaxCount;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTableNode;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;

/**
 * Hearing-aid control over mLorvevelHaMgr. Each public method queues a FlowObj on mLorvevelSDK. Its
 * execution step builds an HaStage named "GET_HA_CONFIG" or "SET_HA_CONFIG", keyed by a UInt16
 * config_type, and the send-completion callback reports through performResult or
 * performFailResult.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelHaMgr mLorvevelHaMgr;

    /**
     * Replaced with a fresh instance on every getSidetoneVolumeLevelSetting call, and again when
     * the mode max count response arrives.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelSidetoneVolumeLevelSetting;

    /**
     * Holds the second byte of the SIDETONE_LEVEL_MODE_MAXCOUNT response. It is set only when that
     * response parses without an exception.
     */
    private int mSidetoneModeMaxCount;

    //--------------------- Vivid PT ---------------------

    @Override
    public void setVividPtAfcSetting(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_AFC_ONOFF", set_OnOff);

        // The get and set flows for the same feature share one LorvevelMessageID. Only the FLOW_ENUM
        // tells them apart.
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_AFC_SETTING,
                LorvevelMessageID.VIVID_PT_AFC_SETTING,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtAfcSettingFlow);
        // Set flows update through performChangedResult, while get flows use performReadResult.
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtAfcSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtAfcSetting-begin");

        // When the capability is missing, the flow is cancelled before any command is built or
        // sent.
        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // The key must match the one stored in setVividPtAfcSetting. The cast unboxes the Integer,
        // so a missing entry would throw here, outside any try block.
        int set_OnOff = (int) flowObj.getParameter().get("KEY_VIVID_PT_AFC_ONOFF");
        doSetVividPtAfcSettingCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetVividPtAfcSetting-end");
    }
    private void doSetVividPtAfcSettingCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtAfcCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtAfcCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_AFC_SWITCH.getValue());
        // Only the low 8 bits of set_OnOff are sent. For example, 256 goes out as 0.
        setVividPtAfcCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setVividPtAfcCmd.onSendCompletion((status, resultObject) -> {
            try {
                // The reported value is the requested set_OnOff, not a value read back from the
                // device.
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtAfcCmd);
    }

    @Override
    public void getVividPtLdnrSetting(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_LDNR_SETTING,
                LorvevelMessageID.VIVID_PT_LDNR_SETTING,
                listener
        );
        flowObj.setExecution(this::doGetVividPtLdnrSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetVividPtLdnrSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetVividPtLdnrSettingCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtLdnrSetting-end");
    }
    private void doGetVividPtLdnrSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtLdnrCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtLdnrCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_LDNR_SWITCH.getValue());
        getVividPtLdnrCmd.onSendCompletion((status, resultObject) -> {
            try {
                // Only the first byte is used. An empty array throws, and the catch turns that
                // into a fail result.
                byte[] result = resultObject.getResponseArray("data");
                // The byte is signed, so 0x80 to 0xFF reach the listener as -128 to -1.
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtLdnrCmd);
    }

    @Override
    public void setVividPtLdnrSetting(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_LDNR_ONOFF", set_OnOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_LDNR_SETTING,
                LorvevelMessageID.VIVID_PT_LDNR_SETTING,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtLdnrSettingFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtLdnrSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-begin");

        if(!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        int set_OnOff = (int) flowObj.getParameter().get("KEY_VIVID_PT_LDNR_ONOFF");
        doSetVividPtLdnrSettingCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetVividPtLdnrSetting-end");
    }
    private void doSetVividPtLdnrSettingCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtLdnrCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtLdnrCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_LDNR_SWITCH.getValue());
        setVividPtLdnrCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setVividPtLdnrCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtLdnrCmd);
    }

    @Override
    public void getVividPtMode(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_MODE,
                LorvevelMessageID.VIVID_PT_MODE,
                listener
        );
        flowObj.setExecution(this::doGetVividPtModeFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    /**
     * Unlike the AFC and LDNR flows, no isVividPtSupport check runs before this command is sent.
     */
    final void doGetVividPtModeFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtMode-begin");

        doGetVividPtModeCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtMode-end");
    }
    private void doGetVividPtModeCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtModeCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtModeCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_MODE.getValue());
        getVividPtModeCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtModeCmd);
    }

    @Override
    public void setVividPtMode(int set_Mode, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_MODE", set_Mode);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_MODE,
                LorvevelMessageID.VIVID_PT_MODE,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtModeFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtModeFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtMode-begin");

        // The key must match the one stored in setVividPtMode.
        int set_Mode = (int) flowObj.getParameter().get("KEY_VIVID_PT_MODE");
        doSetVividPtModeCmd(flowObj, set_Mode);

        gLogger.d(TAG, "function = doSetVividPtMode-end");
    }
    private void doSetVividPtModeCmd(FlowObj flowObj, int set_Mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtModeCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtModeCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_MODE.getValue());
        // The mode is truncated to one byte. For example, 257 is sent as 1.
        setVividPtModeCmd.setRequestArray("data", new byte[]{(byte)set_Mode});
        setVividPtModeCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_Mode);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtModeCmd);
    }

    @Override
    public void getVividPtGainTableMaxCount(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_GAINTABLE_MAXCOUNT,
                LorvevelMessageID.VIVID_PT_GAINTABLE_MAXCOUNT,
                listener
        );
        flowObj.setExecution(this::doGetVividPtGainTableMaxCountFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetVividPtGainTableMaxCountFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtGainTableMaxCount-begin");

        doGetVividPtGainTableMaxCountCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtGainTableMaxCount-end");
    }
    private void doGetVividPtGainTableMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtGtMaxCountCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtGtMaxCountCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_GAINTABLE_MAXCOUNT.getValue());
        getVividPtGtMaxCountCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                // The response needs at least two bytes, or indexing throws and the flow fails.
                // Both counts are signed bytes.
                int mode1Max = result[0];
                int mode2Max = result[1];
                LorvevelVividPtGainTableMaxCount ptGtMaxCount = new LorvevelVividPtGainTableMaxCount(mode1Max, mode2Max);

                performResult(flowObj, status, ptGtMaxCount);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtGtMaxCountCmd);
    }

    @Override
    public void getVividPtGainTable(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_GAINTABLE,
                LorvevelMessageID.VIVID_PT_GAINTABLE,
                listener
        );
        flowObj.setExecution(this::doGetVividPtGainTableFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetVividPtGainTableFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetVividPtGainTable-begin");

        doGetVividPtGainTableCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtGainTable-end");
    }
    private void doGetVividPtGainTableCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getVividPtGtCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getVividPtGtCmd.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_GAINTABLE_INDEX.getValue());
        getVividPtGtCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] vividPtGtArray = resultObject.getResponseArray("data");
                // A mode missing from the response stays null in the resulting table.
                LorvevelVividPtGainTableNode mode1Node = null;
                LorvevelVividPtGainTableNode mode2Node = null;
                LorvevelVividPtGainTableNode mode3Node = null;
                // each entry is 4 bytes: mode, overall gain, left balance gain, right balance gain
                for(int i = 0; i * 4 < vividPtGtArray.length; i++) {
                    // The first byte of each entry selects the mode, and it is sign-extended, so
                    // 0xFF becomes -1.
                    int overallIndex = vividPtGtArray[i * 4];
                    LorvevelVividPtGainTableNode node = new LorvevelVividPtGainTableNode(
                            vividPtGtArray[i*4 + 1],
                            vividPtGtArray[i*4 + 2],
                            vividPtGtArray[i*4 + 3]
                    );
                    // Any mode byte other than 1 or 2, including 0 and negatives, fills mode3Node.
                    // If a mode repeats, the later entry overwrites the earlier one.
                    if(overallIndex == 1) {
                        mode1Node = node;
                    } else if (overallIndex == 2) {
                        mode2Node = node;
                    } else {
                        mode3Node = node;
                    }
                }
                LorvevelVividPtGainTable ptGainTable = new LorvevelVividPtGainTable(mode1Node, mode2Node, mode3Node);
                performResult(flowObj, status, ptGainTable);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getVividPtGtCmd);
    }

    @Override
    public void setVividPtGainTable(LorvevelVividPtGainTable set_Gain_Table, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_VIVID_PT_GAIN_TABLE", set_Gain_Table);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_VIVID_PT_GAINTABLE,
                LorvevelMessageID.VIVID_PT_GAINTABLE,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetVividPtGainTableFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetVividPtGainTableFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetVividPtGainTable-begin");

        // The key must match the one stored in setVividPtGainTable. A null table would throw on
        // the first getter call below.
        LorvevelVividPtGainTable ptGainTable = (LorvevelVividPtGainTable) flowObj.getParameter().get("KEY_VIVID_PT_GAIN_TABLE");

        int modeIndex = 0;
        int overallIndex;
        int HAGain;
        int LAGain;

        // Only one node is sent per call, chosen by priority: mode 1, then 2, then 3. If all three
        // are null, mode index 0 is sent with gains 0, 0, 0.
        LorvevelVividPtGainTableNode updateGtNode = new LorvevelVividPtGainTableNode(0, 0, 0);
        if(ptGainTable.getMode1Node() != null) {
            modeIndex = 1;
            updateGtNode = ptGainTable.getMode1Node();
        } else if(ptGainTable.getMode2Node() != null) {
            modeIndex = 2;
            updateGtNode = ptGainTable.getMode2Node();
        } else if(ptGainTable.getMode3Node() != null) {
            modeIndex = 3;
            updateGtNode = ptGainTable.getMode3Node();
        }

        overallIndex = updateGtNode.getOverallGainIndex();
        HAGain = updateGtNode.getLeftBalanceGainIndex();
        LAGain = updateGtNode.getRightBalanceGainIndex();

        doSetVividPtGainTableCmd(flowObj, modeIndex, overallIndex, HAGain, LAGain);

        gLogger.d(TAG, "function = doSetVividPtGainTable-end");
    }
    private void doSetVividPtGainTableCmd(FlowObj flowObj, int set_Mode_Index, int overallGain, int HAGain, int LAGain) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setVividPtGtCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setVividPtGtCmd.setRequestUInt16("config_type", (short)ConfigType.VIVIDPT_GAINTABLE_INDEX.getValue());
        // Payload order is mode, overall gain, left balance gain, right balance gain. Each int
        // keeps only its low 8 bits, so 300 becomes 44.
        setVividPtGtCmd.setRequestArray("data", new byte[]{(byte)set_Mode_Index, (byte)overallGain, (byte)HAGain, (byte)LAGain});
        setVividPtGtCmd.onSendCompletion((status, resultObject) -> {
            try {
                // The result is rebuilt from the values that were sent, not read back from the
                // device, so the table holds just that one node.
                LorvevelVividPtGainTableNode updateGtNode = new LorvevelVividPtGainTableNode(overallGain, HAGain, LAGain);
                LorvevelVividPtGainTableNode mode1Node = null;
                LorvevelVividPtGainTableNode mode2Node = null;
                LorvevelVividPtGainTableNode mode3Node = null;
                // Mode index 0, which is sent when every input node is null, falls into the else
                // branch. The reported node then lands in mode3Node.
                if(set_Mode_Index == 1) {
                    mode1Node = updateGtNode;
                } else if(set_Mode_Index == 2) {
                    mode2Node = updateGtNode;
                } else {
                    mode3Node = updateGtNode;
                }
                LorvevelVividPtGainTable ptGainTable = new LorvevelVividPtGainTable(mode1Node, mode2Node, mode3Node);
                performResult(flowObj, status, ptGainTable);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setVividPtGtCmd);
    }

    //--------------------- Sidetone Switch On/Off ---------------------

    @Override
    public final void getSidetoneSwitchOnOff(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SIDETONE_SWITCH_ONOFF,
                LorvevelMessageID.SIDETONE_SWITCH,
                listener
        );
        flowObj.setExecution(this::doGetSidetoneSwitchOnOffFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetSidetoneSwitchOnOffFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetSidetoneSwitchOnOff-begin");

        doGetSidetoneSwitchOnOffCmd(flowObj);

        gLogger.d(TAG, "function = doGetSidetoneSwitchOnOff-end");
    }
    private void doGetSidetoneSwitchOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getSidetoneSwitchCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getSidetoneSwitchCmd.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_SWITCH.getValue());
        getSidetoneSwitchCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");
                // The first byte is the switch state. An empty response throws and becomes a fail
                // result.
                performResult(flowObj, status, (int) result[0]);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(getSidetoneSwitchCmd);
    }

    @Override
    public final void setSidetoneSwitchOnOff(int set_OnOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("KEY_SIDETONE_SWITCH_ONOFF", set_OnOff);

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.SET_SIDETONE_SWITCH_ONOFF,
                LorvevelMessageID.SIDETONE_SWITCH,
                hashMap, listener
        );
        flowObj.setExecution(this::doSetSidetoneSwitchOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetSidetoneSwitchOnOffFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doSetSidetoneSwitchOnOff-begin");

        int set_OnOff = (int) flowObj.getParameter().get("KEY_SIDETONE_SWITCH_ONOFF");
        doSetSidetoneSwitchOnOffCmd(flowObj, set_OnOff);

        gLogger.d(TAG, "function = doSetSidetoneSwitchOnOff-end");
    }
    private void doSetSidetoneSwitchOnOffCmd(FlowObj flowObj, int set_OnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage setSidetoneSwitchCmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");

        setSidetoneSwitchCmd.setRequestUInt16("config_type", (short)ConfigType.SIDETONE_SWITCH.getValue());
        // Only the low byte of set_OnOff reaches the device, but the caller gets back the full
        // int.
        setSidetoneSwitchCmd.setRequestArray("data", new byte[]{(byte)set_OnOff});
        setSidetoneSwitchCmd.onSendCompletion((status, resultObject) -> {
            try {
                performResult(flowObj, status, set_OnOff);
            }catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(setSidetoneSwitchCmd);
    }

    //--------------------- Sidetone Volume ---------------------

    @Override
    public final void getSidetoneVolumeLevelSetting(LorvevelDeviceListener listener) {
        // Resetting here prevents a previous read's values from carrying into this one if the max
        // count response fails to parse.
        mLorvevelSidetoneVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();

        FlowObj flowObj = new FlowObj(
                LorvevelSDK.FLOW_ENUM.GET_SIDETONE_VOLUME_LEVEL_SETTING,
                LorvevelMessageID.SIDETONE_VOLUME_LEVEL_SETTING,
                listener
        );
        flowObj.setExecution(this::doGetSidetoneVolumeLevelSettingFlow);
        flowObj.setUpdate(this::performReadResult);

        mLorvevelSDK.addFlow(flowObj);
    }
    final void doGetSidetoneVolumeLevelSettingFlow(FlowObj flowObj){
        gLogger.d(TAG, "function = doGetSidetoneVolumeLevelSetting-begin");

        // Gated on isSidetoneWithBfSupport. If it is unsupported, none of the five commands below
        // is sent.
        if(!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // All five commands are handed to mLorvevelHaMgr in this order within one execution step.
        // The max count command goes first because its callback replaces
        // mLorvevelSidetoneVolumeLevelSetting with an object built from the case map and counts.
        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneLevelSyncSwitchCmd(flowObj);
        doGetSidetoneLevelIndexCmd(flowObj);
        doGetSidetoneVolumeSyncSwitchCmd(flowObj);
        doGetSidetoneVolumeIndexCmd(flowObj);

        gLogger.d(TAG, "function = doGetSidetoneVolumeLevelSetting-end");
    }
    private void doGetSidetoneLevelModeMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage getSidetoneLevelModeMaxCountCmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");

        getSidetoneLevelModeMaxCountCmd.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_MODE_MAXCOUNT.getValue());
        // This callback never reports to flowObj. An exception is only logged, and the flow is
        // left for the other commands to finish.
        getSidetoneLevelModeMaxCountCmd.onSendCompletion((status, resultObject) -> {
            try {
                byte[] result = resultObject.getResponseArray("data");

                // The response needs at least three bytes: case map, mode max count and step max
                // count, each a signed byte.
                int caseMap = (int)result[0];
                int modeMaxCount = (int)result[1];

                int stepMaxCount = (int)result[2];
                // The mode count is kept in its own field, in addition to being passed into the
                // new setting object.
                mSidetoneModeMaxCount = modeMaxCount;

                mLorvevelSidetoneVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(caseMap, modeMaxCount, stepMaxCount);
            }catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(getSidetoneLevelModeMaxCountCmd);
    }

}
