/*
 * Reads the WNR on/off state (config type 10) and hands it to listeners. genRacePackets queues a
 * request of mType 2 plus CONFIG_TYPE's two bytes and stores it under TAG.
 * parsePayloadAndCheckCompeted finds that packet again by TAG to record Success or NotSend.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetWnrOnOff extends HaStage {
    final short CONFIG_TYPE = 10;
    public HaStageGetWnrOnOff(LorvevelHaMgr mgr) {
        super(mgr);
        TAG = "HaStageGetWnrOnOff";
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
        // At least 11 bytes are required since the state byte is index 10; bytes 7 and 8 must echo
        // the request type 2 and config type 10.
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
            // mIsRespSuccess and mStatusCode 0 are set before listeners run, so the stage already
            // reads as successful inside their callbacks.
            gLorvevelHaListenerMgr.notifyHaWnrSwitch(payload[6], payload[10]);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
