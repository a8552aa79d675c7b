package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeTable;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Implements HAControl: every public call queues a FlowObj whose execution sends HaStage commands
 * through mLorvevelHaMgr, and results are reported from the commands' send-completion callbacks.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    private int mModeMaxCount;
    private int mRunningModeIndex;
    LorvevelSDK mLorvevelSDK;
    LorvevelHaMgr mLorvevelHaMgr;
    LorvevelConnector mLorvevelConnector;

    @Override
    public final void getRunningSpecificModeSetting(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_RUNNING_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING, callback);
        obj.setExecution(this::doGetRunningSpecificModeSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetRunningSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        // When the device reports neither HA nor PSAP support, the flow is cancelled before any
        // command is sent.
        if (mhaSupport == false && mpsapSupport == false) {
            this.performCancelResult(obj, "Device does not support this API.");
            return;
        }
        // The max-count query is queued before the mode-index query because the index reply
        // handler reads mModeMaxCount to size the all-modes loop.
        doGetLevelModeMaxCountCmd(obj);
        doGetModeIndexCmd(obj);

        gLogger.d(TAG, "function = doGetRunningSpecificModeSetting-end");
    }

    private void doGetModeIndexCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_MODE_INDEX.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                mRunningModeIndex = (int) responseArray[0];
                // The list is recreated on every mode-index reply, so each flow collects its table
                // replies from empty; the table handlers append to whichever list is current.
                mLorvevelHaSpecificModeSettingList = new LinkedList<>();

                if (obj.getMsgID() == LorvevelMessageID.HA_SPECIFIC_MODE_SETTING) {
                    Object index = obj.getParameter().get("KEY_HA_MODE_INDEX");
                    // Without KEY_HA_MODE_INDEX (the set flow only stores
                    // KEY_HA_SPECIFIC_MODE_TABLE), this reply only refreshes mRunningModeIndex and
                    // requests no tables.
                    if (index != null) {
                        int modeIndex = (Integer) index;
                        // The mask makes -1 and 255 both mean 0xFF, so either one asks for every
                        // mode.
                        int uIntModeIndex = modeIndex & 0xFF;
                        // 0xFF requests the tables of all modes
                        if (uIntModeIndex != 0xFF) {
                            doGetSpecificModeTableCmd(obj, context, uIntModeIndex);
                        } else {
                            // Sends one table request per mode from 0 to mModeMaxCount - 1. If the
                            // count is 0, nothing is sent and no result is reported.
                            for (int i = 0; i < mModeMaxCount; i++) {
                                doGetSpecificModeTableCmd(obj, context, i);
                            }
                        }
                    }
                } else if (obj.getMsgID() == LorvevelMessageID.HA_RUNNING_SPECIFIC_MODE_SETTING) {
                    // The running-mode request fetches just the table of the index the device
                    // reported.
                    doGetSpecificModeTableCmd(obj, context, mRunningModeIndex);
                }
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    private void doGetSpecificModeTableCmd(FlowObj obj, Context context, int modeIndex) {
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_SPECIFIC_MODE_TABLE");
        short config_type = (short) ConfigType.HA_SPECIFIC_MODE_TABLE.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.setRequestArray("mode_index", new byte[]{(byte) modeIndex});
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                // Byte 0 holds one flag per bit: 0 left MFA, 1 right MFA, 2 left low cut, 3 right
                // low cut, 4 NR, 5 beamforming, 6 left INR, 7 right INR. For example, 0x21 means
                // left MFA and beamforming on. Sign extension from the shifts does no harm because
                // each result is masked with 0x01.
                byte firstByte = responseArray[0];

                boolean leftMFAOnOff = (firstByte & 0x01) > 0;
                boolean rightMFAOnOff = ((firstByte >> 1) & 0x01) > 0;
                boolean leftLowCutOnOff = ((firstByte >> 2) & 0x01) > 0;
                boolean rightLowCutOnOff = ((firstByte >> 3) & 0x01) > 0;
                boolean nrOnOff = ((firstByte >> 4) & 0x01) > 0;
                boolean beamformingOnOff = ((firstByte >> 5) & 0x01) > 0;
                boolean leftInrOnOff = ((firstByte >> 6) & 0x01) > 0;
                boolean rightInrOnOff = ((firstByte >> 7) & 0x01) > 0;

                // Byte 1 is read unsigned, so the NR level is 0 to 255.
                int nrLevel = responseArray[1] & 0xFF;

                LorvevelHaSpecificModeTable lorvevelHaSpecificModeTable = new LorvevelHaSpecificModeTable(modeIndex, leftMFAOnOff, rightMFAOnOff,
                        leftLowCutOnOff, rightLowCutOnOff, nrOnOff, nrLevel, beamformingOnOff,
                        leftInrOnOff, rightInrOnOff);

                // Status 1 marks the mode that matches mRunningModeIndex when this reply arrives,
                // and 0 marks every other mode.
                LorvevelHaSpecificModeSetting lorvevelSpecificModeTable = new LorvevelHaSpecificModeSetting(modeIndex, lorvevelHaSpecificModeTable, (modeIndex == mRunningModeIndex) ? 1 : 0);
                mLorvevelHaSpecificModeSettingList.add(lorvevelSpecificModeTable);
                if (obj.getMsgID() == LorvevelMessageID.HA_SPECIFIC_MODE_SETTING) {
                    Object index = obj.getParameter().get("KEY_HA_MODE_INDEX");
                    if (index != null) {
                        int modeIndex2 = (Integer) index;
                        int uIntModeIndex2 = modeIndex2 & 0xFF;
                        // wait until the tables of all modes have been received
                        if (uIntModeIndex2 == 0xFF && mLorvevelHaSpecificModeSettingList.size() != mModeMaxCount) {
                            return;
                        }
                    }
                }
                // The result is the shared list, holding one entry for a single-mode request.
                performResult(obj, invoke, mLorvevelHaSpecificModeSettingList);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void getSpecificModeSetting(int modeIndex, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_MODE_INDEX", modeIndex);
        // The message ID, not the flow type, decides which branch the mode-index reply takes. The
        // running-mode and specific-mode reads share that path.
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, callback);
        obj.setExecution(this::doGetSpecificModeSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetLevelModeMaxCountCmd(obj);
        doGetModeIndexCmd(obj);

        gLogger.d(TAG, "function = doGetSpecificModeSetting-end");
    }

    @Override
    public final void setSpecificModeSetting(LorvevelHaSpecificModeSetting requestModeTable, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_SPECIFIC_MODE_TABLE", requestModeTable);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_SPECIFIC_MODE_SETTING, LorvevelMessageID.HA_SPECIFIC_MODE_SETTING, param, callback);
        obj.setExecution(this::doSetSpecificModeSettingFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetSpecificModeSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetSpecificModeSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        // The request must not be null, because getTable() is called on it without a check.
        LorvevelHaSpecificModeSetting requestModeTable = (LorvevelHaSpecificModeSetting) obj.getParameter().get("KEY_HA_SPECIFIC_MODE_TABLE");

        // With a table, the flow refreshes the count and running index, optionally switches the
        // running mode, then writes the table, and the table write reports the result. Without a
        // table, it only switches the running mode, and that command reports the result.
        if (requestModeTable.getTable() != null) {
            doGetLevelModeMaxCountCmd(obj);
            doGetModeIndexCmd(obj);

            // Status 1 makes this mode the running one. The switch is queued before the table
            // write so that, if replies come back in send order, the table write's reply already
            // sees the new running index.
            if (requestModeTable.getStatus() == 1) {
                doSetModeIndexCmd(obj, requestModeTable);
            }
            doSetSpecificModeTableCmd(obj, requestModeTable);
        } else {
            doSetModeIndexCmd(obj, requestModeTable);
        }
        gLogger.d(TAG, "function = doSetSpecificModeSetting-end");
    }

    private void doSetModeIndexCmd(FlowObj obj, LorvevelHaSpecificModeSetting requestModeTable) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_MODE_INDEX.getValue();
        ha.setRequestUInt16("config_type", config_type);
        // Only the low 8 bits of the index are sent.
        ha.setRequestArray("data", new byte[]{(byte) requestModeTable.getIndex()});
        ha.onSendCompletion((invoke, received) -> {
            try {
                mRunningModeIndex = requestModeTable.getIndex();
                // When a table is present, the table write reports the result instead, so the
                // caller gets a single result.
                if (requestModeTable.getTable() == null) {
                    LinkedList<LorvevelHaSpecificModeSetting> table = new LinkedList<>();
                    table.add(requestModeTable);
                    performResult(obj, invoke, table);
                }
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    private void doSetSpecificModeTableCmd(FlowObj obj, LorvevelHaSpecificModeSetting specificModeTable) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_SPECIFIC_MODE_TABLE.getValue();
        ha.setRequestUInt16("config_type", config_type);
        int index = specificModeTable.getIndex();
        // The payload is [mode index, flag byte, NR level, 0]. For example, index 2 with left MFA
        // and NR on at level 3 gives {0x02, 0x11, 0x03, 0x00}.
        byte firstByte = (byte) index;
        // one on/off flag per bit, lowest bit first
        byte secondByte = 0;
        secondByte = (byte) (secondByte | (specificModeTable.getTable().getLeftMFAOnOff() ? 1 : 0));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightMFAOnOff() ? 1 : 0) << 1));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getLeftLowCutOnOff() ? 1 : 0) << 2));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightLowCutOnOff() ? 1 : 0) << 3));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getNROnOff() ? 1 : 0) << 4));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getBeamformingOnOff() ? 1 : 0) << 5));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getLeftInrOnOff() ? 1 : 0) << 6));
        secondByte = (byte) (secondByte | ((specificModeTable.getTable().getRightInrOnOff() ? 1 : 0) << 7));
        // Only the low 8 bits of the NR level are sent, so 256 goes out as 0.
        byte thirdByte = (byte) (specificModeTable.getTable().getNRLevel() & 0xFF);
        byte lastByte = 0;
        byte[] data = new byte[]{firstByte, secondByte, thirdByte, lastByte};
        ha.setRequestArray("data", data);
        ha.onSendCompletion((invoke, received) -> {
            try {
                // The status is derived from mRunningModeIndex at reply time, not from the
                // requested status.
                LorvevelHaSpecificModeSetting lorvevelSpecificModeTable = new LorvevelHaSpecificModeSetting(index, specificModeTable.getTable(), (index == mRunningModeIndex) ? 1 : 0);
                LinkedList<LorvevelHaSpecificModeSetting> table = new LinkedList<>();
                table.add(lorvevelSpecificModeTable);
                performResult(obj, invoke, table);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void getAEASetting(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, callback);
        obj.setExecution(this::doGetAeaSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetAeaSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetAeaSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetAeaSettingCmd(obj);
        gLogger.d(TAG, "function = doGetAeaSetting-end");
    }

    private void doGetAeaSettingCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_AEA_CONFIGURATION.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                // Byte 0 uses bit 0 for AEA on, bit 1 for NR on and bits 2-3 for the NR level (0
                // to 3). Byte 1 is the detection period, 0 to 255. For example, 0x0D means AEA on,
                // NR off, level 3.
                byte firstByte = responseArray[0];
                boolean aeaOnOff = (firstByte & 0x01) > 0;
                boolean aeaNrOnOff = ((firstByte >> 1) & 0x01) > 0;
                int aeaNrLevel = (firstByte >> 2) & 0x03;
                int aeaDetectionPeriod = responseArray[1] & 0xFF;
                LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
                performResult(obj, invoke, lorvevelHaAEASetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }


    @Override
    public final void setAEASetting(LorvevelHaAEASetting requestAEASetting, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_AEA_ONOFF", requestAEASetting.getAeaOnOff());
        param.put("KEY_HA_AEA_NR_ONOFF", requestAEASetting.getAeaNrOnOff());
        param.put("KEY_HA_AEA_NR_LEVEL", requestAEASetting.getAeaNrLevel());
        param.put("KEY_HA_AEA_DETECTION_PERIOD", requestAEASetting.getAeaDetectionPeriod());
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_AEA_SETTING, LorvevelMessageID.HA_AEA_SETTING, param, callback);
        obj.setExecution(this::doSetAeaSettingFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetAeaSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetAeaSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        // These casts unbox the values stored by setAEASetting, and each key is always present for
        // this flow.
        boolean aeaOnOff = (boolean) obj.getParameter().get("KEY_HA_AEA_ONOFF");
        boolean aeaNrOnOff = (boolean) obj.getParameter().get("KEY_HA_AEA_NR_ONOFF");
        int aeaNrLevel = (int) obj.getParameter().get("KEY_HA_AEA_NR_LEVEL");
        int aeaDetectionPeriod = (int) obj.getParameter().get("KEY_HA_AEA_DETECTION_PERIOD");
        doSetAeaSettingCmd(obj, aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
        gLogger.d(TAG, "function = doSetAeaSetting-end");
    }

    private void doSetAeaSettingCmd(FlowObj obj, boolean aeaOnOff, boolean aeaNrOnOff, int aeaNrLevel, int aeaDetectionPeriod) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_AEA_CONFIGURATION.getValue();
        ha.setRequestUInt16("config_type", config_type);
        byte firstByte = 0;
        firstByte = (byte) (firstByte | (aeaOnOff ? 1 : 0));
        firstByte = (byte) (firstByte | ((aeaNrOnOff ? 1 : 0) << 1));
        // The level is not masked, so callers must keep it in 0 to 3. A level of 4 would set bit 4
        // instead.
        firstByte = (byte) (firstByte | (aeaNrLevel << 2));
        // Only the low 8 bits of the period are sent, so 300 goes out as 44.
        byte secondByte = (byte) (aeaDetectionPeriod & 0xFF);
        byte lastByte = 0;
        // The payload is three bytes, with a trailing 0.
        byte[] data = new byte[]{firstByte, secondByte, lastByte};
        ha.setRequestArray("data", data);
        ha.onSendCompletion((invoke, received) -> {
            try {
                LorvevelHaAEASetting lorvevelHaAEASetting = new LorvevelHaAEASetting(aeaOnOff, aeaNrOnOff, aeaNrLevel, aeaDetectionPeriod);
                // The result echoes the requested values rather than reading them back from the
                // device.
                performResult(obj, invoke, lorvevelHaAEASetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void getWnrOnOff(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_WNR_ONOFF, LorvevelMessageID.HA_WNR_SWITCH, callback);
        obj.setExecution(this::doGetWnrOnOffFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetWnrOnOffFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetWnrOnOff-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetWnrOnOffCmd(obj);
        gLogger.d(TAG, "function = doGetWnrOnOff-end");
    }

    private void doGetWnrOnOffCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_WNR_SWITCH.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                // The raw byte is sign-extended, so a reply byte of 0xFF reaches the caller as -1.
                int configResult = responseArray[0];
                performResult(obj, invoke, configResult);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void setWnrOnOff(int requestWNROnOff, LorvevelDeviceListener callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("KEY_HA_WNR_ONOFF", requestWNROnOff);
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_WNR_ONOFF, LorvevelMessageID.HA_WNR_SWITCH, param, callback);
        obj.setExecution(this::doSetWnrOnOffFlow);
        obj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doSetWnrOnOffFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doSetWnrOnOff-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        int requestWNROnOff = (int) obj.getParameter().get("KEY_HA_WNR_ONOFF");
        doSetWnrOnOffCmd(obj, requestWNROnOff);
        gLogger.d(TAG, "function = doSetWnrOnOff-end");
    }

    private void doSetWnrOnOffCmd(FlowObj obj, int requestWNROnOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        short config_type = (short) ConfigType.HA_WNR_SWITCH.getValue();
        ha.setRequestUInt16("config_type", config_type);
        // Only the low 8 bits of the request are sent, and the result echoes the full int the
        // caller passed.
        ha.setRequestArray("data", new byte[]{(byte) requestWNROnOff});

        ha.onSendCompletion((invoke, received) -> {
            try {
                performResult(obj, invoke, requestWNROnOff);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(ha);
    }

    @Override
    public final void getBeamformingSetting(LorvevelDeviceListener callback) {
        FlowObj obj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_BEAMFORMING_SETTING, LorvevelMessageID.HA_BEAMFORMING_SETTING, callback);
        obj.setExecution(this::doGetBeamformingSettingFlow);
        obj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(obj);
    }

    final void doGetBeamformingSettingFlow(FlowObj obj) {
        gLogger.d(TAG, "function = doGetBeamformingSetting-begin");
        boolean mhaSupport = mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport();
        boolean mpsapSupport = mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport();
        if (!mhaSupport && !mpsapSupport) {
            performCancelResult(obj, "Device does not support this API.");
            return;
        }
        doGetBeamformingSettingCmd(obj);
        gLogger.d(TAG, "function = doGetBeamformingSetting-end");
    }

    private void doGetBeamformingSettingCmd(FlowObj obj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage ha = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        short config_type = (short) ConfigType.BEAMFORMING_SETTINGS.getValue();
        ha.setRequestUInt16("config_type", config_type);
        ha.onSendCompletion((invoke, received) -> {
            try {
                byte[] responseArray = received.getResponseArray("data");
                // Bit 0 is beamforming on and bit 1 is the beamforming lock. The other bits are
                // ignored.
                byte firstByte = responseArray[0];
                boolean beamformingOnOff = (firstByte & 0x01) > 0;
                boolean beamformingLockOnOff = ((firstByte >> 1) & 0x01) > 0;
                LorvevelBeamformingSetting lorvevelBeamformingSetting = new LorvevelBeamformingSetting(beamformingOnOff, beamformingLockOnOff);

                performResult(obj, invoke, lorvevelBeamformingSetting);
            } catch (Exception e) {
                gLogger.e(e);
                this.performFailResult(obj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(ha);
    }


}
