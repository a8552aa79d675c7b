/*
 * Builds one command that writes per-side settings under config type 0x0d, then checks the
 * device's reply. The constructor packs a four-byte block, and genRacePackets puts mType and the
 * config type in front of it. It then queues the packet and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted reads that packet back, so genRacePackets must run first.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetInrSetting extends HaStage {
    /**
     * Sent after mType in the request, and it must come back as byte 8 of the reply for the reply
     * to count as a match.
     */
    final short CONFIG_TYPE = 0x0d;

    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetInrSetting(LorvevelHaMgr mgr, boolean l_onoff, int l_mode, int l_gain,
                                boolean r_onoff, int r_mode, int r_gain) {
        super(mgr);
        TAG = "HaStageSetInrSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[4];
        // Byte 0 holds left on/off in bit 0 and the left mode in bits 1–4, so only modes 0–15
        // survive: on with mode 3 gives 0x07, and mode 17 encodes like mode 1. Byte 2 does the
        // same for the right side. Bytes 1 and 3 keep only the low two bits of each gain, so gain
        // 5 is sent as 1.
        mData[0] = (byte)(l_onoff ? 0x01 : 0x00);
        //Left mode
        mData[0] |= (byte)((l_mode << 1) & 0x1E);

        //Left gain
        mData[1] |= (byte)(l_gain & 0x03);

        //Right on/off
        mData[2] |= (byte)(r_onoff ? 0x01 : 0x00);
        //Right mode
        mData[2] |= (byte)((r_mode << 1) & 0x1E);

        //Right gain
        mData[3] |= (byte)(r_gain & 0x03);
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 13
        //4 bytes data 00 00 00 00
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mData[0],
                mData[1],
                mData[2],
                mData[3],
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
        // The listener gets the side byte from the reply together with the four bytes this stage
        // built, not values read back from the reply.
        gLorvevelHaListenerMgr.notifyHaInrSetting(side, mData);
    }
}
