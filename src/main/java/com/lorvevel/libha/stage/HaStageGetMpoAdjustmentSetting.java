/*
 * Fetches the Mpo adjustment setting, which the device returns as one byte at payload[10].
 * genRacePackets queues a request made of mType and CONFIG_TYPE and keeps it under TAG. The
 * response handler uses that stored packet to record Success or NotSend. A reply counts as valid
 * only when the race id matches and the echo bytes hold mType and 0x19.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetMpoAdjustmentSetting extends HaStage{

    final short CONFIG_TYPE = (short) 0x0019;
    private byte mType = 2;

    public HaStageGetMpoAdjustmentSetting(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetMpoAdjustmentSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = new byte[]{
                mType,type[0],type[1]
        };
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        mCmdPacketQueue.offer(packet);
        // This is the same packet that the response handler later marks with its status.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A length of at least 11 covers every index read below: 6, 7, 8 and 10.
        if (raceId != mRaceId
                || payload.length < 11
                || payload[7]!=mType
                || payload[8]!=0x19 ) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // The byte is wrapped in a one-element array because notifyHaMpoAdjustment takes a
            // byte array here, unlike the single-byte notify calls in the other stages.
            byte[] enables = new byte[1];
            enables[0]=payload[10];
            gLorvevelHaListenerMgr.notifyHaMpoAdjustment(payload[6],enables);
        }
    }


}
