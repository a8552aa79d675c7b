/*
 * Writes the PEQ UI data payload to the UI data NV key; status 0 completes the stage, and any
 * other status flags it as an error.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiData extends PeqStage {

    public PeqStageSaveUiData(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0xA01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        // Both the key and the payload are read from the shared PEQ data when the command is
        // generated.
        return genWriteNvKeyPacket(gMgrPeqData.getPeqUiDataNvKey(), gMgrPeqData.getSavePeqUiDataPayload());
    }

    @Override
    final void parsePayloadAndCheckCompeted(int id, byte[] payload, byte status, int type) {
        if (status == 0) {
            mIsCompleted = true;
        } else {
            mIsError = true;
        }
    }
}
