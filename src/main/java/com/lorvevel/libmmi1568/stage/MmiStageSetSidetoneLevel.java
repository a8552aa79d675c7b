/*
 * Sends a sidetone level as a 16-bit value under module 0x06 in a RACE 0x2C82 command and confirms
 * it from the reply. genRacePackets stores the packet under TAG in mCmdPacketMap.
 * parsePayloadAndCheckCompeted reads it back and sets NotSend, Error or Success, notifying
 * listeners only on Success.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageSetSidetoneLevel extends MmiStage {

    short mLevel;

    final short MODULE_ID = 0x06;

    public MmiStageSetSidetoneLevel(LorvevelMmiMgr1568 mgr, short level) {
        super(mgr);
        TAG = "MmiStageSetSidetoneLevel";
        mLevel = level;
        mRaceId = 0x2C82;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[4];
        payload[0] = (byte) (MODULE_ID & 0xFF);
        payload[1] = (byte) (MODULE_ID >> 8 & 0xFF);

        // The level is written low byte first: 258 (0x0102) gives 0x02, 0x01, and -1 gives 0xFF,
        // 0xFF.
        payload[2] = (byte) (mLevel & 0xFF);
        payload[3] = (byte) (mLevel >> 8 & 0xFF);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);

        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte race_status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Bytes 7 and 8 must echo 0x06, 0x00 in a reply of nine or more bytes; otherwise the stage
        // reports failure with status code -1.
        if (!(raceId == mRaceId && payload.length >= 9 && payload[7] == (byte) MODULE_ID && payload[8] == (byte) 0x00)) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        // Byte 6 holds the device status, and any non-zero value marks the packet Error.
        if (payload[6] != (byte) 0) {
            gLogger.d(TAG, "status= " + Converter.byte2HexStr(payload[6]));
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;
            return;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // Listeners get the requested level as stored, not a value from the reply.
            gLorvevelMmiListenerMgr.notifySidetoneLevel(mLevel);
        }
    }
}
