/*
 * Sends one RACE command with id 3594 and a three-byte zero payload. It then marks that packet as
 * success or error from the status in the response.
 */
package com.lorvevel.liblogdump.ancdump;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.LorvevelDumpMgr;
import com.lorvevel.liblogdump.stage.DumpStage;

public class StageAncDump extends DumpStage {

    public byte[] payload = {0x00, 0x00, 0x00};

    public StageAncDump(LorvevelDumpMgr mgr) {
        super((mgr));

        this.mRaceId = 3594;
        this.mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, this.mRaceId, this.payload);
        mCmdPacketQueue.offer(pkt);
        // Stored under TAG so that parsePayloadAndCheckCompeted can find the same packet.
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_AIRDUMP_ONOFF resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);
        // Status 0 means success, and any other value marks an error.
        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
