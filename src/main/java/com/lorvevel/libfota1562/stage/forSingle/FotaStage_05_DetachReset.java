/*
 * Queues one reset command with no payload straight onto mCmdPacketQueue and raises
 * gIsDoingCommit. Answer checking is left to FotaStage.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Resets the agent so that it takes the new NV keys or file system; the agent then drops the link.
 */
public class FotaStage_05_DetachReset extends FotaStage {
    public FotaStage_05_DetachReset(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "05_DetachReset";
        mRaceId = 0x1C05;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // No payload; nothing goes into mCmdPacketMap, as in FotaStage_05_DetachResetRelay.
        mCmdPacketQueue.offer(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId));

        // Set unconditionally at queue time; this class has no handler that lowers it.
        gIsDoingCommit = true;
    }
}
