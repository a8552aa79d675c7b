package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaEQBand;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaTestSpeakerRef;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelSpeakerRefTable;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hearing-aid (HA/PSAP) control. Each public call queues a FlowObj on the SDK. Its do...Flow
 * method runs when the SDK executes that flow and sends HaStage commands through mLorvevelHaMgr.
 * Results are reported from each stage's send-completion callback.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = "LorvevelHaControl";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelHaMgr mLorvevelHaMgr;


    /* ----- User EQ Setting Flow -----*/
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;   // HA User EQ Setting
    final void doSetHaUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHaUserEQSetting-begin");
        // Needs HA or PSAP support. Otherwise the flow is cancelled and no command is sent.
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            // The parameter map must hold all six keys with these exact types. A missing key makes
            // the unboxing cast throw a NullPointerException before any command is sent.
            int leftOverallParam = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_OVERALL");
            HashMap<Integer, Integer> leftBandsParam = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_BANDS");

            int rightOverallParam = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_OVERALL");
            HashMap<Integer, Integer> rightBandsParam = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_BANDS");

            boolean leftOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_ONOFF");
            boolean rightOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_ONOFF");
            // Order matters. The gain command's completion creates mLorvevelHaUserEQSetting, which
            // the switch command's completion then updates and reports.
            doSetUserEQGainCmd(flowObj, leftOverallParam, leftBandsParam, rightOverallParam, rightBandsParam); // set ha userEQ gain
            doSetUserEQSwitchCmd(flowObj, leftOnOffParams, rightOnOffParams); // set ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetHaUserEQSetting-end");
    }

    private void doSetUserEQGainCmd(FlowObj flowObj, int leftOverallParam, HashMap<Integer, Integer> leftBandsParam, int rightOverallParam, HashMap<Integer, Integer> rightBandsParam) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_USEREQ_GAIN.getValue());
        // Layout: byte 0 is the left overall gain and bytes 1..50 are the left bands. Byte 51 is
        // the right overall gain and bytes 52..101 are the right bands. Unset bands stay 0.
        byte[] dataArray = new byte[100 + 2];
        dataArray[0] = (byte) ((int) leftOverallParam);
        for (Map.Entry<Integer, Integer> entry : leftBandsParam.entrySet()) {
            // The slot comes from the band frequency: 1000 / 250 + 1 = 5. Each key / 250 must stay
            // within 0..49 to land inside its own side's block. Gains are cut to a signed byte.
            dataArray[entry.getKey() / 250 + 1] = entry.getValue().byteValue();
        }
        dataArray[51] = (byte) ((int) rightOverallParam);
        for (Map.Entry<Integer, Integer> entry : rightBandsParam.entrySet()) {
            // The same mapping offset to the right block: 1000 / 250 + 52 = 56.
            dataArray[entry.getKey() / 250 + 52] = entry.getValue().byteValue();
        }
        stage.setRequestArray("data", dataArray);
        // The status is not inspected here and nothing is reported. The flow's result comes from
        // the switch command's completion.
        stage.onSendCompletion((status, completedStage) -> {
            try {
                LorvevelHaUserEQPayload leftHaUserEQPayload = new LorvevelHaUserEQPayload((int) leftOverallParam, leftBandsParam);
                LorvevelHaUserEQPayload rightHaUserEQPayload = new LorvevelHaUserEQPayload((int) rightOverallParam, rightBandsParam);
                mLorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(false, leftHaUserEQPayload, false, rightHaUserEQPayload);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doSetUserEQSwitchCmd(FlowObj flowObj, boolean leftOnOffParams, boolean rightOnOffParams) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_USEREQ_SWITCH.getValue());
        byte[] dataArray = new byte[1];
        dataArray[0] = 0;
        // Bit 0 is left and bit 1 is right. Left on with right off gives 0x01; both on gives 0x03.
        dataArray[0] |= (leftOnOffParams ? 1 : 0);
        dataArray[0] |= ((rightOnOffParams ? 1 : 0) << 1);
        stage.setRequestArray("data", dataArray);
        stage.onSendCompletion((status, completedStage) -> {
            try {
                mLorvevelHaUserEQSetting.setLeftOnOff(leftOnOffParams);
                mLorvevelHaUserEQSetting.setRightOnOff(rightOnOffParams);
                // One completion serves three request types. HA_EQ_INFO returns the 50-band
                // setting, HA_COARSE_EQ_INFO returns it reduced to 16 bands, and
                // HA_COMPENSATION_INFO returns the info passed in. Any other message ID gets no
                // result from here.
                if (flowObj.getMsgID() == LorvevelMessageID.HA_EQ_INFO) {
                    performResult(flowObj, status, mLorvevelHaUserEQSetting);
                } else if (flowObj.getMsgID() == LorvevelMessageID.HA_COARSE_EQ_INFO) {
                    // convertGain50to16 returns null on failure, which is checked below.
                    HashMap<Integer, Integer> leftBand50to16 = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getLeftBand().getBands());
                    HashMap<Integer, Integer> rightBand50to16 = mLorvevelHaMgr.convertGain50to16(mLorvevelHaUserEQSetting.getRightBand().getBands());
                    if (leftBand50to16 != null && rightBand50to16 != null) {
                        // Exactly 16 slots. More than 16 converted bands throws and is reported
                        // through performFailResult. Fewer leaves trailing null entries.
                        LorvevelHaEQBand[] leftCoarseGainBands = new LorvevelHaEQBand[16];
                        LorvevelHaEQBand[] rightCoarseGainBands = new LorvevelHaEQBand[16];

                        // The TreeMap orders bands by ascending frequency, so the coarse arrays
                        // run from low to high.
                        TreeMap<Integer, Integer> sortedTreeMap_left = new TreeMap<>();
                        sortedTreeMap_left.putAll(leftBand50to16);
                        TreeMap<Integer, Integer> sortedTreeMap_right = new TreeMap<>();
                        sortedTreeMap_right.putAll(rightBand50to16);

                        int i = 0;
                        for (Map.Entry<Integer, Integer> map : sortedTreeMap_left.entrySet()) {
                            leftCoarseGainBands[i] = new LorvevelHaEQBand(map.getKey(), map.getValue());
                            i++;
                        }

                        i = 0;
                        for (Map.Entry<Integer, Integer> entry : sortedTreeMap_right.entrySet()) {
                            rightCoarseGainBands[i] = new LorvevelHaEQBand(entry.getKey(), entry.getValue());
                            i++;
                        }

                        LorvevelHaCoarseUserEQPayload leftCoarseUserEQPayload = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getLeftBand().getOverall(), leftCoarseGainBands);
                        LorvevelHaCoarseUserEQPayload rightCoarseUserEQPayload = new LorvevelHaCoarseUserEQPayload(mLorvevelHaUserEQSetting.getRightBand().getOverall(), rightCoarseGainBands);
                        LorvevelHaCoarseUserEQSetting coarseUserEQSetting = new LorvevelHaCoarseUserEQSetting(mLorvevelHaUserEQSetting.getLeftOnOff(), leftCoarseUserEQPayload, mLorvevelHaUserEQSetting.getRightOnOff(), rightCoarseUserEQPayload);

                        performResult(flowObj, status, new LorvevelHaCoarseUserEQInfo(coarseUserEQSetting));
                    } else {
                        gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                        performFailResult(flowObj, "coarseUserEQSetting: HA EQ Lib convertGain50to16 fail.");
                    }
                } else if (flowObj.getMsgID() == LorvevelMessageID.HA_COMPENSATION_INFO) {
                    // The caller of a compensation flow must have stored this object under
                    // KEY_HA_COMPENSATION_INFO. It is returned as is once the switch command
                    // completes.
                    performResult(flowObj, status, (LorvevelHaCompensationInfo) flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO"));
                }
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    final public void getHaCoarseUserEQInfo(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_COARSE_USER_EQ_SETTING,
                LorvevelMessageID.HA_COARSE_EQ_INFO,
                listener);
        flowObj.setExecution(this::doGetHaCoarseUserEQSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * The gain read is requested before the on/off read, the same order as the set path.
     */
    final void doGetHaCoarseUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetUserEQGainCmd(flowObj); // get ha userEQ gain
            doGetUserEQSwitchCmd(flowObj); // get ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetHaCoarseUserEQSetting-end");
    }

    @Override
    final public void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo lorvevelHaCoarseUserEQInfo, LorvevelDeviceListener listener) {
        // Both band arrays must have at least 16 entries, or the loop throws before any flow is
        // queued. Duplicate frequencies collapse to the later entry's gain.
        LorvevelHaEQBand[] lorvevelLeftCoarseGainBands = lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftBand().getBands();
        LorvevelHaEQBand[] lorvevelRightCoarseGainBands = lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightBand().getBands();
        HashMap<Integer, Integer> leftCoarseGainBands = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> rightCoarseGainBands = new HashMap<Integer, Integer>();
        for (int i = 0; i < 16; i++) {
            leftCoarseGainBands.put((int) lorvevelLeftCoarseGainBands[i].getFreq(), (int) lorvevelLeftCoarseGainBands[i].getGain());
            rightCoarseGainBands.put((int) lorvevelRightCoarseGainBands[i].getFreq(), (int) lorvevelRightCoarseGainBands[i].getGain());
        }
        // The 16 coarse bands are expanded to the 50-band form that doSetUserEQGainCmd packs. A
        // null return means the conversion failed.
        HashMap<Integer, Integer> leftBand50 = mLorvevelHaMgr.convertGain16to50(leftCoarseGainBands);
        HashMap<Integer, Integer> rightBand50 = mLorvevelHaMgr.convertGain16to50(rightCoarseGainBands);

        // The flow carries the expanded 50-band maps, so doSetHaCoarseUserEQSettingFlow can reuse
        // the fine-EQ gain command unchanged.
        if (leftBand50 != null && rightBand50 != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("KEY_HA_USER_EQ_LEFT_ONOFF", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftOnOff());
            data.put("KEY_HA_USER_EQ_LEFT_OVERALL", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getLeftBand().getOverall());
            data.put("KEY_HA_USER_EQ_LEFT_BANDS", leftBand50);
            data.put("KEY_HA_USER_EQ_RIGHT_ONOFF", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightOnOff());
            data.put("KEY_HA_USER_EQ_RIGHT_OVERALL", lorvevelHaCoarseUserEQInfo.getCoarseUserEQ().getRightBand().getOverall());
            data.put("KEY_HA_USER_EQ_RIGHT_BANDS", rightBand50);
            FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_COARSE_USER_EQ_SETTING, LorvevelMessageID.HA_COARSE_EQ_INFO, data, listener);
            flowObj.setExecution(this::doSetHaCoarseUserEQSettingFlow);
            flowObj.setUpdate(this::performChangedResult);
            mLorvevelSDK.addFlow(flowObj);
        } else {
            gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
            // No flow is queued here. The cancel goes to whatever flow the SDK is currently
            // running, not to one built for this listener.
            performCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain16to50 fail.");
        }
    }

    /**
     * Same two-command sequence as doSetHaUserEQSettingFlow. Because the message ID is
     * HA_COARSE_EQ_INFO, the switch completion reports the result converted back to 16 bands.
     */
    final void doSetHaCoarseUserEQSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            int leftOverall = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_OVERALL");
            HashMap<Integer, Integer> leftBand50 = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_BANDS");

            int rightOverall = (int) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_OVERALL");
            HashMap<Integer, Integer> rightBand50 = (HashMap<Integer, Integer>) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_BANDS");

            boolean leftOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_LEFT_ONOFF");
            boolean rightOnOffParams = (boolean) flowObj.getParameter().get("KEY_HA_USER_EQ_RIGHT_ONOFF");

            doSetUserEQGainCmd(flowObj, leftOverall, leftBand50, rightOverall, rightBand50); // set ha userEQ gain
            doSetUserEQSwitchCmd(flowObj, leftOnOffParams, rightOnOffParams); // set ha userEQ on off
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetHaCoarseUserEQSetting-end");
    }

    @Override
    final public void getSpeakerRefTable(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_SPEAKER_REF_TABLE,
                LorvevelMessageID.HA_SPEAKER_REF_TABLE,
                listener);
        flowObj.setExecution(this::doGetSpeakerRefTableFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetSpeakerRefTableFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSpeakerRefTable-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetSpeakerRefTableCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetSpeakerRefTable-end");
    }

    private void doGetSpeakerRefTableCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_SPEAKER_REFERENCE.getValue());
        stage.onSendCompletion((status, completedStage) -> {
            try {
                // The response must hold at least 20 bytes: 10 left values then 10 right values,
                // one per frequency point below. A shorter array throws and is reported as a
                // failure.
                byte[] lorvevelSpeakerRefArray = completedStage.getResponseArray("data");
                HashMap<Integer, Integer> lorvevelLeftSpeakerRefMap = new HashMap<Integer, Integer>();
                HashMap<Integer, Integer> lorvevelRightSpeakerRefMap = new HashMap<Integer, Integer>();
                int[] freq = new int[]{64, 125, 250, 500, 1000, 2000, 4000, 6000, 8000, 12000};
                for (int k = 0; k < 10; k++) {
                    // Values are read unsigned, so byte 0xC8 becomes 200 rather than -56.
                    lorvevelLeftSpeakerRefMap.put(freq[k], ((int) lorvevelSpeakerRefArray[k]) & 0xFF);
                    lorvevelRightSpeakerRefMap.put(freq[k], ((int) lorvevelSpeakerRefArray[k + 10]) & 0xFF);
                }
                LorvevelHaTestSpeakerRef lorvevelLeftSpeakerRef = new LorvevelHaTestSpeakerRef(lorvevelLeftSpeakerRefMap);
                LorvevelHaTestSpeakerRef lorvevelRightSpeakerRef = new LorvevelHaTestSpeakerRef(lorvevelRightSpeakerRefMap);
                LorvevelSpeakerRefTable speakerRefTable = new LorvevelSpeakerRefTable(lorvevelLeftSpeakerRef, lorvevelRightSpeakerRef);
                performResult(flowObj, status, speakerRefTable);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    final public void getPuretoneGenerator(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE,
                listener);
        flowObj.setExecution(this::doGetPuretoneGeneratorFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetPuretoneGeneratorFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetPuretoneGenerator-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetPuretoneGeneratorCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetPuretoneGenerator-end");
    }

    private void doGetPuretoneGeneratorCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_PURETONE_GENERATOR.getValue());
        stage.onSendCompletion((status, completedStage) -> {
            try {
                byte[] lorvevelPuretoneArray = completedStage.getResponseArray("data");
                // Byte 0 holds the enable bits (bit 0 left, bit 1 right). Bytes 1..3 are the left
                // frequency and level, and bytes 4..6 are the same for the right side.
                byte puretoneEnable = lorvevelPuretoneArray[0];
                boolean leftOnOff = (puretoneEnable & 0b00000001) > 0 ? true : false;
                boolean rightOnOff = (puretoneEnable & 0b00000010) > 0 ? true : false;
                // The frequency is little-endian, with the low byte at index 1, matching
                // doSetPuretoneGeneratorCmd. Bytes 0xE8, 0x03 give 1000.
                int leftFreq = Converter.bytesToU16(lorvevelPuretoneArray[2], lorvevelPuretoneArray[1]);
                // The level is kept as a signed byte, so 0xF6 reads back as -10. This matches the
                // set path writing -10 & 0xFF.
                int leftDbfs = lorvevelPuretoneArray[3];
                int rightFreq = Converter.bytesToU16(lorvevelPuretoneArray[5], lorvevelPuretoneArray[4]);
                int rightDbfs = lorvevelPuretoneArray[6];
                LorvevelHaPuretoneSetting puretoneSetting = new LorvevelHaPuretoneSetting(leftOnOff, leftFreq, leftDbfs, rightOnOff, rightFreq, rightDbfs);
                performResult(flowObj, status, puretoneSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    final public void setPuretoneGenerator(LorvevelHaPuretoneSetting lorvevelHaPuretoneSetting, LorvevelDeviceListener listener) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("KEY_HA_PURETONE_LEFT_ONOFF", lorvevelHaPuretoneSetting.getLeftOnOff());
        data.put("KEY_HA_PURETONE_LEFT_FREQ", lorvevelHaPuretoneSetting.getLeftFreq());
        data.put("KEY_HA_PURETONE_LEFT_DBFS", lorvevelHaPuretoneSetting.getLeftdbFS());
        data.put("KEY_HA_PURETONE_RIGHT_ONOFF", lorvevelHaPuretoneSetting.getRightOnOff());
        data.put("KEY_HA_PURETONE_RIGHT_FREQ", lorvevelHaPuretoneSetting.getRightFreq());
        data.put("KEY_HA_PURETONE_RIGHT_DBFS", lorvevelHaPuretoneSetting.getRightdBFS());

        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_PURETONE_GENERATOR,
                LorvevelMessageID.HA_PURETONE,
                data,
                listener);
        flowObj.setExecution(this::doSetPuretoneGeneratorFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetPuretoneGeneratorFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetPuretoneGenerator-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            boolean leftOnOff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_ONOFF");
            int leftFreq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_FREQ");
            // Level values are sent as one byte, so only -128..127 round-trip unchanged.
            int leftdbFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_LEFT_DBFS");
            boolean rightOnOff = (boolean) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_ONOFF");
            int rightFreq = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_FREQ");
            int rightdBFS = (int) flowObj.getParameter().get("KEY_HA_PURETONE_RIGHT_DBFS");

            doSetPuretoneGeneratorCmd(flowObj, leftOnOff, leftFreq, leftdbFS, rightOnOff, rightFreq, rightdBFS);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doSetPuretoneGenerator-end");
    }

    private void doSetPuretoneGeneratorCmd(FlowObj flowObj, boolean leftOnOff, int leftFreq, int leftDbfs, boolean rightOnOff, int rightFreq, int rightDbfs) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_PURETONE_GENERATOR.getValue());
        // Same seven-byte layout that doGetPuretoneGeneratorCmd parses.
        byte[] dataArray = new byte[7];
        dataArray[0] = 0;
        dataArray[0] |= (leftOnOff ? 1 : 0);
        dataArray[0] |= ((rightOnOff ? 1 : 0) << 1);

        // Low byte first. 1000 (0x03E8) is written as 0xE8, 0x03. Frequencies above 65535 lose
        // their high bits.
        dataArray[1] = (byte) (leftFreq & 0xFF);
        dataArray[2] = (byte) ((leftFreq >> 8) & 0xFF);

        // A negative level is sent in two's complement: -10 becomes 0xF6.
        dataArray[3] = (byte) (leftDbfs & 0xFF);

        dataArray[4] = (byte) (rightFreq & 0xFF);
        dataArray[5] = (byte) ((rightFreq >> 8) & 0xFF);

        dataArray[6] = (byte) (rightDbfs & 0xFF);

        stage.setRequestArray("data", dataArray);
        // The reported setting echoes the requested values; it is not read back from the device.
        stage.onSendCompletion((status, completedStage) -> {
            try {
                LorvevelHaPuretoneSetting lorvevelHaPuretoneSetting = new LorvevelHaPuretoneSetting(leftOnOff, leftFreq, leftDbfs, rightOnOff, rightFreq, rightDbfs);
                performResult(flowObj, status, lorvevelHaPuretoneSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    @Override
    final public void getMixModeSetting(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIX_MODE_SETTING,
                LorvevelMessageID.HA_MIX_MODE_SETTING,
                listener);
        flowObj.setExecution(this::doGetMixModeSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMixModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMixModeSetting-begin");
        if (mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() || mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            doGetMixModeSettingCmd(flowObj);
        } else {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        gLogger.d(TAG, "function = doGetMixModeSetting-end");
    }

}
