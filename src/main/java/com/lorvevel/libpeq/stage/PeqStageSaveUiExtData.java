/*
 * Writes the PEQ UI extension payload to the UI extension NV key, completing on response status 0
 * and marking an error otherwise.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

public class PeqStageSaveUiExtData extends PeqStage {

    public PeqStageSaveUiExtData(LorvevelPeqMgr mgr) {
        super(mgr);
        TAG = "PeqStageSaveUiExtData";
        mRaceId = 0xA01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        // Key and payload both come from the shared PEQ data at the moment the command is built,
        // so whatever they hold then is what gets written.
        return genWriteNvKeyPacket(gMgrPeqData.getPeqUiExtDataNvKey(), gMgrPeqData.getSavePeqUiExtDataPayload());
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
