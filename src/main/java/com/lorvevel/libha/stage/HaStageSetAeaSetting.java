/*
 * Writes an AEA configuration (config type 9) packed from the constructor arguments, and reports
 * the sent bytes to listeners when the device echoes the command. The constructor builds mData
 * once. genRacePackets queues mType 1, the two CONFIG_TYPE bytes and the three mData bytes,
 * storing the packet under TAG so parsePayloadAndCheckCompeted can mark it Success or NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetAeaSetting extends HaStage {
    final short CONFIG_TYPE = 9;
    public HaStageSetAeaSetting(LorvevelHaMgr mgr, boolean onoff, boolean enabledAFC, int activeLevel, int leakageCompensation) {
        super(mgr);
        TAG = "HaStageSetAeaSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        // Byte 0 holds onoff in bit 0, enabledAFC in bit 1 and activeLevel from bit 2 up. Any
        // activeLevel bits shifted past bit 7 are dropped by the compound-assignment narrowing.
        // Example: onoff true, AFC false and level 3 give 0x01 | 0x0C = 0x0D.
        mData = new byte[3];
        mData[0] = 0x00;
        mData[0] |= onoff ? 0x01 : 0x00;
        mData[0] |= (enabledAFC ? 0x01 : 0x00) << 1;
        mData[0] |= activeLevel << 2;
        // Only the low byte of leakageCompensation is kept, so 300 becomes 44; byte 2 is always
        // sent as zero.
        mData[1] = (byte)(leakageCompensation & 0xFF);
        mData[2] = 0;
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
            // Listeners receive the locally built mData, not values read back from the reply.
            gLorvevelHaListenerMgr.notifyHaAeaSetting(payload[6], mData);

        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
