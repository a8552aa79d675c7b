package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdResumeDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * For TWS case. Relay a command to Agent to resume DSP.
 * Note: Relay command has two layers, the first wraps the 2nd layer in payload.
 */
public class FotaStage_ResumeDspRelay extends FotaStage {

    RacePacket mCmd;

    public FotaStage_ResumeDspRelay(Lorvevel1562FotaMgr Lorvevel1562FotaMgr) {
        super(Lorvevel1562FotaMgr);

        TAG = "ResumeDspRelay";

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;

        // For relay command
        mRelayRaceId = 0x0E02; // to agent
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        // A new inner command is built each time and kept, so getCmd can return it.
        mCmd = new RaceCmdResumeDsp();

        placeCmd(mCmd);
    }

    /**
     * Returns the inner, unwrapped command. It is null until genRacePackets has run.
     */
    public final RacePacket getCmd() {
        return mCmd;
    }

    @Override
    protected final void placeCmd(RacePacket cmd) {

        // Only the wrapper is queued and mapped; mCmd stays the inner packet.
        RacePacket pkt = createWrappedRelayPacket(cmd);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }
}
