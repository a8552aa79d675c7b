/*
 * Sends the game/chat mix ratio to the device as a RACE 0x2C82 command for module 0x0B and checks
 * the reply. genRacePackets keeps its packet in mCmdPacketMap under TAG so that the parser can
 * later mark it NotSend, Error or Success.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetGameChatMixRatio extends MmiStage {

    byte mRatio;
    final short MODULE_ID = 0x0B;

    public MmiStageSetGameChatMixRatio(LorvevelMmiMgr1568 mgr, int ratio) {
        super(mgr);
        TAG = "MmiStageSetGameChatMixRatio";
        // Only the low byte of ratio is kept, so 300 becomes 0x2C (44) and -1 becomes 0xFF.
        mRatio = (byte) (ratio & 0xff);
        mRaceId = 0x2C82;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        byte[] payload = new byte[3];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);
        payload[2] = mRatio;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Accepts only replies of at least nine bytes whose bytes 7 and 8 read 0x0B, 0x00, which
        // is the module ID echoed low byte first.
        if (!(raceId == mRaceId && payload.length >= 9 && payload[7] == MODULE_ID && payload[8] == (byte) 0x00)) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        // Byte 6 is the device's status; any non-zero value marks the packet Error.
        if (payload[6] != (byte) 0) {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
            return;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // Listeners get the ratio that was requested, not a value read back from the reply.
            gLorvevelMmiListenerMgr.notifyGameChatMixRatio(mRatio);
        }
    }
}
