/*
 * Builds the resume command in genRacePackets, queues it, and keeps it in a field so that callers
 * can reach the exact packet that was queued.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdResumeDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Resumes the agent's DSP after a FOTA run.
 */
public class FotaStage_ResumeDsp extends FotaStage {

    /**
     * Package-private and replaced on every genRacePackets call, so getCmd returns the latest
     * packet.
     */
    RacePacket mCmd;

    public FotaStage_ResumeDsp(Lorvevel1562FotaMgr lorvevel1562FotaMgr) {
        super(lorvevel1562FotaMgr);
        TAG = "ResumeDsp";
        mRaceId = 0x0E02;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        mCmd = new RaceCmdResumeDsp();
        placeCmd(mCmd);
    }

    /**
     * The command, or null before genRacePackets has run.
     */
    public final RacePacket getCmd() {
        return mCmd;
    }
}
