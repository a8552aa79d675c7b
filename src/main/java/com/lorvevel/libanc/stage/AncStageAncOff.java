/*
 * Builds the single command that switches this feature off and marks that command Success or
 * NotSend from the reply. genRacePackets queues the packet and stores it under TAG, and
 * parsePayloadAndCheckCompeted fetches it back by the same key, so the packet must be generated
 * before any reply is parsed.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

import java.io.ByteArrayOutputStream;

public class AncStageAncOff extends AncStage {
    public AncStageAncOff(LorvevelAncMgr mgr) {
        super(mgr);
        mRaceId = 0x0e06;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] rawData = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // 0. module ID -> 2byte
        bo.write(0x00);
        // The second module ID byte, 0x0b, is what the parser looks for at reply index 7.
        bo.write(0x0b);

        // The whole payload is three bytes: 0x00, 0x0b, 0x01.
        bo.write(0x01);

        rawData = bo.toByteArray();

        RacePacket cmdPkt_0 = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, rawData);

        mCmdPacketQueue.offer(cmdPkt_0);
        mCmdPacketMap.put(TAG, cmdPkt_0);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int respRaceId, byte[] respPayload, byte status_code, int raceType) {
        // Replies for any other module are ignored and leave the packet status unchanged.
        if (respPayload[7] != 0x0b) {
            return;
        } else {
            gLogger.d(TAG, "AncStageAncOff resp status: " + status_code);
            RacePacket cmdPkt = mCmdPacketMap.get(TAG);
            if (status_code == 0x00) {
                cmdPkt.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                cmdPkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }
}
