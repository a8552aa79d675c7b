/*
 * Reads the sidetone level. genRacePackets queues one request with race ID 11395 for module
 * 0x0006. parsePayloadAndCheckCompeted checks the reply and reports a two-byte level to the
 * listener manager. The request packet is shared through mCmdPacketMap under TAG, so it must be
 * generated before a reply is parsed.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetSidetoneLevel extends MmiStage {
    final short MODULE_ID = 0x0006;

    public MmiStageGetSidetoneLevel(LorvevelMmiMgr1568 lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageGetSidetoneLevel";
        mRaceId = 11395;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Converter.shortToBytes turns module ID 0x0006 into the two payload bytes.
        byte[] payloadAry = Converter.shortToBytes(MODULE_ID);

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payloadAry);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
/*
            Module ID: payload[7..8]
            level:     payload[9..10]
 */
        if (raceId == mRaceId && payload.length >= 11
                && payload[7] == (byte)(MODULE_ID & 0xFF) && payload[8] == (byte)((MODULE_ID >> 8) & 0xFF)) {
            // This branch needs race ID 11395, at least 11 bytes and the bytes 0x06, 0x00 at
            // payload[7..8]; the length of 11 keeps payload[10] in bounds for the level read.
            if (status == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                // The two level bytes go to Converter.bytesToShort as payload[10] then payload[9],
                // so the listener gets a short, not a single byte.
                gLorvevelMmiListenerMgr.notifySidetoneLevel( Converter.bytesToShort(payload[10], payload[9]) );
            } else {
                // A nonzero status changes only the packet status; mIsRespSuccess and mStatusCode
                // are left as they were.
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
