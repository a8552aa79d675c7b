/*
 * Writes the save-coef payload from the shared PEQ data to the coef target NV key. A zero response
 * status counts as success and any other status as an error.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libutils.Converter;

public class PeqStageSaveCoef extends PeqStage {

    public PeqStageSaveCoef(LorvevelPeqMgr mgr) {
        super(mgr);
        mRaceId = 0xA01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        // This first packet is built only to log its raw bytes; the returned packet is built again
        // from the same two getters.
        byte payload[] = genWriteNvKeyPacket(gMgrPeqData.getPeqCoefTargetNvKey(), gMgrPeqData.getSaveCoefPaload()).getRaw();
        gLogger.d(TAG, "coef: " + Converter.byte2HexStr(payload));
        return genWriteNvKeyPacket(gMgrPeqData.getPeqCoefTargetNvKey(), gMgrPeqData.getSaveCoefPaload());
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
