/*
 * Writes a beamforming setting (config type 11) as one flag byte, and passes that byte to
 * listeners after the device echoes the command. genRacePackets queues mType 1, the two
 * CONFIG_TYPE bytes and mData[0], and records the packet under TAG. parsePayloadAndCheckCompeted
 * fetches it back by TAG to mark Success or NotSend and set mIsRespSuccess and mStatusCode.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetBeamformingSetting extends HaStage {
    final short CONFIG_TYPE = 11;
    public HaStageSetBeamformingSetting(LorvevelHaMgr mgr, boolean onoff, boolean mode) {
        super(mgr);
        TAG = "HaStageSetBeamformingSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        // Bit 0 is onoff and bit 1 is mode: onoff true with mode false gives 0x01, and both true
        // give 0x03.
        mData = new byte[1];
        mData[0] = 0x00;
        mData[0] |= onoff ? 0x01 : 0x00;
        mData[0] |= (mode ? 0x01 : 0x00) << 1;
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
        // A reply needs nine bytes so that indexes 7 and 8 can be checked against mType 1 and
        // config type 11. Any mismatch leaves status -1, and listeners are not called.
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
            gLorvevelHaListenerMgr.notifyHaBeamformingSetting(payload[6], mData);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
