/*
 * Sends the parent's write-state packet to the partner by wrapping it in a relay packet. The inner
 * command keeps id 0x1C06, and the outer packet uses 0x0D01.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_WriteState;

/**
 * Relayed variant of the write state stage: the partner writes the state.
 */
public class FotaStage_WriteStateRelay extends FotaStage_WriteState {

    public FotaStage_WriteStateRelay(Lorvevel1562FotaMgr otaMgr, int fotaState) {
        super(otaMgr, fotaState);
        TAG = "WriteStateRelay";
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1C06;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
        mFotaStageIndex = FotaStageEnum.TwsWriteState;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        super.placeCmd(createWrappedRelayPacket(cmd));
    }
}
