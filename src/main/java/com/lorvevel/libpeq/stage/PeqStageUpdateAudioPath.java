/*
 * Writes the audio path content that gMgrPeqData holds back to NVKEY_AUDIO_PATH through race
 * 0x0A01, so PeqStageReadAudiPath must have stored that content first. Only the status is checked:
 * 0 completes and anything else is an error.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

/**
 * Writes the audio path content read by PeqStageReadAudiPath back to its NV key.
 */
public class PeqStageUpdateAudioPath extends PeqStage {

    public PeqStageUpdateAudioPath(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        return genWriteNvKeyPacket(Converter.shortToBytes((short) LorvevelPeqMgr.NVKEY_AUDIO_PATH),
                gMgrPeqData.getAudioPathWriteBackContent());
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        if (status == 0) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
