/*
 * Sends one packet that configures a tone under config type 0x11, then checks the reply. The
 * constructor packs the flags, frequency, level, cycle and duration into seven bytes.
 * genRacePackets copies them after mType and the config type into a ten-byte payload, queues the
 * packet and keeps it under TAG for the response handler.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetPuretoneGenerator extends HaStage {
    final short CONFIG_TYPE = 0x11;

    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetPuretoneGenerator(LorvevelHaMgr mgr, boolean onoff, int frequency, int level, boolean channel, int cycle, int duration) {
        super(mgr);
        TAG = "HaStageSetPuretoneGenerator";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[7];
        mData[0] = 0x00;
        mData[0] = (byte)(onoff ? 0x01 : 0x00);
        // Bit 0 is on/off and bit 1 is the channel flag.
        mData[0] |= (byte)(channel ? 0x02 : 0x00);

        // Frequency is written low byte first, so 1000 (0x03E8) becomes 0xE8 then 0x03. Values
        // above 65535 lose their upper bits.
        mData[1] = (byte)(frequency & 0xFF);
        mData[2] = (byte)((frequency >> 8) & 0xFF);

        mData[3] = (byte)(level & 0xFF);

        mData[4] = (byte)(cycle & 0xFF);
        // Cycle uses the same two-byte, low-byte-first layout.
        mData[5] = (byte)((cycle >> 8) & 0xFF);

        // Duration and level each keep only eight bits, so 256 is sent as 0.
        mData[6] = (byte)(duration & 0xFF);
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 17
        //7 bytes data 00 00 00 00 00 00 00
        byte[] data = new byte[10];
        data[0] = mType;
        data[1] = cmd[0];
        data[2] = cmd[1];
        for(int i = 0; i < 7; i++) {
            data[i + 3] = mData[i];
        }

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
        // The listener gets the seven packed bytes, not the original arguments.
        gLorvevelHaListenerMgr.notifyHaPuretoneGenerator(side, mData);
    }
}
