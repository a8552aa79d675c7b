package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdSuspendDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * For TWS case. Relay a command to Agent to suspend DSP.
 * Note: Relay command has two layers, the first wraps the 2nd layer in payload.
 */
public class FotaStage_SuspendDspRelay extends FotaStage {

    public FotaStage_SuspendDspRelay(Lorvevel1562FotaMgr Lorvevel1562FotaMgr) {
        super(Lorvevel1562FotaMgr);

        TAG = "SuspendDspRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;

        // For relay command
        mRelayRaceId = 0x0E01; // to agent
        // The inner packet differs from ResumeDspRelay only by this relay id.
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // The inner command is not kept; only the wrapper built from it is reachable.
        RacePacket cmd = new RaceCmdSuspendDsp();

        placeCmd(cmd);
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {

        // Only the wrapper is queued, and it is stored under TAG for response matching.
        RacePacket pkt = createWrappedRelayPacket(cmd);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }
}
