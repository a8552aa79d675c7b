/*
 * Queues one packet of type CMD_NO_RESP with id 0x1E01 and no payload, and stores it under TAG in
 * mCmdPacketMap, the same shape as the reset stages. mRaceRespType is also CMD_NO_RESP, since no
 * reply is expected.
 */
package com.lorvevel.liblogdump.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;

/**
 * Makes the device assert, so that it writes a minidump and reboots. Sent as type 0x5C (no
 * answer); LorvevelDumpMgr drops the stage when the link drops. The id is 0x1E01, the one id of the
 * dump commands 0x1E00 (boot reason) to 0x1E05 (dump region address) that no other stage uses.
 */
public class StageAssert extends DumpStage {

    public StageAssert(LorvevelDumpMgr mgr) {
        super(mgr);
        mRaceId = 0x1E01;
        mRaceRespType = RaceType.CMD_NO_RESP;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NO_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
