/*
 * Asks the device for one configuration item and hands the reply to the listener manager.
 * genRacePackets builds a three-byte request from mType and CONFIG_TYPE, queues it for sending and
 * files it under TAG. When a response arrives, parsePayloadAndCheckCompeted finds that same packet
 * by TAG, checks the reply, and records the outcome on the packet and in mIsRespSuccess and
 * mStatusCode.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetMicControlChannel extends HaStage{

    final short CONFIG_TYPE = (short) 0x001C;
    /**
     * Sent as the first request byte; the reply must echo it at payload[7] to count as a match.
     */
    private byte mType = 2;

    public HaStageGetMicControlChannel(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetMicControlChannel";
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
        // Filing the packet under TAG is how parsePayloadAndCheckCompeted finds it again, so this
        // must run before any response is parsed.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The length test guards the read of payload[10], and payload[8] must equal 0x1C, the low
        // byte of CONFIG_TYPE. A reply with a different race id or a different echoed type is
        // rejected in the same way as a short one.
        if (raceId != mRaceId || payload.length < 11 || payload[7]!=mType || payload[8]!=0x1C) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // payload[6] and payload[10] go to the listener as they are, without being decoded
            // here.
            gLorvevelHaListenerMgr.notifyHaMicControlChannel(payload[6],payload[10]);
        }
    }


}
