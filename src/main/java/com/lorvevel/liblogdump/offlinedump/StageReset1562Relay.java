/*
 * Unlike the direct reset, the inner 7173 packet is built as CMD_NEED_RESP. A RESPONSE with id
 * 7173 is therefore the reply looked for inside the relay, while the outer command 3329 is
 * answered with an INDICATION. DumpStage's createWrappedRelayPacket does the wrapping.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Resets the partner: command 7173 wrapped in relay command 3329.
 */
public class StageReset1562Relay extends DumpStage {

    public StageReset1562Relay(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 7173;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = createWrappedRelayPacket(new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
