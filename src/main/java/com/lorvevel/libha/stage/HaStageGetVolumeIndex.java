/*
 * Queries the device for a two-byte volume index and forwards it to listeners. genRacePackets
 * builds a three-byte request (mType 2, then the two bytes of CONFIG_TYPE 5), queues it and stores
 * it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted later fetches that packet by TAG, so
 * it relies on genRacePackets having run first. A reply is accepted only when its id matches and
 * bytes 7 and 8 echo mType and CONFIG_TYPE.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetVolumeIndex extends HaStage {
    public HaStageGetVolumeIndex(LorvevelHaMgr mgr) {
        super(mgr);
        TAG = "HaStageGetVolumeIndex";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
    }

    final short CONFIG_TYPE = 5;
    private byte mType = 2;

    @Override
    public final void genRacePackets() {
        byte[] configTypes = Converter.shortToBytes(CONFIG_TYPE);
        byte[] payload = new byte[]{mType, configTypes[0], configTypes[1]};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Twelve bytes are required because the index is read from bytes 10 and 11; a shorter or
        // foreign reply takes the failure branch.
        if (raceId == mRaceId && payload.length >= 12) {
            if (payload[7] != mType || payload[8] != CONFIG_TYPE) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            // Byte 6 of the reply goes out unchanged as the first notify argument, together with a
            // fresh two-byte copy of the index.
            byte[] indexes = new byte[]{
                    payload[10], payload[11]
            };
            gLorvevelHaListenerMgr.notifyHaVolumeIndex(payload[6], indexes);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
