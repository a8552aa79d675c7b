/*
 * Writes the PEQ UI peak payload to the UI peak NV key; a zero status completes the stage, and any
 * other status sets the error flag.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiPeakData extends PeqStage {

    public PeqStageSaveUiPeakData(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0xA01;
        mRaceRespType = RaceType.RESPONSE;
    }

    /**
     * Unlike the sibling save stages, genCmd and the parser here are not final, so a subclass may
     * override them.
     */
    @Override
    protected RacePacket genCmd() {
        return genWriteNvKeyPacket(gMgrPeqData.getPeqUiPeakDataNvKey(), gMgrPeqData.getSavePeqUiPeakDataPayload());
    }

    @Override
    void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        if (status == 0) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
