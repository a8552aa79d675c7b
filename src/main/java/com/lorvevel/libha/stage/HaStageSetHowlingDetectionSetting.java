/*
 * Writes a howling detection setting (config type 24) made of an on/off byte and a 16-bit
 * frequency, and reports those bytes to listeners when the device echoes the command.
 * genRacePackets queues a six-byte request of mType 1, the two CONFIG_TYPE bytes and mData, stored
 * under TAG for parsePayloadAndCheckCompeted.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetHowlingDetectionSetting extends HaStage {
    final short CONFIG_TYPE = 24;
    public HaStageSetHowlingDetectionSetting(LorvevelHaMgr mgr, boolean onoff, int freq) {
        super(mgr);
        TAG = "HaStageSetHowlingDetectionSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        mData = new byte[3];
        mData[0] = onoff ? (byte)0x01 : (byte)0x00;
        // The frequency is split low byte first, so 1000 (0x03E8) becomes 0xE8 then 0x03. Bits
        // above 16 are dropped, so 70000 would be sent as 4464.
        mData[1] = (byte)(freq & 0xFF);
        mData[2] = (byte)((freq >> 8) & 0xFF);
    }

    private byte mType = 1;
    private byte[] mData;
    @Override
    public final void genRacePackets() {
        byte[] configTypes = Converter.shortToBytes(CONFIG_TYPE);
        byte[] payload = new byte[]{mType, configTypes[0], configTypes[1], mData[0], mData[1], mData[2]};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Only the echo at bytes 7 and 8 is checked; listeners get the locally built mData, not
        // values from the reply.
        if (raceId == mRaceId && payload.length >= 9) {
            if (payload[7] != mType || payload[8] != CONFIG_TYPE) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelHaListenerMgr.notifyHaHowlingDetectionSetting(payload[6], mData);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
