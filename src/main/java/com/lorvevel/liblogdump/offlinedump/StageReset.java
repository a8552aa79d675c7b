/*
 * Queues one packet with id 7173 and no payload, stored in the packet map under the stage's TAG.
 * It is of type CMD_NO_RESP, so it expects no reply. Its body is the same as StageReset1562's.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

/**
 * Resets the device after the minidump setting is written (same reset command as StageReset1562,
 * type 0x5C, no answer).
 */
public class StageReset extends DumpStage {

    public StageReset(LorvevelDumpMgr mgr) {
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
