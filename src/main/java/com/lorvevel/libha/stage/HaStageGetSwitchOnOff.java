/*
 * Reads an on/off switch value from the device. genRacePackets queues a three-byte request made of
 * mType and CONFIG_TYPE and stores it under TAG. parsePayloadAndCheckCompeted later takes that
 * packet back and checks the reply's race id, its length and the echo bytes mType and 0x01. It
 * then marks the result and passes payload[6] and payload[10] to the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetSwitchOnOff extends HaStage{

    final short CONFIG_TYPE = (short) 0x0001;
    private byte mType = 2;

    public HaStageGetSwitchOnOff(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetSwitchOnOff";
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
        // The entry under TAG is what the response handler changes to Success or NotSend.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The 11-byte minimum ensures payload[10] exists. The type check compares only payload[8]
        // against 0x01; payload[9] is not examined.
        if (raceId != mRaceId
                || payload.length < 11
                || payload[7]!=mType
                || payload[8]!=0x01) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // The switch byte is passed on as received. Whatever its value, it is not turned into
            // a boolean here.
            gLorvevelHaListenerMgr.notifyHaSwitch(payload[6],payload[10]);
        }
    }


}
