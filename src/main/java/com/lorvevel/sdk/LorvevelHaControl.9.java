package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQPayload;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ChipType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hearing-aid features. Each public call queues a FlowObj on mLorvevelSDK. Its execution step checks
 * device capabilities, then sends HaStage commands through mLorvevelHaMgr. Left and right ears are
 * mapped to agent and partner by isAgentRightSideDevice.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = "LorvevelHaControl";
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelHaMgr mLorvevelHaMgr;
    /**
     * Holds the partner points from the partner read until the agent read completes and pairs them
     * with the agent side.
     */
    private LorvevelAudiogramPoint[] mPartnerAudiogramPoints;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    @Override
    public void setHearingTestModeSwitchOnOff(int onOff, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEARING_TEST_MODE_ONOFF", onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, parameter, deviceListener);
        flowObj.setExecution(this::doSetHearingTestModeSwitchOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetHearingTestModeSwitchOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-begin");

        // AB159x is cancelled before the capability check, even if it reports HA or PSAP support.
        if (mLorvevelSDK.getChipType() == ChipType.AB159x) {
            performCancelResult(flowObj, "AB159x does not support this API.");
            return;
        }

        // Either HA or PSAP support is enough.
        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doSetHearingTestModeOnOffCmd(flowObj, (Integer) flowObj.getParameter().get("KEY_HEARING_TEST_MODE_ONOFF"));

        gLogger.d(TAG, "function = doSetHearingTestModeSwitchOnOff-end");
    }

    private void doSetHearingTestModeOnOffCmd(FlowObj flowObj, int onOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTESTMODE_SWITCH.getValue());
        // Only the low 8 bits of onOff are sent.
        haStage.setRequestArray("data", new byte[]{(byte) onOff});

        haStage.onSendCompletion((status, stage) -> {
            try {
                // The result reports the requested onOff, not a value read back from the device.
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    @Override
    public final void calculateHearingAidCompensation(LorvevelHaAudiogramInfo audiogramInfo, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_AUDIOGRAM_INFO", audiogramInfo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.CAL_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, parameter, deviceListener);
        flowObj.setExecution(this::doCalHaCompensationInfoFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Computes EQ compensation from the audiograms and returns it without sending anything to the
     * device.
     */
    final void doCalHaCompensationInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doCalHaCompensationInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doCalHaCompensationInfoCmd(flowObj);
        gLogger.d(TAG, "function = doCalHaCompensationInfo-end");
    }

    private void doCalHaCompensationInfoCmd(FlowObj flowObj) {
        LorvevelHaAudiogramInfo haAudiogramInfo = (LorvevelHaAudiogramInfo) flowObj.getParameter().get("KEY_HA_AUDIOGRAM_INFO");
        // Only null arrays are rejected here; empty arrays go through.
        if (haAudiogramInfo.getLeftAudiogram() == null || haAudiogramInfo.getRightAudiogram() == null ||
                haAudiogramInfo.getLeftFog() == null || haAudiogramInfo.getRightFog() == null) {
            gLogger.d(TAG, "error = doCalHaCompensationInfo: invalid input.");
            performCancelResult(flowObj, "doCalHaCompensationInfo: invalid input.");
            return;
        }

        double[] leftCompressionRatio = new double[0];
        int leftInputThr = 0;
        int leftAudiogramSize = haAudiogramInfo.getLeftAudiogram().length;
        int[] leftAudiogram = new int[leftAudiogramSize];
        // An empty audiogram skips the library call and leaves threshold 0 and an empty ratio
        // array, so that ear's EQ map is empty.
        if (leftAudiogramSize > 0) {
            for (int i = 0; i < leftAudiogramSize; i++) {
                // Levels are truncated to int before being handed to the library.
                leftAudiogram[i] = (int) haAudiogramInfo.getLeftAudiogram()[i].getLevel();
            }
            Object[] leftResult = mLorvevelHaMgr.calHaCompensationInfo(haAudiogramInfo.getLeftFog(), leftAudiogram);
            leftInputThr = (Integer) leftResult[0];
            leftCompressionRatio = (double[]) leftResult[1];
        }
        double[] rightCompressionRatio = new double[0];
        int rightInputThr = 0;
        int rightAudiogramSize = haAudiogramInfo.getRightAudiogram().length;
        int[] rightAudiogram = new int[rightAudiogramSize];
        if (rightAudiogramSize > 0) {
            for (int i = 0; i < rightAudiogramSize; i++) {
                rightAudiogram[i] = (int) haAudiogramInfo.getRightAudiogram()[i].getLevel();
            }
            Object[] rightResult = mLorvevelHaMgr.calHaCompensationInfo(haAudiogramInfo.getRightFog(), rightAudiogram);
            rightInputThr = (Integer) rightResult[0];
            rightCompressionRatio = (double[]) rightResult[1];
        }

        HashMap<Integer, Integer> agentPeqMap = new HashMap<>();
        // The audiogram is indexed by the ratio count, so the library must return no more ratios
        // than there are points. Ratios are truncated to int. Points with the same frequency keep
        // only the last ratio.
        for (int i = 0; i < leftCompressionRatio.length; i++) {
            agentPeqMap.put((int) haAudiogramInfo.getLeftAudiogram()[i].getFreq(), (int) leftCompressionRatio[i]);
        }
        HashMap<Integer, Integer> partnerPeqMap = new HashMap<>();
        for (int i = 0; i < rightCompressionRatio.length; i++) {
            partnerPeqMap.put((int) haAudiogramInfo.getRightAudiogram()[i].getFreq(), (int) rightCompressionRatio[i]);
        }

        HashMap<Integer, Integer> agentPeqMap_50 = mLorvevelHaMgr.convertGain7to50(agentPeqMap);
        HashMap<Integer, Integer> partnerPeqMap_50 = mLorvevelHaMgr.convertGain7to50(partnerPeqMap);

        // A null result from either side cancels the flow and sends nothing.
        if (agentPeqMap_50 == null || partnerPeqMap_50 == null) {
            gLogger.d(TAG, "error = coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            performCancelResult(mLorvevelSDK.mRunningFlow, "coarseUserEQSetting: HA EQ Lib convertGain7to50 fail.");
            return;
        }

        LorvevelHaUserEQPayload leftUserEQPayload = new LorvevelHaUserEQPayload(0, agentPeqMap_50);
        LorvevelHaUserEQPayload rightUserEQPayload = new LorvevelHaUserEQPayload(0, partnerPeqMap_50);
        // Both sides are always switched on, and the overall gain is always 0.
        LorvevelHaUserEQSetting lorvevelHaUserEQSetting = new LorvevelHaUserEQSetting(true, leftUserEQPayload, true, rightUserEQPayload);

        LorvevelHaCompensationInfo lorvevelHaCompensationInfo = new LorvevelHaCompensationInfo(haAudiogramInfo.getLeftAudiogram(),
                haAudiogramInfo.getRightAudiogram(),
                leftInputThr, rightInputThr,
                lorvevelHaUserEQSetting);
        performResult(flowObj, LorvevelStatusCode.STATUS_SUCCESS, lorvevelHaCompensationInfo);
    }

    @Override
    public final void saveHearingAidCompensation(LorvevelHaCompensationInfo compensationInfo, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_COMPENSATION_INFO", compensationInfo);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SAVE_HA_COMPENSATION, LorvevelMessageID.HA_COMPENSATION_INFO, parameter, deviceListener);
        flowObj.setExecution(this::doSaveHaCompensationInfoFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Writes each device's audiogram, then the level index, the user EQ gains and the user EQ
     * switch, in that order.
     */
    final void doSaveHaCompensationInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        // A missing partner is only logged; the agent writes still go out.
        if (!mLorvevelSDK.isPartnerExisting()) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }


        LorvevelHaCompensationInfo lorvevelHaCompensationInfo = (LorvevelHaCompensationInfo) flowObj.getParameter().get("KEY_HA_COMPENSATION_INFO");
        // Points with the same frequency collapse into one entry, and the last one wins. Frequency
        // and level are truncated to int.
        HashMap<Integer, Integer> agentAudiogramMap = new HashMap<>();
        for (int i = 0; i < lorvevelHaCompensationInfo.getLeftAudiogram().length; i++) {
            agentAudiogramMap.put((int) lorvevelHaCompensationInfo.getLeftAudiogram()[i].getFreq(),
                    (int) lorvevelHaCompensationInfo.getLeftAudiogram()[i].getLevel());
        }
        HashMap<Integer, Integer> partnerAudiogramMap = new HashMap<>();
        for (int i = 0; i < lorvevelHaCompensationInfo.getRightAudiogram().length; i++) {
            partnerAudiogramMap.put((int) lorvevelHaCompensationInfo.getRightAudiogram()[i].getFreq(),
                    (int) lorvevelHaCompensationInfo.getRightAudiogram()[i].getLevel());
        }

        HashMap<Integer, Integer> leftAudiogramMap = agentAudiogramMap;
        HashMap<Integer, Integer> rightAudiogramMap = partnerAudiogramMap;
        // Each device gets its own ear. If the agent is the right device, the agent gets the map
        // built from the right audiogram and the partner gets the left one. Otherwise the two are
        // swapped, so the agent still gets the left audiogram and the partner the right one.
        if (!mLorvevelSDK.isAgentRightSideDevice()) {
            leftAudiogramMap = partnerAudiogramMap;
            rightAudiogramMap = agentAudiogramMap;
        }

        // The relay query goes before the partner write, so setAwsPeerDst runs on its response
        // ahead of any PARTNER stage. The agent writes follow whether or not a partner exists.
        if (mLorvevelSDK.isPartnerExisting()) {
            doGetAvaDstCmd(flowObj);
            doSetAudiogramCmd(flowObj, leftAudiogramMap, AgentPartnerEnum.PARTNER);
        }

        doSetAudiogramCmd(flowObj, rightAudiogramMap, AgentPartnerEnum.AGENT);
        doSetLevelIndexCmd(flowObj, lorvevelHaCompensationInfo.getLeftIndex(), lorvevelHaCompensationInfo.getRightIndex());
        doSetUserEQGainCmd(flowObj, lorvevelHaCompensationInfo.getUserEQ().getLeftBand().getOverall(), lorvevelHaCompensationInfo.getUserEQ().getLeftBand().getBands(),
                lorvevelHaCompensationInfo.getUserEQ().getRightBand().getOverall(), lorvevelHaCompensationInfo.getUserEQ().getRightBand().getBands());
        doSetUserEQSwitchCmd(flowObj, lorvevelHaCompensationInfo.getUserEQ().getLeftOnOff(), lorvevelHaCompensationInfo.getUserEQ().getRightOnOff());
        gLogger.d(TAG, "function = doSaveHaCompensationInfo-end");
    }

    /**
     * Reads the relay destination list from the agent and stores the type 0x05 entry as the peer
     * destination.
     */
    private void doGetAvaDstCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "QUERY_RELAY_ID", AgentPartnerEnum.AGENT, false);
        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("type_list");
                List<Dst> getResult = new ArrayList<>();
                // The response is read as (type, id) byte pairs. A trailing odd byte is ignored
                // because the loop stops at length - 1.
                for (int i = 0; i < responseArray.length - 1; i = i + 2) {
                    Dst dst = new Dst();
                    dst.Type = responseArray[i];
                    dst.Id = responseArray[i + 1];
                    getResult.add(dst);
                }
                // the AWS peer is the relay destination of type 0x05
                Dst avaDst = null;
                for (Dst dst : getResult) {
                    if (dst.Type == 0x05) {
                        avaDst = dst;
                        break;
                    }
                }

                if (avaDst == null) {
                    gLogger.d(TAG, "partner not existing");
                }

                // Stores null when no type 0x05 entry is in the list.
                mLorvevelHaMgr.setAwsPeerDst(avaDst);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /**
     * Writes the audiogram map into NV key 0xEF60 on the given device.
     */
    private void doSetAudiogramCmd(FlowObj flowObj, HashMap<Integer, Integer> audiogramMap, AgentPartnerEnum agentPartnerEnum) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "UPDATE_NVKEY_RESP_NVID", agentPartnerEnum);
        haStage.setRequestUInt16("nvkey_id", (short) 0xEF60);

        // TreeMap sorts the points by ascending frequency, so the record order does not depend on
        // HashMap iteration.
        TreeMap<Integer, Integer> treeMap = new TreeMap<>();
        treeMap.putAll(audiogramMap);
        // Each point takes 7 bytes: 0x01, 4 frequency bytes, then 2 gain bytes. For example, 7
        // points give 49 bytes.
        byte[] payloadByteArray = new byte[7 * audiogramMap.size()];

        int index = 0;
        for (Map.Entry<Integer, Integer> entry : treeMap.entrySet()) {
            // Frequency and gain are both scaled by 100. For example, freq 1000 becomes 100000 and
            // gain 25 becomes 2500. The gain must lie in -327..327 or the short cast wraps.
            byte[] freqByteArray = Converter.intToBytes(entry.getKey() * 100);
            byte[] gainByteArray = Converter.shortToBytes((short) (entry.getValue() * 100));
            payloadByteArray[index * 7] = 0x01;
            payloadByteArray[index * 7 + 1] = freqByteArray[0];
            payloadByteArray[index * 7 + 2] = freqByteArray[1];
            payloadByteArray[index * 7 + 3] = freqByteArray[2];
            payloadByteArray[index * 7 + 4] = freqByteArray[3];
            payloadByteArray[index * 7 + 5] = gainByteArray[0];
            payloadByteArray[index * 7 + 6] = gainByteArray[1];
            index++;
        }

        haStage.setRequestArray("payload", payloadByteArray);
        haStage.onSendCompletion((status, stage) -> {
            _lambda$doSetAudiogramCmd$51(flowObj, status, stage);
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    @Override
    public final void getAudiogramInfo(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_AUDIOGRAM_INFO, LorvevelMessageID.HA_AUDIOGRAM_INFO, deviceListener);
        flowObj.setExecution(this::doGetHaAudiogramInfoFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Reads NV key 0xEF60 from the partner (if present) and then from the agent, and reports both
     * ears at once.
     */
    final void doGetHaAudiogramInfoFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-begin");

        if (!(mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() ||
                mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport())) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        if (!mLorvevelSDK.isPartnerExisting()) {
            gLogger.d(TAG, "doGetHaAudiogramInfo: partner does not exist.");
        }

        if (mLorvevelSDK.isPartnerExisting()) {
            doGetAvaDstCmd(flowObj);
            doGetAudiogramCmd(flowObj, AgentPartnerEnum.PARTNER);
        }

        doGetAudiogramCmd(flowObj, AgentPartnerEnum.AGENT);
        gLogger.d(TAG, "function = doGetHaAudiogramInfo-end");
    }

    /**
     * Reads 7 audiogram points from NV key 0xEF60. Partner results are cached; the agent result
     * triggers the report.
     */
    private void doGetAudiogramCmd(FlowObj flowObj, AgentPartnerEnum agentPartnerEnum) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "READ_NVKEY_RESP_NVID", agentPartnerEnum);
        // Up to 1000 bytes are requested, but only the first 7 points (49 bytes) are parsed.
        int AUDIOGRAM_PAYLOAD_LEN = 1000;
        haStage.setRequestUInt16("nvkey_id", (short) 0xEF60);
        haStage.setRequestUInt16("length_of_read_bytes", (short) AUDIOGRAM_PAYLOAD_LEN);

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("payload");
                final int AUDIOGRAM_POINT_PER_EAR = 7;
                LorvevelAudiogramPoint[] lorvevelAudiogramPoints = new LorvevelAudiogramPoint[AUDIOGRAM_POINT_PER_EAR];
                for (int i = 0; i < AUDIOGRAM_POINT_PER_EAR; i++) {
                    // Same 7-byte layout as the write: frequency at +1..+4 and gain at +5..+6. The
                    // least significant byte comes first, since the bytes are passed to
                    // bytesToInt32BE in reverse. A payload shorter than 49 bytes throws and is
                    // reported as a failure.
                    int freqOffset = i * 7 + 1;
                    int gainOffset = i * 7 + 5;
                    // Dividing by 100 undoes the write scaling. For example, 100000 gives 1000.
                    // Values not divisible by 100 are truncated toward zero.
                    int freq = (Converter.bytesToInt32BE(responseArray[freqOffset + 3], responseArray[freqOffset + 2],
                            responseArray[freqOffset + 1], responseArray[freqOffset])) / 100;
                    int gain = (Converter.bytesToShort(responseArray[gainOffset + 1], responseArray[gainOffset])) / 100;
                    lorvevelAudiogramPoints[i] = new LorvevelAudiogramPoint(freq, gain);
                }

                if (agentPartnerEnum == AgentPartnerEnum.PARTNER) {
                    mPartnerAudiogramPoints = lorvevelAudiogramPoints;
                } else if (agentPartnerEnum == AgentPartnerEnum.AGENT) {
                    // The partner stage is queued before this agent stage, and its completion
                    // stores mPartnerAudiogramPoints that this line reads. Only the agent
                    // completion reports a result. Without a partner, the partner side is whatever
                    // the field already holds, which is null until a partner read has completed.
                    LorvevelAudiogramPoint[] leftAudiogram = mLorvevelSDK.isAgentRightSideDevice() ? mPartnerAudiogramPoints : lorvevelAudiogramPoints;
                    LorvevelAudiogramPoint[] rightAudiogram = mLorvevelSDK.isAgentRightSideDevice() ? lorvevelAudiogramPoints : mPartnerAudiogramPoints;
                    performResult(flowObj, status, new LorvevelHaAudiogramInfo(leftAudiogram, rightAudiogram));
                }

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    @Override
    public final void setHaEQUtilsFreqs(double[] coarsePEQFreqs, double[] finePEQFreqs) {
        mLorvevelHaMgr.setHaEQUtilsFreqs(coarsePEQFreqs, finePEQFreqs);
    }

    @Override
    public int[][] calculateHlcWithFakePrescription(int[] levelIndex, double[] slope) {
        return mLorvevelHaMgr.calculateHlcWithFakePrescription(levelIndex, slope);
    }

    @Override
    public byte[] transformHlcToNvKeyData(int[] HLCString, int[] calibrationARRAY) {
        int[] nvKeyData = mLorvevelHaMgr.transformHlcToNvKeyData(HLCString, calibrationARRAY);
        byte[] byteData = new byte[nvKeyData.length];
        for (int i = 0; i < nvKeyData.length; i++) {
            // Each value keeps only its low 8 bits. For example, 300 becomes 44.
            byteData[i] = (byte) nvKeyData[i];
        }
        return byteData;
    }

    @Override
    public final void getHearThroughMode(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, deviceListener);
        flowObj.setExecution(this::doGetHearThroughModeFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * This flow has no capability check, so it is sent to any device.
     */
    final void doGetHearThroughModeFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearThroughMode-begin");
        doGetHearThroughModeCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearThroughMode-end");
    }

    /**
     * Reads the first byte of the HEAR_THROUGH_MODE config.
     */
    private void doGetHearThroughModeCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_MODE.getValue());

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("data");
                // The first data byte is sign-extended. For example, 0xFF reports -1.
                performResult(flowObj, status, (int) responseArray[0]);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    @Override
    public final void setHearThroughMode(int mode, LorvevelDeviceListener deviceListener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEAR_THROUGH_MODE", mode);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_MODE, LorvevelMessageID.HEAR_THROUGH_MODE, parameter, deviceListener);
        flowObj.setExecution(this::doSetHearThroughModeFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * This flow has no capability check, so it is sent to any device.
     */
    final void doSetHearThroughModeFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearThroughMode-begin");

        doSetHearThroughModeCmd(flowObj, (Integer) flowObj.getParameter().get("KEY_HEAR_THROUGH_MODE"));

        gLogger.d(TAG, "function = doSetHearThroughMode-end");
    }

    /**
     * Writes a 5-byte HEAR_THROUGH_MODE config.
     */
    private void doSetHearThroughModeCmd(FlowObj flowObj, int mode) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_MODE.getValue());

        // mode byte followed by four zero bytes
        haStage.setRequestArray("data", new byte[]{(byte) mode, 0, 0, 0, 0});

        haStage.onSendCompletion((status, stage) -> {
            try {
                performResult(flowObj, status, mode);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }

    /********************
     *     Vivid PT     *
     *******************/

    @Override
    public void getVividPtAfcSetting(LorvevelDeviceListener deviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_VIVID_PT_AFC_SETTING, LorvevelMessageID.VIVID_PT_AFC_SETTING, deviceListener);
        flowObj.setExecution(this::doGetVividPtAfcSettingFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    /**
     * Cancelled unless the device reports Vivid PT support.
     */
    final void doGetVividPtAfcSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetVividPtAfcSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isVividPtSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetVividPtAfcSettingCmd(flowObj);

        gLogger.d(TAG, "function = doGetVividPtAfcSetting-end");
    }

    private void doGetVividPtAfcSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.VIVIDPT_AFC_SWITCH.getValue());

        haStage.onSendCompletion((status, stage) -> {
            try {
                byte[] responseArray = stage.getResponseArray("data");
                // The first data byte is sign-extended, as in getHearThroughMode.
                performResult(flowObj, status, (int) responseArray[0]);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }
}
