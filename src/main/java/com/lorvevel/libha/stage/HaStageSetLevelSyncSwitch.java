/*
 * Sends one packet that sets a single on/off byte under config type 0x03, then checks the reply.
 * The request payload is four bytes: mType, the two config-type bytes from Converter.shortToBytes,
 * and mOnOff. The packet is queued and also stored in mCmdPacketMap under TAG for the response
 * handler.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetLevelSyncSwitch extends HaStage {
    final short CONFIG_TYPE = 0x03;

    private byte mType = 0x01;
    private byte mOnOff;

    public HaStageSetLevelSyncSwitch(LorvevelHaMgr mgr, int onOff) {
        super(mgr);
        TAG = "HaStageSetLevelSyncSwitch";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // Any int is accepted, but only its low eight bits are sent, so 257 goes out as 1.
        mOnOff = (byte)onOff;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 3
        //1 bytes data 01
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mOnOff,
        };

        //Gen Packet
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        //Parse payload
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        // The packet is read back from the map that genRacePackets fills, so that method must have
        // run for this stage before a reply is handled.
        RacePacket packet = mCmdPacketMap.get(TAG);

        if(raceId != mRaceId || payload.length < 9 ||
                payload[7] != mType || payload[8] != CONFIG_TYPE){
            //failed.
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        //success
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;

        byte side = payload[6];
        // On success, the reply's side byte and the switch value this stage sent go to the
        // listener.
        gLorvevelHaListenerMgr.notifyHaLevelSyncSwitch(side, mOnOff);
    }
}
