/*
 * Reads the sidetone on/off state. genRacePackets queues one request with race ID 11395 for module
 * 0x0007. parsePayloadAndCheckCompeted checks the reply and passes the state byte to the listener
 * manager. The packet is kept in mCmdPacketMap under TAG between the two calls, so the request
 * must come first.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetSidetoneState extends MmiStage {
    final short MODULE_ID = 0x0007;

    public MmiStageGetSidetoneState(LorvevelMmiMgr1568 lorvevelMmiMgr) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageGetSidetoneState";
        mRaceId = 11395;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // Module ID 0x0007 goes straight from Converter.shortToBytes into the packet payload.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, Converter.shortToBytes(MODULE_ID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
/*
            Module ID: payload[7..8]
            on/off:    payload[9]
 */
        if (raceId == mRaceId && payload.length >= 10
                && payload[7] == (byte)(MODULE_ID & 0xFF) && payload[8] == (byte)((MODULE_ID >> 8) & 0xFF)) {
            // This branch is reached only with race ID 11395, at least 10 bytes and the bytes
            // 0x07, 0x00 at payload[7..8]; the length test keeps payload[9] in bounds.
            if (status == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                gLorvevelMmiListenerMgr.notifySidetoneState(payload[9]);
            } else {
                // A nonzero status changes only the packet status and leaves mIsRespSuccess and
                // mStatusCode untouched.
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
        }
    }
}
