/*
 * Sends one packet under config type 0x19 whose single data byte combines an on/off flag and a
 * gain, then checks the reply. The constructor packs that byte. genRacePackets puts mType and the
 * config type in front of it and queues the packet under TAG. The response handler reads that
 * packet back to record success or failure.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetMpoAdjustmentSetting extends HaStage {
    final short CONFIG_TYPE = 0x19;

    private byte mType = 0x01;
    private byte[] mData;

    public HaStageSetMpoAdjustmentSetting(LorvevelHaMgr mgr, boolean onOff, int gain) {
        super(mgr);
        TAG = "HaStageSetMpoAdjustmentSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;

        mData = new byte[1];
        mData[0] = 0x00;
        // Bit 0 is on/off and bits 1–7 hold the gain, so gains 0–127 fit. On with gain 5 gives
        // 0x0B, and gain 130 is cut to 2.
        mData[0] = (byte)(onOff ? 0x01 : 0x00);

        //Gain in the upper 7 bits
        mData[0] |= (byte)((gain << 1) & 0xFE);
    }

    @Override
    public final void genRacePackets() {
        byte[] cmd = Converter.shortToBytes(CONFIG_TYPE);

        //Race command index 6 ~
        //1 byte  fixed to 0x01
        //2 bytes Config Type, 25
        //1 bytes data 00
        byte[] data = new byte[] {
                mType,
                cmd[0],
                cmd[1],
                mData[0],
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

        // The status and raceType arguments play no part in this decision; only the race ID, the
        // length and bytes 7–8 do.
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
        // Passes on the one-byte array this stage built.
        gLorvevelHaListenerMgr.notifyHaMpoAdjustment(side, mData);
    }
}
