/*
 * Builds a single command packet with no payload, queues it for sending and stores it under TAG in
 * mCmdPacketMap. mRaceRespType is set to the packet's own no-response type, since no reply is
 * expected. The code matches StageReset's line for line.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Resets the agent with command 7173 sent as type 0x5C (no answer): the device reboots and the
 * link drops, and LorvevelDumpMgr drops a 0x5C stage when the host disconnects.
 */
public class StageReset1562 extends DumpStage {

    public StageReset1562(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 7173;
        mRaceRespType = RaceType.CMD_NO_RESP;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NO_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
