package com.lorvevel.sdk;

import com.lorvevel.libha.LorvevelHaListener;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.HAControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAudiogramPoint;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import java.util.LinkedList;

/**
 * Hearing-aid control holding one key name per device setting, with separate groups for
 * hear-through and sidetone. Fields without an access modifier are visible to every class in
 * com.lorvevel.sdk.
 */
public class LorvevelHaControl extends SDKBaseControl implements HAControl {
    /**
     * Not static or final, so each instance has its own tag and it can be reassigned.
     */
    String TAG = "LorvevelHaControl";
    LorvevelSDK mLorvevelSDK;
    LorvevelConnector mLorvevelConnector;
    LorvevelDevice mLorvevelDevice;
    private LorvevelHaListener mLorvevelHaListener;
    String mTargetAddr;
    AbstractHost mAbstractHost;
    /**
     * Fetched once per control when the object is built, before any constructor body runs.
     */
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    LorvevelHaMgr mLorvevelHaMgr;

    /**
     * Every key below is a blank final, so each constructor must assign it exactly once and it
     * cannot change afterwards.
     */
    private final String KEY_HEAR_THROUGH_SWITCH_ONOFF;
    private final String KEY_HA_LEFT_LEVEL_INDEX;
    private final String KEY_HA_RIGHT_LEVEL_INDEX;
    private final String KEY_HA_LEFT_VOLUME_INDEX;
    private final String KEY_HA_RIGHT_VOLUME_INDEX;
    private final String KEY_HA_LEVEL_SYNC_SWITCH;
    private final String KEY_HA_VOLUME_SYNC_SWITCH;
    private final String KEY_HA_MODE_INDEX;
    private final String KEY_HA_SPECIFIC_MODE_SETTING;

    private final String KEY_HA_AEA_ONOFF;
    private final String KEY_HA_AEA_NR_ONOFF;
    private final String KEY_HA_AEA_NR_LEVEL;
    private final String KEY_HA_AEA_DETECTION_PERIOD;
    private final String KEY_HA_WNR_ONOFF; //wind noise reduction
    private final String KEY_HA_BEAMFORMING_ONOFF;
    private final String KEY_HA_BEAMFORMING_MODE_CONTROL_ONOFF;

    /**
     * Per-ear settings come as left/right key pairs, one key for each ear.
     */
    private final String KEY_HA_LEFT_AFC_ONOFF;
    private final String KEY_HA_RIGHT_AFC_ONOFF;

    private final String KEY_HA_LEFT_INR_ONOFF;
    private final String KEY_HA_LEFT_INR_SENSITIVITY;
    private final String KEY_HA_LEFT_INR_INTENSITY;
    private final String KEY_HA_RIGHT_INR_ONOFF;
    private final String KEY_HA_RIGHT_INR_SENSITIVITY;
    private final String KEY_HA_RIGHT_INR_INTENSITY;

    private final String KEY_HA_USER_EQ_LEFT_ONOFF;
    private final String KEY_HA_USER_EQ_LEFT_OVERALL;
    private final String KEY_HA_USER_EQ_LEFT_BANDS;
    private final String KEY_HA_USER_EQ_RIGHT_ONOFF;
    private final String KEY_HA_USER_EQ_RIGHT_OVERALL;
    private final String KEY_HA_USER_EQ_RIGHT_BANDS;
    private final String KEY_HA_COARSE_USER_EQ_INFO;

    private final String KEY_HA_PURETONE_LEFT_ONOFF;
    private final String KEY_HA_PURETONE_LEFT_FREQ;
    private final String KEY_HA_PURETONE_LEFT_DBFS;
    private final String KEY_HA_PURETONE_RIGHT_ONOFF;
    private final String KEY_HA_PURETONE_RIGHT_FREQ;
    private final String KEY_HA_PURETONE_RIGHT_DBFS;

    private final String KEY_HA_MIXMODE_A2DP_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_A2DP_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_A2DP_RIGHT_GAIN;
    private final String KEY_HA_MIXMODE_SCO_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_SCO_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_SCO_RIGHT_GAIN;
    private final String KEY_HA_MIXMODE_VP_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_VP_RIGHT_DRC_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_VP_RIGHT_MFA_ONOFF;
    private final String KEY_HA_MIXMODE_VP_LEFT_GAIN;
    private final String KEY_HA_MIXMODE_VP_RIGHT_GAIN;
    private final String KEY_HA_TUNINGMODE_STATUS;
    private final String KEY_HA_TESTMODE_STATUS;
    private final String KEY_HA_RESTORE_TYPE;
    private final String KEY_HA_LEFT_MUTE_STATUS;
    private final String KEY_HA_RIGHT_MUTE_STATUS;
    private final String KEY_HA_HOWLING_DETECTION_ONOFF;
    private final String KEY_HA_HOWLING_DETECTION_FRAME_SIZE;


    private final String KEY_HA_MPO_ADJUSTMENT_ONOFF;
    private final String KEY_HA_MPO_ADJUSTMENT_VALUE;

    private final String KEY_HA_INEAR_DETECTION_ONOFF;
    private final String KEY_HA_MIC_CONTROL_CHANNEL;

    private final String KEY_HA_AUDIOGRAM_INFO;
    private final String KEY_HA_COMPENSATION_INFO;

    private final String KEY_HEAR_THROUGH_MODE;
    private final String KEY_VIVID_PT_AFC_ONOFF;
    private final String KEY_VIVID_PT_LDNR_ONOFF;
    private final String KEY_VIVID_PT_MODE;
    private final String KEY_VIVID_PT_GAIN_TABLE;
    private final String KEY_HEARING_TEST_MODE_ONOFF;


    /**
     * Sidetone keys repeat a subset of the hear-through keys above, with their own restore type.
     */
    private final String KEY_SIDETONE_SWITCH_ONOFF;
    private final String KEY_SIDETONE_LEFT_LEVEL_INDEX;
    private final String KEY_SIDETONE_RIGHT_LEVEL_INDEX;
    private final String KEY_SIDETONE_LEFT_VOLUME_INDEX;
    private final String KEY_SIDETONE_RIGHT_VOLUME_INDEX;
    private final String KEY_SIDETONE_LEVEL_SYNC_SWITCH;
    private final String KEY_SIDETONE_VOLUME_SYNC_SWITCH;
    private final String KEY_SIDETONE_MODE_INDEX;
    private final String KEY_SIDETONE_SPECIFIC_MODE_SETTING;
    private final String KEY_SIDETONE_WNR_ONOFF; //wind noise reduction
    private final String KEY_SIDETONE_BEAMFORMING_ONOFF;
    private final String KEY_SIDETONE_BEAMFORMING_MODE_CONTROL_ONOFF;
    private final String KEY_SIDETONE_LEFT_AFC_ONOFF;
    private final String KEY_SIDETONE_RIGHT_AFC_ONOFF;

    private final String KEY_SIDETONE_RESTORE_TYPE;


    /**
     * Object fields stay null until assigned, so any reader must allow for null.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelHaVolumeLevelSetting;
    private LorvevelHaUserEQSetting mLorvevelHaUserEQSetting;
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelHaSpecificModeSettingList;
    /**
     * Int fields start at 0, so a running index of 0 cannot be told apart from one that was never
     * set.
     */
    private int mModeMaxCount;
    private int mRunningModeIndex;

    /**
     * Null until assigned; null and an empty array are different states here.
     */
    private LorvevelAudiogramPoint[] mPartnerAudiogramPoints;

    /**
     * Sidetone counterparts of the hear-through state above, held in separate fields with separate
     * counts and index.
     */
    private LorvevelHaVolumeLevelSetting mLorvevelSidetoneVolumeLevelSetting;
    private LinkedList<LorvevelHaSpecificModeSetting> mLorvevelSidetoneSpecificModeSettingList;
    private int mSidetoneModeMaxCount;
    private int mSidetoneRunningModeIndex;


}
