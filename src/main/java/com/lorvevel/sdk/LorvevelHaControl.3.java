package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.gson.Gson;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    String TAG = "LorvevelHaControl";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelSDK mLorvevelSDK;
    public final LorvevelDevice getDevice() {
        return mLorvevelDevice;
    }

    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;

    LorvevelHaMgr mLorvevelHaMgr;
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    private int mModeMaxCount;

    final void updateGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = updateGlobalResult");
        switch (msg.getMsgID()) {
            case HEAR_THROUGH_SWITCH:
            case HA_VOLUME_LEVEL_SETTING:
            case HA_SPECIFIC_MODE_SETTING:
            case HA_AEA_SETTING:
            case HA_BEAMFORMING_SETTING:
            case HA_TUNING_MODE_STATUS:
            case HA_TEST_MODE_STATUS:
            case HA_MIC_CONTROL_CHANNEL:
                gLogger.d(TAG, "result = " + new Gson().toJson(msg));
                msg.setPush(true);
                onGlobalChanged(code, msg);
                break;
        }
    }

    @Override
    final boolean execFlow(FlowObj flow) {
        gLogger.d(TAG, "function = execFlow");
        gLogger.d(TAG, "execFlow: " + flow.getFlowEnum());
        gLogger.d(TAG, "variable = " + new Gson().toJson(flow));
        if (flow.performExecution()) return true;

        gLogger.i(TAG, "FlowExecution is null, it is old architecture flow.");

        switch (flow.getFlowEnum()) {
        }

        return false;
    }

    private void performReadCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGlobalRead(code, msg);
                gLogger.d(TAG, "state = updateOnRead: " + resultFlowObj.getFlowEnum());
                if (resultFlowObj.getListener() != null) {
                    resultFlowObj.getListener().onRead(code, msg);
                }
            }
        }).start();
    }

    private void performChangedCallbackByThread(final FlowObj resultFlowObj, final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGlobalChanged(code, msg);
                gLogger.d(TAG, "state = updateOnChanged: " + resultFlowObj.getFlowEnum());
                if (resultFlowObj.getListener() != null) {
                    resultFlowObj.getListener().onChanged(code, msg);
                }
            }
        }).start();
    }

    private void performReadResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performReadResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock()
                || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                    performReadCallbackByThread(resultFlowObj, code, msg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    private void performChangedResult(final LorvevelStatusCode code, final LorvevelBaseMsg msg) {
        gLogger.d(TAG, "function = performChangedResult");
        gLogger.d(TAG, "result = " + new Gson().toJson(msg));
        try {
            if (mLorvevelSDK.gFairLocker.tryLock()
                || mLorvevelSDK.gFairLocker.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (mLorvevelSDK.mRunningFlow != null) {
                    final FlowObj resultFlowObj = mLorvevelSDK.mRunningFlow;
                    performChangedCallbackByThread(resultFlowObj, code, msg);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            mLorvevelSDK.gFairLocker.unlock();
        }
        mLorvevelSDK.runNextFlow();
    }

    private boolean performResult(final FlowObj flowObj, final LorvevelStatusCode code, final Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(flowObj.getMsgID());
        msg.setMsgContent(content);
        if (flowObj.performUpdate(code, msg)) return true;

        gLogger.i(TAG, "ResultUpdate is null, it is old architecture flow.");

        return false;
    }
    private boolean performResult(final FlowObj flowObj, byte status, final Object content) {
        LorvevelStatusCode code = status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL;
        return performResult(flowObj,code,content);
    }

    /*
        These functions help to perform result back to executed flow with content of result.
    */
    final boolean performFailResult (final FlowObj flowObj, final String reason) {
        final String msg = "FAIL: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_FAIL, msg);
    }
    final boolean performCancelResult (final FlowObj flowObj, final String reason) {
        final String msg = "CANCEL: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_CANCEL, msg);
    }
    final boolean performTimeoutResult (final FlowObj flowObj, final String reason) {
        final String msg = "TIMEOUT: " + reason;
        return performResult (flowObj, LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    /**
     * Get an instance of {@link LorvevelHaMgr} that has a direct interface to send and receive HA
     * configurations.
     *
     * @return An instance of {@link LorvevelHaMgr} that has a direct interface to send and receive HA
     * configurations.
     */
    @Override
    public final LorvevelHaMgr getLorvevelHaMgr() {
        return mLorvevelHaMgr;
    }

    /**
     * Requests retrieval of the HEAR_THROUGH_SWITCH_ON/OFF.
     *
     * @param listener The callback to get the result of retrieval.
     */
    @Override
    public final void getHearThroughSwitchOnOff(LorvevelDeviceListener listener) {
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, listener);
        flowObj.setExecution((this::doGetHearThroughSwitchOnOffFlow));
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetHearThroughSwitchOnOffFlow (FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-begin");
        doGetHearThroughSwitchOnOffCmd(flowObj);
        gLogger.d(TAG, "function = doGetHearThroughSwitchOnOff-end");
    }

    private void doGetHearThroughSwitchOnOffCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                int onOff = rawData[0];
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests set the HEAR_THROUGH_SWITCH_ON/OFF.
     *
     * @param onOff    The on/off of the hear-through switch.
     * @param listener The callback to get the result of setting.
     */
    @Override
    public final void setHearThroughSwitchOnOff(int onOff, LorvevelDeviceListener listener) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HEAR_THROUGH_SWITCH_ONOFF", onOff);
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HEAR_THROUGH_SWITCH_ONOFF, LorvevelMessageID.HEAR_THROUGH_SWITCH, parameter, listener);
        flowObj.setExecution((this::doSetHearThroughSwitchOnOffFlow));
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }
    final void doSetHearThroughSwitchOnOffFlow (FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-begin");
        doSetHearThroughSwitchOnOffCmd(flowObj, (int)flowObj.getParameter().get("KEY_HEAR_THROUGH_SWITCH_ONOFF"));
        gLogger.d(TAG, "function = doSetHearThroughSwitchOnOff-end");
    }

    private void doSetHearThroughSwitchOnOffCmd(FlowObj flowObj, int onOff) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HEAR_THROUGH_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{(byte) onOff});
        stage.onSendCompletion((status, hastage) -> {
            try {
                performResult(flowObj, status, onOff);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests retrieval of the HA volume and level setting.
     *
     * @param listener The callback to get the result of retrieval.
     */
    @Override
    public final void getVolumeLevelSetting(LorvevelDeviceListener listener) {
        mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting();
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, listener);
        flowObj.setExecution((this::doGetVolumeLevelSettingFlow));
        flowObj.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doGetVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetLevelModeMaxCountCmd(flowObj);
        doGetLevelSyncSwitchCmd(flowObj);
        doGetLevelIndexCmd(flowObj);
        doGetVolumeSyncSwitchCmd(flowObj);
        doGetVolumeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetVolumeLevelSetting-end");
    }

    private void doGetLevelModeMaxCountCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_MODE_MAXCOUNT.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte ambientType = rawData[0];
                byte levelMode = rawData[1];
                byte reserved = rawData[2];
                mModeMaxCount = (int) levelMode;
                mLorvevelHaVolumeLevelSetting = new LorvevelHaVolumeLevelSetting(ambientType, levelMode, reserved);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doGetLevelSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_SYNC_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte onOff = rawData[0];
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(onOff != 0);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doGetLevelIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_INDEX.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte leftLevelIndex = rawData[0];
                byte rightLevelIndex = rawData[1];
                mLorvevelHaVolumeLevelSetting.setLevelIndex(leftLevelIndex, rightLevelIndex);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doGetVolumeSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_SYNC_SWITCH.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte onOff = rawData[0];
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(onOff != 0);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doGetVolumeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_INDEX.getValue());
        stage.onSendCompletion((status, hastage) -> {
            try {
                byte[] rawData = hastage.getResponseArray("data");
                byte leftVolumeIndex = rawData[0];
                byte rightVolumeIndex = rawData[1];
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(leftVolumeIndex, rightVolumeIndex);
                performResult(flowObj, status, mLorvevelHaVolumeLevelSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    /**
     * Requests set the level sync switch, level index, volume sync switch and volume index.
     *
     * @param   mLorvevelHaVolumeLevelSetting
     *          The instance {@link LorvevelHaVolumeLevelSetting} that contains the level and volume
     *          indexes and sync switches to set.
     *  @param listener The callback to get the result of setting.
     */
    @Override
    public final void setVolumeLevelSetting (LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting,
                                             LorvevelDeviceListener listener){
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("KEY_HA_LEFT_LEVEL_INDEX", mLorvevelHaVolumeLevelSetting.getLeftLevelIndex());
        parameter.put("KEY_HA_RIGHT_LEVEL_INDEX", mLorvevelHaVolumeLevelSetting.getRightLevelIndex());
        parameter.put("KEY_HA_LEFT_VOLUME_INDEX", mLorvevelHaVolumeLevelSetting.getLeftVolumeIndex());
        parameter.put("KEY_HA_RIGHT_VOLUME_INDEX", mLorvevelHaVolumeLevelSetting.getRightVolumeIndex());
        parameter.put("KEY_HA_LEVEL_SYNC_SWITCH", mLorvevelHaVolumeLevelSetting.getLevelSyncSwitchOnOff());
        parameter.put("KEY_HA_VOLUME_SYNC_SWITCH", mLorvevelHaVolumeLevelSetting.getVolumeSyncSwitchOnOff());
        FlowObj flowObj = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_HA_VOLUME_LEVEL_SETTING, LorvevelMessageID.HA_VOLUME_LEVEL_SETTING, parameter, listener);
        flowObj.setExecution((this::doSetVolumeLevelSettingFlow));
        flowObj.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flowObj);
    }

    final void doSetVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isHaSupport() &&
                !mLorvevelSDK.getAudioFeatureCapabilities().isPsapSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        boolean levelSyncSwitch = (boolean) flowObj.getParameter().get("KEY_HA_LEVEL_SYNC_SWITCH");
        int leftLevelIndex = (int) flowObj.getParameter().get("KEY_HA_LEFT_LEVEL_INDEX");
        int rightLevelIndex = (int) flowObj.getParameter().get("KEY_HA_RIGHT_LEVEL_INDEX");
        boolean volumeSyncSwitch = (boolean) flowObj.getParameter().get("KEY_HA_VOLUME_SYNC_SWITCH");
        int leftVolumeIndex = (int) flowObj.getParameter().get("KEY_HA_LEFT_VOLUME_INDEX");
        int rightVolumeIndex = (int) flowObj.getParameter().get("KEY_HA_RIGHT_VOLUME_INDEX");
        // Left and right index must be both set or both unset (-1).
        if (leftLevelIndex != -1 && rightLevelIndex == -1 ||
                leftLevelIndex == -1 && rightLevelIndex != -1 ||
                leftVolumeIndex != -1 && rightVolumeIndex == -1 ||
                leftVolumeIndex == -1 && rightVolumeIndex != -1) {
            gLogger.d(TAG, "error = SetVolumeLevelSetting: doSetVolumeLevelSetting: invalid value of index.");
            performCancelResult(flowObj, "doSetVolumeLevelSetting: invalid value of index.");
        } else {
            doSetLevelSyncSwitchCmd(flowObj, levelSyncSwitch);
            doSetLevelIndexCmd(flowObj, leftLevelIndex, rightLevelIndex);
            doSetVolumeSyncSwitchCmd(flowObj, volumeSyncSwitch);
            doSetVolumeIndexCmd(flowObj, leftVolumeIndex, rightVolumeIndex);
        }
        gLogger.d(TAG, "function = doSetVolumeLevelSetting-end");
    }

    private void doSetLevelSyncSwitchCmd(FlowObj flowObj, boolean levelSyncSwitch) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_SYNC_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setLevelSyncSwitchOnOff(levelSyncSwitch);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doSetLevelIndexCmd(FlowObj flowObj, int leftLevelIndex, int rightLevelIndex) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_LEVEL_INDEX.getValue());
        stage.setRequestArray("data", new byte[]{(byte) leftLevelIndex, (byte) rightLevelIndex});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setLevelIndex(leftLevelIndex, rightLevelIndex);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doSetVolumeSyncSwitchCmd(FlowObj flowObj, boolean volumeSyncSwitch) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_SYNC_SWITCH.getValue());
        stage.setRequestArray("data", new byte[]{});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setVolumeSyncSwitchOnOff(volumeSyncSwitch);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

    private void doSetVolumeIndexCmd(FlowObj flowObj, int leftVolumeIndex, int rightVolumeIndex) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage stage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        stage.setRequestUInt16("config_type", (short) ConfigType.HA_VOLUME_INDEX.getValue());
        stage.setRequestArray("data", new byte[]{(byte)leftVolumeIndex, (byte)rightVolumeIndex});
        stage.onSendCompletion((status, hastage) -> {
            try {
                mLorvevelHaVolumeLevelSetting.setVolumeIndex(leftVolumeIndex, rightVolumeIndex);
                LorvevelHaVolumeLevelSetting msg = new LorvevelHaVolumeLevelSetting(-1, -1, -1);
                msg.setLevelIndex(mLorvevelHaVolumeLevelSetting.getLeftLevelIndex(), mLorvevelHaVolumeLevelSetting.getRightLevelIndex());
                msg.setVolumeIndex(mLorvevelHaVolumeLevelSetting.getLeftVolumeIndex(), mLorvevelHaVolumeLevelSetting.getRightVolumeIndex());
                msg.setLevelSyncSwitchOnOff(mLorvevelHaVolumeLevelSetting.getLevelSyncSwitchOnOff());
                msg.setVolumeSyncSwitchOnOff(mLorvevelHaVolumeLevelSetting.getVolumeSyncSwitchOnOff());
                performResult(flowObj, status, msg);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(stage);
    }

}
