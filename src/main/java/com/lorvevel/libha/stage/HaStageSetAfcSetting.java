/*
 * Writes an AFC setting (config type 12) as a single flag byte, and passes the sent byte to
 * listeners once the device echoes the command. genRacePackets queues a four-byte request of mType
 * 1, the two CONFIG_TYPE bytes and mData[0], stored under TAG. parsePayloadAndCheckCompeted looks
 * the packet up by TAG and sets its status, mIsRespSuccess and mStatusCode.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetAfcSetting extends HaStage {
    final short CONFIG_TYPE = 12;
    public HaStageSetAfcSetting(LorvevelHaMgr mgr, boolean afc, boolean lgc) {
        super(mgr);
        TAG = "HaStageSetAfcSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        // Bit 0 carries afc and bit 1 carries lgc: afc false with lgc true gives 0x02, and both
        // true give 0x03.
        mData = new byte[1];
        mData[0] = 0x00;
        mData[0] |= afc ? 0x01 : 0x00;
        mData[0] |= (lgc ? 0x01 : 0x00) << 1;
    }

    private byte mType = 1;
    private byte[] mData;
    @Override
    public final void genRacePackets() {
        byte[] configTypes = Converter.shortToBytes(CONFIG_TYPE);
        byte[] payload = new byte[]{mType, configTypes[0], configTypes[1], mData[0]};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Nine bytes cover the echoed type and config type at indexes 7 and 8; nothing after byte
        // 8 is read.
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
            // Byte 6 of the reply goes out with the locally built flag byte.
            gLorvevelHaListenerMgr.notifyHaAfcSetting(payload[6], mData);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
