/*
 * Declares the requests for the Ha features, on top of the global listener registration inherited
 * from LorvevelBaseControl. Most features come as a set/get pair, and several of them also have a
 * Sidetone-prefixed pair. Those methods return void and take a LorvevelDeviceListener last, so any
 * result has to come back through a callback such as that listener's onRead or onChanged. Four
 * members break this pattern: getLorvevelHaMgr returns a LorvevelHaMgr, setHaEQUtilsFreqs takes
 * two arrays and returns nothing, and calculateHlcWithFakePrescription and transformHlcToNvKeyData
 * return their results directly.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.sdk.api.message.LorvevelBeamformingSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAEASetting;
import com.lorvevel.sdk.api.message.LorvevelHaAfcSetting;
import com.lorvevel.sdk.api.message.LorvevelHaAudiogramInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCoarseUserEQInfo;
import com.lorvevel.sdk.api.message.LorvevelHaCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelHaHowlingDetectionSetting;
import com.lorvevel.sdk.api.message.LorvevelHaInrSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMixModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaMpoAdjustmentSetting;
import com.lorvevel.sdk.api.message.LorvevelHaPuretoneSetting;
import com.lorvevel.sdk.api.message.LorvevelHaSpecificModeSetting;
import com.lorvevel.sdk.api.message.LorvevelHaStatus;
import com.lorvevel.sdk.api.message.LorvevelHaUserEQSetting;
import com.lorvevel.sdk.api.message.LorvevelHaVolumeLevelSetting;
import com.lorvevel.sdk.api.message.LorvevelVividPtGainTable;

public interface HAControl extends LorvevelBaseControl {

    LorvevelHaMgr getLorvevelHaMgr();

    /**
     * Setters take either a plain int or a setting object. Their getters take only the listener,
     * so a value read back can reach the caller only as the LorvevelBaseMsg of a callback.
     */
    void setMixModeSetting(LorvevelHaMixModeSetting haMixMode, LorvevelDeviceListener listener);
    void getMixModeSetting(LorvevelDeviceListener listener);

    void setHearThroughMode(int mode, LorvevelDeviceListener listener);
    void getHearThroughMode(LorvevelDeviceListener listener);

    void setWnrOnOff(int status, LorvevelDeviceListener listener);
    void getWnrOnOff(LorvevelDeviceListener listener);

    void setVolumeLevelSetting(LorvevelHaVolumeLevelSetting ha, LorvevelDeviceListener listener);
    void getVolumeLevelSetting(LorvevelDeviceListener listener);

    void setSpecificModeSetting(LorvevelHaSpecificModeSetting ha, LorvevelDeviceListener listener);
    /**
     * Unlike most getters, this one takes a specificModeId to choose which mode's setting is read.
     * getRunningSpecificModeSetting below needs no ID.
     */
    void getSpecificModeSetting(int specificModeId, LorvevelDeviceListener listener);
    void getRunningSpecificModeSetting(LorvevelDeviceListener listener);

    void setHearThroughSwitchOnOff(int status, LorvevelDeviceListener listener);
    void getHearThroughSwitchOnOff(LorvevelDeviceListener listener);

    void setPuretoneGenerator(LorvevelHaPuretoneSetting puretoneSetting, LorvevelDeviceListener listener);
    void getPuretoneGenerator(LorvevelDeviceListener listener);

    /**
     * setMuteStatus has no matching getter. The tuning-mode setter uses the same LorvevelHaStatus
     * type.
     */
    void setMuteStatus(LorvevelHaStatus status, LorvevelDeviceListener listener);
    void setHearingTuningModeStatus(LorvevelHaStatus status, LorvevelDeviceListener listener);
    void getHearingTuningModeStatus(LorvevelDeviceListener listener);

    void setSidetoneWnrOnOff(int status, LorvevelDeviceListener listener);
    void getSidetoneWnrOnOff(LorvevelDeviceListener listener);

    void setSidetoneVolumeLevelSetting(LorvevelHaVolumeLevelSetting ha, LorvevelDeviceListener listener);
    void getSidetoneVolumeLevelSetting(LorvevelDeviceListener listener);

    void setSidetoneSpecificModeSetting(LorvevelHaSpecificModeSetting ha, LorvevelDeviceListener listener);
    /**
     * The Sidetone counterpart of getSpecificModeSetting, also selected by specificModeId.
     */
    void getSidetoneSpecificModeSetting(int specificModeId, LorvevelDeviceListener listener);
    void getSidetoneRunningSpecificModeSetting(LorvevelDeviceListener listener);

    void setSidetoneSwitchOnOff(int status, LorvevelDeviceListener listener);
    void getSidetoneSwitchOnOff(LorvevelDeviceListener listener);

    /**
     * persist is an int rather than a boolean. Of the two restore methods, this one and
     * restoreHearingAidSetting, neither has a get counterpart.
     */
    void restoreSidetoneSetting(int persist, LorvevelDeviceListener listener);
    void setMpoAdjustment(LorvevelHaMpoAdjustmentSetting mpoSetting, LorvevelDeviceListener listener);
    void getMpoAdjustment(LorvevelDeviceListener listener);

    void setInrSetting(LorvevelHaInrSetting setting, LorvevelDeviceListener listener);
    void getInrSetting(LorvevelDeviceListener listener);

    void setHowlingDetectionSetting(LorvevelHaHowlingDetectionSetting setting, LorvevelDeviceListener listener);
    void getHowlingDetectionSetting(LorvevelDeviceListener listener);

    void setInearDetectionOnOff(int status, LorvevelDeviceListener listener);
    void getInearDetectionOnOff(LorvevelDeviceListener listener);

    void setBeamformingSetting(LorvevelBeamformingSetting setting, LorvevelDeviceListener listener);
    void getBeamformingSetting(LorvevelDeviceListener listener);

    void setSidetoneBeamformingSetting(LorvevelBeamformingSetting setting, LorvevelDeviceListener listener);
    void getSidetoneBeamformingSetting(LorvevelDeviceListener listener);

    void setAfcSetting(LorvevelHaAfcSetting setting, LorvevelDeviceListener listener);
    void getAfcSetting(LorvevelDeviceListener listener);

    void setSidetoneAfcSetting(LorvevelHaAfcSetting setting, LorvevelDeviceListener listener);
    void getSidetoneAfcSetting(LorvevelDeviceListener listener);

    void setAEASetting(LorvevelHaAEASetting setting, LorvevelDeviceListener listener);
    void getAEASetting(LorvevelDeviceListener listener);

    void setTestModeStatus(int status, LorvevelDeviceListener listener);
    void getTestModeStatus(LorvevelDeviceListener listener);

    void setHearingTestModeSwitchOnOff(int status, LorvevelDeviceListener listener);
    void getHearingTestModeSwitchOnOff(LorvevelDeviceListener listener);

    void setHaUserEQSetting(LorvevelHaUserEQSetting setting, LorvevelDeviceListener listener);
    void getHaUserEQSetting(LorvevelDeviceListener listener);

    void setHaMicControlChannel(int channel, LorvevelDeviceListener listener);
    void getHaMicControlChannel(LorvevelDeviceListener listener);

    /**
     * Read-only: there is no setter for the speaker reference table.
     */
    void getSpeakerRefTable(LorvevelDeviceListener listener);

    void setVividPtMode(int mode, LorvevelDeviceListener listener);
    void getVividPtMode(LorvevelDeviceListener listener);

    void getVividPtGainTableMaxCount(LorvevelDeviceListener listener);
    void getVividPtGainTable(LorvevelDeviceListener listener);
    void setVividPtGainTable(LorvevelVividPtGainTable gainTable, LorvevelDeviceListener listener);

    void setVividPtAfcSetting(int status, LorvevelDeviceListener listener);
    void getVividPtAfcSetting(LorvevelDeviceListener listener);
    void setVividPtLdnrSetting(int status, LorvevelDeviceListener listener);
    void getVividPtLdnrSetting(LorvevelDeviceListener listener);

    void setHaCoarseUserEQInfo(LorvevelHaCoarseUserEQInfo coarseUserEQInfo, LorvevelDeviceListener listener);
    void getHaCoarseUserEQInfo(LorvevelDeviceListener listener);

    /**
     * Takes freqs and gains as double arrays and has neither a listener nor a return value, so no
     * result comes back to the caller from this call.
     */
    void setHaEQUtilsFreqs(double[] freqs, double[] gains);

    /**
     * getAudiogramInfo reports through its listener. calculateHearingAidCompensation takes a
     * LorvevelHaAudiogramInfo and saveHearingAidCompensation takes a LorvevelHaCompensationInfo,
     * and each also reports through a listener.
     */
    void getAudiogramInfo(LorvevelDeviceListener listener);
    void calculateHearingAidCompensation(LorvevelHaAudiogramInfo haAudiogramInfo,
                                         LorvevelDeviceListener listener);
    /**
     * Returns a two-dimensional int array computed from cg and frequencies, with no listener
     * involved.
     */
    int[][] calculateHlcWithFakePrescription(int[] cg, double[] frequencies);
    /**
     * Returns a byte array built from the gains and limits arrays, with no listener involved.
     */
    byte[] transformHlcToNvKeyData(int[] gains, int[] limits);
    void saveHearingAidCompensation(LorvevelHaCompensationInfo haCompensationInfo,
                                    LorvevelDeviceListener listener);
    /**
     * restoreOption is a plain int.
     */
    void restoreHearingAidSetting(int restoreOption,
                                  LorvevelDeviceListener listener);
}
