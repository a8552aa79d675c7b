/*
 * Queues one wrapped detach-and-reset command that carries no payload, then sets the shared
 * gIsDoingCommit flag. Unlike the other stages in this package, placeCmd puts the packet only in
 * the queue and not in mCmdPacketMap, and mIsRelay is left false.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_05_DetachResetRelay extends FotaStage {
    public FotaStage_05_DetachResetRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "05_DetachResetRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.RESPONSE;
        mRelayRaceId = 7173;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = false;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 7173);
        placeCmd(packet);

        // Set right after queuing, as the commit stage does.
        gIsDoingCommit = true;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        mCmdPacketQueue.offer(finalCmd);
    }
}
