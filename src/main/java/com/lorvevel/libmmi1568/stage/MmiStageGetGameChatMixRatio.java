/*
 * Reads the game/chat mix ratio. genRacePackets queues one request with race ID 11395 whose
 * payload is module ID 0x000B, converted by Converter.shortToBytes. parsePayloadAndCheckCompeted
 * checks the reply and hands the ratio byte to the listener manager. Both methods use the same
 * packet, kept in mCmdPacketMap under TAG.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetGameChatMixRatio extends MmiStage {
    final short MODULE_ID = 0x000B;

    public MmiStageGetGameChatMixRatio(LorvevelMmiMgr1568 lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageGetGameChatMixRatio";
        mRaceId = 11395;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        byte[] payloadAry = Converter.shortToBytes(MODULE_ID);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payloadAry);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);

/*
            Module ID: payload[7..8]
            Mixing Ratio: payload[9]
 */
        if (raceId == mRaceId && payload.length >= 10
                && payload[7] == (byte) (MODULE_ID & 0xFF) && payload[8] == (byte) ((MODULE_ID >> 8) & 0xFF)) {
            // Only a reply with race ID 11395, at least 10 bytes and the bytes 0x0B, 0x00 at
            // payload[7..8] reaches this point; the length test keeps payload[9] in bounds.
            if (status == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                gLorvevelMmiListenerMgr.notifyGameChatMixRatio(payload[9]);
            } else {
                // A nonzero status changes only the packet status and leaves mIsRespSuccess and
                // mStatusCode as they were.
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }

    }
}
