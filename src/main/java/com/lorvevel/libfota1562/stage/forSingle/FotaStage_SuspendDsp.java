/*
 * Queues a single suspend command with response type RESPONSE. No payload is built here, and the
 * answer is left to the base stage's handling.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdSuspendDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Suspends the agent's DSP while a FOTA runs.
 */
public class FotaStage_SuspendDsp extends FotaStage {

    public FotaStage_SuspendDsp(Lorvevel1562FotaMgr lorvevel1562FotaMgr) {
        super(lorvevel1562FotaMgr);
        TAG = "SuspendDsp";
        mRaceId = 0x0E01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // RaceCmdSuspendDsp supplies the race id and any payload.
        placeCmd(new RaceCmdSuspendDsp());
    }
}
