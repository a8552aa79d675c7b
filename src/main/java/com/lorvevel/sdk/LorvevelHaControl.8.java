package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.ChipType;
import java.util.HashMap;

/**
 * Each public call queues a FlowObj on LorvevelSDK. Its execution method later checks device support
 * and sends one GET_HA_CONFIG or SET_HA_CONFIG stage selected by config_type. Get flows report
 * through performReadResult and set flows through performChangedResult.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = LorvevelHaControl.class.getSimpleName();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelHaMgr mLorvevelHaMgr;

    /**
     * Sends a single-byte HA_RESTORE_SETTING config. The listener receives the int payload that
     * was requested.
     */
    private void doRestoreSettingCmd(FlowObj flowObj, int payload) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        // config_type is sent as a UInt16, so the enum value is narrowed to short.
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_RESTORE_SETTING.getValue());
        // Only the low 8 bits of payload are sent.
        cmd.setRequestArray("data", new byte[]{(byte) payload});
        // Every completion passes the status code straight to performResult. Any exception raised
        // while building the result becomes a failure on the same flow instead of escaping the
        // callback.
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }


    @Override
    public final void setMuteStatus(LorvevelHaStatus lorvevelHaStatus, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_LEFT_MUTE_STATUS", lorvevelHaStatus.getLeftStatus());
        params.put("KEY_HA_RIGHT_MUTE_STATUS", lorvevelHaStatus.getRightStatus());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MUTE_STATUS, LorvevelMessageID.HA_MUTE_STATUS, params, lorvevelDeviceListener);
        // Execution is deferred until LorvevelSDK runs this queued flow. Later updates for
        // HA_MUTE_STATUS go through performChangedResult.
        flowObj.setExecution(this::doSetMuteStatusFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMuteStatusFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doRestoreHaSetting-begin");
        // The flow is cancelled, and no command is sent, only when the device reports neither HA
        // nor PSAP support.
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        // These keys and casts must match what setMuteStatus put into params. A missing key or a
        // non-Integer value throws here before any command is sent.
        doSetMuteStatusCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_LEFT_MUTE_STATUS"),
                (int) flowObj.getParameter().get("KEY_HA_RIGHT_MUTE_STATUS"));

        gLogger.d(TAG, "function = doRestoreHaSetting-end");
    }

    private void doSetMuteStatusCmd(FlowObj flowObj, int leftStatus, int rightStatus) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_MUTE.getValue());
        // Left status goes first and right status second. Each is cut to its low 8 bits.
        cmd.setRequestArray("data", new byte[]{(byte) leftStatus, (byte) rightStatus});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The reported status is built from the arguments, not from the device reply.
                LorvevelHaStatus payload = new LorvevelHaStatus(leftStatus, rightStatus);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getHowlingDetectionSetting(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HOWLING_DETECTION_SETTING, LorvevelMessageID.HA_HOWLING_DETECTION_STATUS, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHowlingDetectionSettingFlow);
        // Read flows use performReadResult, so updates carry the value read from the device.
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHowlingDetectionSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHowlingDetectionSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetHowlingDetectionSettingCmd(flowObj);
        gLogger.d(TAG, "function = doGetHowlingDetectionSetting-end");
    }

    private void doGetHowlingDetectionSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HOWLING_DETECTION.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // No length check is made before indexing. Short replies fall into the catch
                // block.
                byte[] resData = response.getResponseArray("data");
                boolean enable = resData[0] != 0x00;
                // The frame size comes back little-endian in bytes 1 and 2, the same layout the
                // setter writes. For example, data {0x01, 0x40, 0x01} gives enable true and
                // frameSize 0x0140 = 320. A reply shorter than three bytes throws here, and the
                // catch below reports it as a failure.
                int frameSize = Converter.bytesToU16(resData[2], resData[1]);
                LorvevelHaHowlingDetectionSetting payload = new LorvevelHaHowlingDetectionSetting(enable, frameSize);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setHowlingDetectionSetting(LorvevelHaHowlingDetectionSetting lorvevelHowlingDetectionSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_HOWLING_DETECTION_ONOFF", lorvevelHowlingDetectionSetting.getEnable()); //enable
        params.put("KEY_HA_HOWLING_DETECTION_FRAME_SIZE", lorvevelHowlingDetectionSetting.getSuppressionFrameSize()); //suppressionFrameSize
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HOWLING_DETECTION_SETTING, LorvevelMessageID.HA_HOWLING_DETECTION_STATUS, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetHowlingDetectionSettingFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetHowlingDetectionSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHowlingDetectionSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        // The boolean and int unboxing depends on the getters in setHowlingDetectionSetting
        // returning Boolean and Integer values.
        doSetHowlingDetectionSettingCmd(flowObj,
                (boolean) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_ONOFF"),
                (int) flowObj.getParameter().get("KEY_HA_HOWLING_DETECTION_FRAME_SIZE"));

        gLogger.d(TAG, "function = doSetHowlingDetectionSetting-end");
    }

    private void doSetHowlingDetectionSettingCmd(FlowObj flowObj, boolean enable, int suppressionFrameSize) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HOWLING_DETECTION.getValue());
        // Data layout is enable byte, then frame size low byte, then high byte. Only the low 16
        // bits of suppressionFrameSize are sent. For example, 320 becomes {0x01, 0x40, 0x01}.
        cmd.setRequestArray("data", new byte[]{
                (byte) (enable ? 0x01 : 0x00),
                (byte) (suppressionFrameSize & 0xFF),
                (byte) ((suppressionFrameSize >> 8) & 0xFF)
        });
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The listener receives the requested setting, with the full int frame size even
                // if it exceeded 16 bits on the wire.
                LorvevelHaHowlingDetectionSetting payload = new LorvevelHaHowlingDetectionSetting(enable, suppressionFrameSize);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getMpoAdjustment(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_MPO_ADJUSTMENT, LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetMpoAdjustmentFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMpoAdjustmentFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMpoAdjustment-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetMpoAdjustmentSettingCmd(flowObj);
        gLogger.d(TAG, "function = doGetMpoAdjustment-end");
    }

    private void doGetMpoAdjustmentSettingCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type",  (short) ConfigType.HA_MPO_ADJUSTMENT.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                byte[] resData = response.getResponseArray("data");
                // Bit 0 is the on/off flag and the bits above it hold the adjustment value,
                // mirroring the setter. For example, 0x0B gives onOff true and adjValue 5.
                boolean onOff = (resData[0] & 0x01) > 0;
                int adjValue = (resData[0] >> 1);
                LorvevelHaMpoAdjustmentSetting payload = new LorvevelHaMpoAdjustmentSetting(onOff, adjValue);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setMpoAdjustment(LorvevelHaMpoAdjustmentSetting lorvevelHaMpoAdjustmentSetting, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_MPO_ADJUSTMENT_ONOFF", lorvevelHaMpoAdjustmentSetting.getOnOff()); //onOff
        params.put("KEY_HA_MPO_ADJUSTMENT_VALUE", lorvevelHaMpoAdjustmentSetting.getAdjustmentValue()); //adjValue
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_MPO_ADJUSTMENT, LorvevelMessageID.HA_MPO_ADJUSTMENT_STATUS, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetMpoAdjustmentFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMpoAdjustmentFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMpoAdjustment-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        // The keys must match those written in setMpoAdjustment, or the unboxing fails.
        doSetMpoAdjustmentSettingCmd(flowObj,
                (boolean) flowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_ONOFF"),
                (int) flowObj.getParameter().get("KEY_HA_MPO_ADJUSTMENT_VALUE"));

        gLogger.d(TAG, "function = doSetMpoAdjustment-end");
    }

    private void doSetMpoAdjustmentSettingCmd(FlowObj flowObj, boolean onOff, int adjValue) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MPO_ADJUSTMENT.getValue());
        // bit 0: on/off, bits 1-7: adjustment value
        byte[] onByte = new byte[]{0x00};
        // onByte starts at 0, so the clear branch leaves it 0. Bit 0 must be set before bit 0 is
        // masked out of the shifted adjValue on the next line.
        onByte[0] = (byte) (onOff ? onByte[0] | 1 : onByte[0] & 0xfe);
        // adjValue is shifted into bits 1-7, so only its low 7 bits survive. For example, onOff
        // true with adjValue 5 gives 0x0B, and adjValue 130 is sent as 2.
        onByte[0] = (byte) (onByte[0] | ((adjValue << 1) & 0xfe));
        cmd.setRequestArray("data", onByte);
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The listener receives the requested onOff and adjValue, not values read back
                // from the device. The response object is not inspected.
                LorvevelHaMpoAdjustmentSetting payload = new LorvevelHaMpoAdjustmentSetting(onOff, adjValue);
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getInearDetectionOnOff(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetInEarDetectionOnOffFlow);
        // Reads and writes share HA_INEAR_DETECTION_SWITCH as their message ID.
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetInEarDetectionOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetInearDetectionOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetInEarDetectionOnOff-end");
    }

    private void doGetInearDetectionOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_INEAR_DETECTION.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The payload is the first data byte widened to int as a signed byte. An empty
                // data array throws and is reported through performFailResult.
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setInearDetectionOnOff(int inEarDetectionOnOff, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_INEAR_DETECTION_ONOFF", inEarDetectionOnOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_INEAR_DETECTION_ONOFF, LorvevelMessageID.HA_INEAR_DETECTION_SWITCH, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetInEarDetectionOnOffFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetInEarDetectionOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetInearDetectionOnOffCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_INEAR_DETECTION_ONOFF"));
        gLogger.d(TAG, "function = doSetInEarDetectionOnOff-end");
    }

    private void doSetInearDetectionOnOffCmd(FlowObj flowObj, int onoff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_INEAR_DETECTION.getValue());
        // The cast keeps only the low 8 bits of onoff. The result passed to performResult is still
        // the original int.
        cmd.setRequestArray("data", new byte[]{(byte) onoff});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The status code decides the result. The reply data is ignored for this set
                // command.
                performResult(flowObj, lorvevelStatusCode, onoff);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void getHaMicControlChannel(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetMicControlChannelFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetMicControlChannelFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetMicControlChannel-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetMicControlChannelCmd(flowObj);
        gLogger.d(TAG, "function = doGetMicControlChannel-end");
    }

    private void doGetMicControlChannelCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MIC_CONTROL.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The mic channel is read as the signed first byte of data.
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public final void setHaMicControlChannel(int micChannel, LorvevelDeviceListener lorvevelDeviceListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_HA_MIC_CONTROL_CHANNEL", micChannel);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.HA_MIC_CONTROL_CHANNEL, params, lorvevelDeviceListener);
        flowObj.setExecution(this::doSetMicControlChannelFlow);
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetMicControlChannelFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetMicControlChannel-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doSetMicControlChannelCmd(flowObj, (int) flowObj.getParameter().get("KEY_HA_MIC_CONTROL_CHANNEL"));
        gLogger.d(TAG, "function = doSetMicControlChannel-end");
    }

    private void doSetMicControlChannelCmd(FlowObj flowObj, int micChannel) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_MIC_CONTROL.getValue());
        // Only the low 8 bits of micChannel reach the device. The listener is given the
        // untruncated int.
        cmd.setRequestArray("data", new byte[]{(byte) micChannel});
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                performResult(flowObj, lorvevelStatusCode, micChannel);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }

    @Override
    public void getHearingTestModeSwitchOnOff(LorvevelDeviceListener lorvevelDeviceListener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEARING_TEST_MODE, LorvevelMessageID.HA_HEARINGTESTMODE_SWITCH, lorvevelDeviceListener);
        flowObj.setExecution(this::doGetHearingTestModeSwitchOnOffFlow);
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHearingTestModeSwitchOnOffFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-begin");
        // The chip check runs before the capability check, so AB159x devices are cancelled with
        // the chip-specific message even when HA or PSAP is reported as supported.
        if (mLorvevelSDK.getChipType() == ChipType.AB159x) {
            performCancelResult(flowObj, "AB159x does not support this API.");
            return;
        }
        // This check is reached only for non-AB159x chips.
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() && !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetHearingTestModeOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearingTestModeSwitchOnOff-end");
    }

    private void doGetHearingTestModeOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage cmd = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        cmd.setRequestUInt16("config_type", (short) ConfigType.HA_HEARINGTESTMODE_SWITCH.getValue());
        cmd.onSendCompletion((lorvevelStatusCode, response) -> {
            try {
                // The hearing test mode value is the signed first byte of data.
                int payload = response.getResponseArray("data")[0];
                performResult(flowObj, lorvevelStatusCode, payload);
            } catch (Exception ex) {
                gLogger.e(ex);
                performFailResult(flowObj, ex.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(cmd);
    }
}
