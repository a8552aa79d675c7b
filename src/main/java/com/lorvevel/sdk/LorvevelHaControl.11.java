package com.lorvevel.sdk;

import android.content.Context;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeTable;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.HashMap;
import java.util.LinkedList;

public class LorvevelHaControl extends SDKBaseControl implements HAControl {

    String TAG = "LorvevelHaControl";
    LorvevelHaMgr mLorvevelHaMgr;
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    private int mSidetoneModeMaxCount;
    private LorvevelHaVolumeLevelSetting mLorvevelSidetoneVolumeLevelSetting;
    private int mSidetoneRunningModeIndex;
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelSidetoneSpecificModeSettingList;

    private void doGetSidetoneLevelSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_SYNC_SWITCH.getValue());
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                boolean onoff = (outputArr[0]) != 0;
                mLorvevelSidetoneVolumeLevelSetting.setLevelSyncSwitchOnOff(onoff);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }


    private void doGetSidetoneLevelIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                byte value_l = outputArr[0];
                byte value_r = outputArr[1];
                mLorvevelSidetoneVolumeLevelSetting.setLevelIndex(value_l, value_r);

            } catch (Exception e) {
                gLogger.e(e);
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);

    }

    private void doGetSidetoneVolumeSyncSwitchCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_SYNC_SWITCH.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                boolean onoff = (outputArr[0]) != 0;
                mLorvevelSidetoneVolumeLevelSetting.setVolumeSyncSwitchOnOff(onoff);
            } catch (Exception e) {
                gLogger.e(e);
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }

    private void doGetSidetoneVolumeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                byte value_l = outputArr[0];
                byte value_r = outputArr[1];
                mLorvevelSidetoneVolumeLevelSetting.setVolumeIndex(value_l, value_r);
                performResult(flowObj, lorvevelStatusCode, mLorvevelSidetoneVolumeLevelSetting);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);

    }


    @Override
    public final void setSidetoneVolumeLevelSetting(final LorvevelHaVolumeLevelSetting setting, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_LEFT_LEVEL_INDEX", setting.getLeftLevelIndex());
        map.put("KEY_SIDETONE_RIGHT_LEVEL_INDEX", setting.getRightLevelIndex());
        map.put("KEY_SIDETONE_LEFT_VOLUME_INDEX", setting.getLeftVolumeIndex());

        map.put("KEY_SIDETONE_RIGHT_VOLUME_INDEX", setting.getRightVolumeIndex());
        map.put("KEY_SIDETONE_LEVEL_SYNC_SWITCH", setting.getLevelSyncSwitchOnOff());
        map.put("KEY_SIDETONE_VOLUME_SYNC_SWITCH", setting.getVolumeSyncSwitchOnOff());

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_VOLUME_LEVEL_SETTING, LorvevelMessageID.SIDETONE_VOLUME_LEVEL_SETTING, map, listener);
        flow.setExecution(this::doSetSidetoneVolumeLevelSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }


    final void doSetSidetoneVolumeLevelSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneVolumeLevelSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        boolean value_level_sync = (boolean) flowObj.getParameter().get("KEY_SIDETONE_LEVEL_SYNC_SWITCH");
        int value_l_level = (int) flowObj.getParameter().get("KEY_SIDETONE_LEFT_LEVEL_INDEX");
        int value_r_level = (int) flowObj.getParameter().get("KEY_SIDETONE_RIGHT_LEVEL_INDEX");
        boolean value_volume_sync = (boolean) flowObj.getParameter().get("KEY_SIDETONE_VOLUME_SYNC_SWITCH");
        int value_l_volume = (int) flowObj.getParameter().get("KEY_SIDETONE_LEFT_VOLUME_INDEX");
        int value_r_volume = (int) flowObj.getParameter().get("KEY_SIDETONE_RIGHT_VOLUME_INDEX");

        if ((value_l_level != -1 && value_r_level == -1) || (value_l_level == -1 && value_r_level != -1)
                || (value_l_volume != -1 && value_r_volume == -1) || (value_l_volume == -1 && value_r_volume != -1)) {
            gLogger.d(TAG, "error = SetSidetoneVolumeLevelSetting: doSetSidetoneVolumeLevelSetting: invalid value of index.");
            performCancelResult(flowObj, "doSetSidetoneVolumeLevelSetting: invalid value of index.");
        } else {

            doSetSidetoneLevelSyncSwitchCmd(flowObj, value_level_sync);
            doSetSidetoneLevelIndexCmd(flowObj, value_l_level, value_r_level);
            doSetSidetoneVolumeSyncSwitchCmd(flowObj, value_volume_sync);
            doSetSidetoneVolumeIndexCmd(flowObj, value_l_volume, value_r_volume);
        }
        gLogger.d(TAG, "function = doSetSidetoneVolumeLevelSetting-end");
    }


    private void doSetSidetoneLevelSyncSwitchCmd(FlowObj flowObj, boolean level_sync) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_SYNC_SWITCH.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) (level_sync ? 1 : 0)
        });
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setLevelSyncSwitchOnOff(level_sync);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    private void doSetSidetoneLevelIndexCmd(FlowObj flowObj, int l_level, int r_level) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_LEVEL_INDEX.getValue());

        haStage.setRequestArray("data", new byte[]{
                (byte) l_level,
                (byte) r_level});

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setLevelIndex(l_level, r_level);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    private void doSetSidetoneVolumeSyncSwitchCmd(FlowObj flowObj, boolean volume_sync) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();

        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_SYNC_SWITCH.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) (volume_sync ? 1 : 0)
        });
        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setVolumeSyncSwitchOnOff(volume_sync);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);

    }

    private void doSetSidetoneVolumeIndexCmd(FlowObj flowObj, int l_volume, int r_volume) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_VOLUME_INDEX.getValue());

        haStage.setRequestArray("data", new byte[]{
                (byte) l_volume,
                (byte) r_volume});

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mLorvevelSidetoneVolumeLevelSetting.setVolumeIndex(l_volume, r_volume);

                LorvevelHaVolumeLevelSetting uiSetting = new LorvevelHaVolumeLevelSetting(-1, -1, -1);

                uiSetting.setLevelIndex(mLorvevelSidetoneVolumeLevelSetting.getLeftLevelIndex()
                        , mLorvevelSidetoneVolumeLevelSetting.getRightLevelIndex());
                uiSetting.setVolumeIndex(mLorvevelSidetoneVolumeLevelSetting.getLeftVolumeIndex(),
                        mLorvevelSidetoneVolumeLevelSetting.getRightVolumeIndex());
                uiSetting.setLevelSyncSwitchOnOff(mLorvevelSidetoneVolumeLevelSetting.getLevelSyncSwitchOnOff());
                uiSetting.setVolumeSyncSwitchOnOff(mLorvevelSidetoneVolumeLevelSetting.getVolumeSyncSwitchOnOff());

                performResult(flowObj, lorvevelStatusCode, uiSetting);

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    @Override
    public final void getSidetoneRunningSpecificModeSetting(LorvevelDeviceListener listener) {

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_RUNNING_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_RUNNING_SPECIFIC_MODE_SETTING, listener);
        flow.setExecution(this::doGetSidetoneRunningSpecificModeSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doGetSidetoneRunningSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneRunningSpecificModeSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }

        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneModeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetSidetoneRunningSpecificModeSetting-end");
    }

    private void doGetSidetoneModeIndexCmd(FlowObj flowObj) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_MODE_INDEX.getValue());

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                mSidetoneRunningModeIndex = outputArr[0];

                mLorvevelSidetoneSpecificModeSettingList = new LinkedList<>();
                if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING) {
                    Object obj = flowObj.getParameter().get("KEY_SIDETONE_MODE_INDEX");
                    if (obj != null) {
                        int key_index = ((int) obj) & 0xFF;
                        if (key_index != 0xFF) {
                            doGetSidetoneSpecificModeTableCmd(flowObj, context, key_index);
                        } else {
                            // 0xFF requests every mode
                            for (int index = 0; index < mSidetoneModeMaxCount; index++) {
                                doGetSidetoneSpecificModeTableCmd(flowObj, context, index);
                            }

                        }
                    }
                } else if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_RUNNING_SPECIFIC_MODE_SETTING) {
                    doGetSidetoneSpecificModeTableCmd(flowObj, context, mSidetoneRunningModeIndex);
                }

            } catch (Exception e) {
                gLogger.e(e);
            }

        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    private void doGetSidetoneSpecificModeTableCmd(FlowObj flowObj, Context context, int index) {
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "GET_HA_SPECIFIC_MODE_TABLE");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_SPECIFIC_MODE_TABLE.getValue());
        haStage.setRequestArray("mode_index", new byte[]{(byte) index});


        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                byte[] outputArr = haStage1.getResponseArray("data");
                // first byte holds the mode flags, one per bit
                int factor = outputArr[0];
                boolean reserved1 = (factor & 0b00000001) > 0;
                boolean on_off = ((factor >> 1) & 0b00000001) > 0;
                boolean sync_switch_on = ((factor >> 2) & 0b00000001) > 0;
                boolean show_mode_switch = ((factor >> 3) & 0b00000001) > 0;
                boolean always_on_tone_detect_enable = ((factor >> 4) & 0b00000001) > 0;
                int always_on_tone_detect_threshold = (outputArr[1] & 0xFF);
                boolean smart_gain_control_active = ((factor >> 5) & 0b00000001) > 0;
                boolean digital_equalizer_active = ((factor >> 6) & 0b00000001) > 0;
                boolean reserved7 = ((factor >> 7) & 0b00000001) > 0;
                LorvevelHaSpecificModeTable table = new LorvevelHaSpecificModeTable(index, reserved1, on_off, sync_switch_on,
                        show_mode_switch, always_on_tone_detect_enable, always_on_tone_detect_threshold,
                        smart_gain_control_active, digital_equalizer_active, reserved7);
                LorvevelHaSpecificModeSetting mSettting = new LorvevelHaSpecificModeSetting(index, table, (index == mSidetoneRunningModeIndex) ? 1 : 0);

                mLorvevelSidetoneSpecificModeSettingList.add(mSettting);

                if (flowObj.getMsgID() == LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING) {
                    Object obj = flowObj.getParameter().get("KEY_SIDETONE_MODE_INDEX");
                    if (obj != null) {
                        int key_index = ((int) obj) & 0xFF;
                        if (key_index == 0xFF) {
                            if (mLorvevelSidetoneSpecificModeSettingList.size() != mSidetoneModeMaxCount) {
                                // not the last setting
                                return;
                            }
                        }
                    }
                }

                performResult(flowObj, lorvevelStatusCode, mLorvevelSidetoneSpecificModeSettingList);
            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }

        });

        mLorvevelHaMgr.sendCmd(haStage);
    }


    @Override
    public final void getSidetoneSpecificModeSetting(int modeIndex, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_MODE_INDEX", modeIndex);

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING,
                map, listener);
        flow.setExecution(this::doGetSidetoneSpecificModeSettingFlow);
        flow.setUpdate(this::performReadResult);
        mLorvevelSDK.addFlow(flow);
    }


    final void doGetSidetoneSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doGetSidetoneSpecificModeSetting-begin");
        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        doGetSidetoneLevelModeMaxCountCmd(flowObj);
        doGetSidetoneModeIndexCmd(flowObj);
        gLogger.d(TAG, "function = doGetSidetoneSpecificModeSetting-end");
    }

    @Override
    public final void setSidetoneSpecificModeSetting(LorvevelHaSpecificModeSetting setting, LorvevelDeviceListener listener) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_SIDETONE_SPECIFIC_MODE_SETTING", setting);

        FlowObj flow = new FlowObj(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_SPECIFIC_MODE_SETTING,
                LorvevelMessageID.SIDETONE_SPECIFIC_MODE_SETTING,
                map, listener);
        flow.setExecution(this::doSetSidetoneSpecificModeSettingFlow);
        flow.setUpdate(this::performChangedResult);
        mLorvevelSDK.addFlow(flow);
    }

    final void doSetSidetoneSpecificModeSettingFlow(FlowObj flowObj) {
        gLogger.d(TAG, "function = doSetSidetoneSpecificModeSetting-begin");

        if (!mLorvevelSDK.getAudioFeatureCapabilities().isSidetoneWithBfSupport()) {
            performCancelResult(flowObj, "Device does not support this API.");
            return;
        }
        LorvevelHaSpecificModeSetting setting = (LorvevelHaSpecificModeSetting)
                flowObj.getParameter().get("KEY_SIDETONE_SPECIFIC_MODE_SETTING");
        if (setting.getTable() == null) {
            doSetSidetoneModeIndexCmd(flowObj, setting);
        } else {
            doGetSidetoneLevelModeMaxCountCmd(flowObj);
            doGetSidetoneModeIndexCmd(flowObj);
            if (setting.getStatus() == 1) {
                doSetSidetoneModeIndexCmd(flowObj, setting);
            }
            doSetSidetoneSpecificModeTableCmd(flowObj, setting);
        }
        gLogger.d(TAG, "function = doSetSidetoneSpecificModeSetting-end");
    }

    private void doSetSidetoneModeIndexCmd(FlowObj flowObj, LorvevelHaSpecificModeSetting setting) {
        Context context = mLorvevelConnector.getLorvevelLinker().getContext();
        HaStage haStage = new HaStage(mLorvevelHaMgr, context, "SET_HA_CONFIG");
        haStage.setRequestUInt16("config_type", (short) ConfigType.SIDETONE_MODE_INDEX.getValue());
        haStage.setRequestArray("data", new byte[]{
                (byte) setting.getIndex()
        });

        haStage.onSendCompletion((lorvevelStatusCode, haStage1) -> {
            try {
                mSidetoneRunningModeIndex = setting.getIndex();
                if (setting.getTable() == null) {
                    LinkedList<LorvevelHaSpecificModeSetting> setList = new LinkedList<>();
                    setList.add(setting);
                    performResult(flowObj, lorvevelStatusCode, setList);
                }

            } catch (Exception e) {
                gLogger.e(e);
                performFailResult(flowObj, e.getMessage());
            }
        });
        mLorvevelHaMgr.sendCmd(haStage);
    }


}
