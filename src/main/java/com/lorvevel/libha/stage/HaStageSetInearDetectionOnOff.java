/*
 * Sets in-ear detection on or off (config type 26), and tells listeners the value that was sent
 * when the device echoes the command. The int argument is narrowed to a byte, keeping only its low
 * eight bits, and is sent without being mapped to 0 or 1. genRacePackets queues mType 1, the two
 * CONFIG_TYPE bytes and mOnOff under TAG. parsePayloadAndCheckCompeted looks the packet up by TAG,
 * so it needs genRacePackets to have run first.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageSetInearDetectionOnOff extends HaStage {
    final short CONFIG_TYPE = 26;
    public HaStageSetInearDetectionOnOff(LorvevelHaMgr mgr, int onoff) {
        super(mgr);
        TAG = "HaStageSetInearDetectionOnOff";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        mOnOff = (byte)onoff;
    }

    private byte mType = 1;
    private byte mOnOff;

    @Override
    public final void genRacePackets() {
        byte[] configTypes = Converter.shortToBytes(CONFIG_TYPE);
        byte[] payload = new byte[]{mType, configTypes[0], configTypes[1], mOnOff};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Nine bytes cover the checked indexes 7 and 8. A wrong id, a short reply or a mismatched
        // echo marks the packet NotSend with status -1.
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
            gLorvevelHaListenerMgr.notifyHaInearDetectionSwitch(payload[6], mOnOff);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
