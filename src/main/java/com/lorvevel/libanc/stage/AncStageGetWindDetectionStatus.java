/*
 * Queries the wind detection setting by sending a two-byte type and action payload under race id
 * 3607, then forwards the device's reply byte to the listener manager.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetWindDetectionStatus extends AncStage {
    private int mType = 0x00;
    /**
     * The Set stages for wind and environment detection also use race id 3607. This second byte,
     * 2, is what sets the query apart from their enable flag of 0 or 1.
     */
    private int mAction = 0x02;

    public AncStageGetWindDetectionStatus(LorvevelAncMgr AncMgr)
    {
        super(AncMgr);
        TAG = "AncStageGetWindDetectionStatus";
        mRaceId = 3607;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[] {
                (byte) mType,
                (byte) mAction
        };

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);
        // The reply needs at least 9 bytes so that byte 8 can be read, and byte 7 must echo type
        // 0. Byte 6 is not checked and is passed on as it is.
        if(raceId != mRaceId || payload.length < 9 || payload[7] != mType)
        {
            mIsRespSuccess = false;
            mStatusCode = -1;
            mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        mCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        // Byte 6 goes out as the first argument and byte 8 as the reported detection state.
        gLorvevelAncListenerMgr.notifyWindDetectionStatus(payload[6], payload[8]);
    }
}
