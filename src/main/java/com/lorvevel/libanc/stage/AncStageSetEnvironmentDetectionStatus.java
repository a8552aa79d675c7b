/*
 * Turns environment detection on or off by sending type 3 and the enable flag under race id 3607,
 * then reports the resulting state to the listener manager.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.Converter;

public class AncStageSetEnvironmentDetectionStatus extends AncStage {
    private int mType = 0x03;
    private int mIsEnable = 0x00;

    public AncStageSetEnvironmentDetectionStatus(LorvevelAncMgr AncMgr, boolean isEnable)
    {
        super(AncMgr);
        TAG = "AncStageSetEnvironmentDetectionStatus";
        mRaceId = 3607;
        mRaceRespType = RaceType.RESPONSE;
        // The boolean becomes 1 or 0 and is sent as payload byte 1.
        mIsEnable = isEnable ? 1: 0;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = new byte[] {
                (byte) mType,
                (byte) mIsEnable
        };

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);
        // Byte 7 must echo type 3. A wrong race id, fewer than 9 bytes or another type marks the
        // packet NotSend with status -1.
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
        // A zero status reports the flag that was requested. Any other status reports reply byte 8
        // instead: for example, enabling with status 1 and byte 8 equal to 0 reports 0.
        if (status == (byte) 0) {
            gLorvevelAncListenerMgr.notifyEnvironmentDetectionStatus(payload[6], (byte) mIsEnable);
        } else {
            gLorvevelAncListenerMgr.notifyEnvironmentDetectionStatus(payload[6], payload[8]);
        }
    }
}
