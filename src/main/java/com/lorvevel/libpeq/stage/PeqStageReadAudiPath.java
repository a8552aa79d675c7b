/*
 * Reads NV key NVKEY_AUDIO_PATH through race 0x0A00, keeps its whole content for writing back, and
 * picks the PEQ subset key that the next read uses. A reply that cannot be parsed sets mIsError
 * instead of completing.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

/**
 * Reads the audio path NV key (LorvevelPeqMgr.NVKEY_AUDIO_PATH) and keeps its content for writing
 * back. Its first two bytes name the NV key of the PEQ subset the path uses; an empty path uses
 * the first group key, NVKEY_AUDIO_GROUP_BASE.
 */
public class PeqStageReadAudiPath extends PeqStage {

    public PeqStageReadAudiPath(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        return genReadNvKeyPacket(Converter.shortToBytes((short) LorvevelPeqMgr.NVKEY_AUDIO_PATH));
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        try {
            int length = Converter.bytesToU16(payload[7], payload[6]);
            // When the stated length runs past the reply, arraycopy throws, and the stage errors
            // rather than storing partial content.
            byte[] content = new byte[length];
            System.arraycopy(payload, 8, content, 0, length);
            // The content is stored before the subset key is chosen, so both values come from the
            // same reply.
            gMgrPeqData.setAudioPathWriteBackContent(content);
            byte[] subsetKey = Converter.shortToBytes((short) LorvevelPeqMgr.NVKEY_AUDIO_GROUP_BASE);
            // A path shorter than 2 bytes, or one starting 00 00, keeps the base key. Otherwise
            // the first two bytes are used in stored order, matching the low-byte-first form that
            // shortToBytes gives the default.
            if (length >= 2 && (content[0] != 0 || content[1] != 0)) {
                subsetKey = new byte[]{content[0], content[1]};
            }
            gMgrPeqData.setAudioPathTargetNvKey(subsetKey);
            mIsCompleted = true;
        } catch (Exception e) {
            gLogger.e(e);
            mIsError = true;
        }
    }
}
