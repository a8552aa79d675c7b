/*
 * Requests wind information with a one-byte type payload, checks the reply and forwards three of
 * its bytes to the listener manager as a small array.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageGetWindInfo extends AncStage{
    private int mType = 0x02;

    public AncStageGetWindInfo(LorvevelAncMgr AncMgr)
    {
        super(AncMgr);
        TAG = "AncStageGetWindInfo";
        mRaceId = 3605;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[] {
                (byte) mType,
        };

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);
        // A valid reply has the matching race id, at least 13 bytes and type 2 echoed at byte 7.
        // Otherwise the packet is marked NotSend, status becomes -1 and no listener is called.
        if(raceId != mRaceId || payload.length < 13 || payload[7] != mType)
        {
            mIsRespSuccess = false;
            mStatusCode = -1;
            mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Bytes 10 and 11 are skipped, so array indexes 0, 1 and 2 hold reply bytes 8, 9 and 12.
        byte[] windInfo = {
                payload[8],     /* wind level */
                payload[9],     /* wind change flag */
                payload[12],    /* current wind status */
        };

        mCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
        // Success is recorded before notifying, and byte 6 is passed through unchecked.
        gLorvevelAncListenerMgr.notifyWindInfo(payload[6], windInfo);
    }
}
