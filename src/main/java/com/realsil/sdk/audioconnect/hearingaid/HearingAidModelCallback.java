/*
 * Supplies hearing-aid result hooks on top of ModelClientCallback. Each hook has an empty body, so
 * a subclass overrides only the replies it needs and the others do nothing. The parameters carry
 * values already decoded: program counts and ids as bytes, names keyed by program id, left and
 * right volumes as shorts, and speak responses as an int-to-int map.
 */
package com.realsil.sdk.audioconnect.hearingaid;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.realsil.sdk.audioconnect.hearingaid.algorithm.GraphicEqConfiguration;
import com.realsil.sdk.audioconnect.hearingaid.entity.ProgramConfigInfo;
import com.realsil.sdk.bbpro.internal.ModelClientCallback;

public abstract class HearingAidModelCallback extends ModelClientCallback {

    public void onGetDeviceSupportProgramNum(byte programNum) {

    }

    public void onSetAptVolumeMuteUnMuteState(byte budType, byte budRet) {

    }

    public void onGetAptVolumeMuteUnMuteState(byte budType, byte budMute) {

    }

    public void onGetGraphicEqConfiguration(GraphicEqConfiguration graphicEqConfiguration) {

    }

    public void onGetAllProgramName(SparseArray<String> names) {

    }

    public void onGetCurrentProgramID(byte currentProgramId) {

    }

    public void onProgramIdChangedReport(byte newestId) {

    }

    public void onGetProgramConfigInfo(ProgramConfigInfo programConfigInfo) {

    }

    public void onResetProgramConfigInfoCompleted(ProgramConfigInfo result) {

    }

    /**
     * Unlike onResetProgramConfigInfoCompleted, this hook also receives a success flag along with
     * the config.
     */
    public void onResetCompleted(boolean isSuccess, ProgramConfigInfo result) {

    }

    public void onResetCurrentProgramCompleted(boolean isSuccess) {

    }

    public void onGetAudioPlayVolume(byte budType, short leftVolume, short rightVolume) {

    }

    public void onGetVolumeSpeakResponse(SparseIntArray responses) {

    }
}
