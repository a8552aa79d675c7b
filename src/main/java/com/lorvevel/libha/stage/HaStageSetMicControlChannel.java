/*
 * Sends one packet that selects a channel value under config type 0x1c, then checks the device's
 * reply. genRacePackets builds the payload from mType, the config type and the channel, queues the
 * packet and records it under TAG. parsePayloadAndCheckCompeted retrieves that packet, marks it
 * Success or NotSend, sets mIsRespSuccess and mStatusCode, and on success notifies the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetMicControlChannel extends HaStage {
    final short CONFIG_TYPE = 0x1c;

    private byte mType = 0x01;
    private byte mChannel;

    public HaStageSetMicControlChannel(LorvevelHaMgr mgr, int channel) {
        super(mgr);
        TAG = "HaStageSetMicControlChannel";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        // Only the low eight bits are kept, so 260 becomes 4.
        mChannel = (byte)channel;
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 28
        //1 bytes data 00
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mChannel,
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

        RacePacket packet = mCmdPacketMap.get(TAG);

        // Bytes 7 and 8 echo mType and the config type. Byte 6, read only after this check passes,
        // identifies the side.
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
        // The channel reported is the requested one, not a value read from the reply.
        gLorvevelHaListenerMgr.notifyHaMicControlChannel(side, mChannel);
    }
}
