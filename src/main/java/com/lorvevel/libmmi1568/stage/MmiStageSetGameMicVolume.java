/*
 * Sets the game microphone volume through a RACE 0x2C82 command addressed to module 0x0C, then
 * turns the device's answer into a packet status and a listener notification. genRacePackets must
 * run first, because the parser looks the packet up in mCmdPacketMap by TAG.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetGameMicVolume extends MmiStage {

    byte mVolume;
    final short MODULE_ID = 0x0C;

    public MmiStageSetGameMicVolume(LorvevelMmiMgr1568 mgr, int volume) {
        super(mgr);
        TAG = "MmiStageSetGameMicVolume";
        // The volume is cut to its low 8 bits, so 256 would be sent as 0.
        mVolume = (byte) (volume & 0xff);
        mRaceId = 0x2C82;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        byte[] payload = new byte[3];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);
        payload[2] = mVolume;

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {

        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // A reply is treated as unanswered (NotSend, status code -1) if its ID differs, it is
        // shorter than nine bytes, or its bytes 7 and 8 are not 0x0C, 0x00.
        if (!(raceId == mRaceId && payload.length >= 9 && payload[7] == MODULE_ID && payload[8] == (byte) 0x00)) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        // Byte 6 is the device's status; any non-zero value marks the packet Error and leaves
        // mIsRespSuccess unchanged.
        if (payload[6] != (byte) 0) {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
            return;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyGameMicVolume(mVolume);
        }
    }
}
