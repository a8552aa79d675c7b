/*
 * Reads the NV key that PeqStageReadAudiPath stored as the target, so that stage must run first.
 * The stage keeps the raw bytes unparsed for the reclaim and subset update stages, and a reply
 * that cannot be parsed sets mIsError.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

/**
 * Reads the PEQ subset NV key that PeqStageReadAudiPath found and keeps it as the write-back
 * content: a 2-byte record count, then per record a 2-byte path length and path length * 4 bytes.
 */
public class PeqStageReadPeqSubset extends PeqStage {

    public PeqStageReadPeqSubset(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        return genReadNvKeyPacket(gMgrPeqData.getAudioPathTargetNvKey());
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        try {
            // Little-endian length from payload offsets 6 and 7; the content starts at offset 8.
            int length = Converter.bytesToU16(payload[7], payload[6]);
            byte[] content = new byte[length];
            // When the stated length exceeds the reply, this throws, and the stage errors without
            // storing anything.
            System.arraycopy(payload, 8, content, 0, length);
            gMgrPeqData.setWriteBackPeqSubsetContent(content);
            mIsCompleted = true;
        } catch (Exception e) {
            gLogger.e(e);
            mIsError = true;
        }
    }
}
