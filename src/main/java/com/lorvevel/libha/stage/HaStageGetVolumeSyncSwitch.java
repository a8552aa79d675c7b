/*
 * Reads the volume sync switch (config type 6) from the device and reports it to listeners.
 * genRacePackets queues a request of mType 2 followed by the two CONFIG_TYPE bytes and records it
 * under TAG. parsePayloadAndCheckCompeted retrieves that same packet by TAG, so it relies on
 * genRacePackets having run. A reply that fails the id, length or echo check marks the packet
 * NotSend with status -1.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetVolumeSyncSwitch extends HaStage {
    final short CONFIG_TYPE = 6;
    public HaStageGetVolumeSyncSwitch(LorvevelHaMgr mgr) {
        super(mgr);
        TAG = "HaStageGetVolumeSyncSwitch";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
    }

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
        // Eleven bytes are enough because the switch value is the single byte at index 10. Byte 8
        // is compared to CONFIG_TYPE after promotion to int, which works because 6 fits in one
        // byte.
        if (raceId == mRaceId && payload.length >= 11) {
            if (payload[7] != mType || payload[8] != CONFIG_TYPE) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelHaListenerMgr.notifyHaVolumeSyncSwitch(payload[6], payload[10]);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
