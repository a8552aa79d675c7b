/*
 * Requests the howling-detection setting and hands three setting bytes from a matching reply, plus
 * data[6] unchanged, to the HA listener manager. genRacePackets queues one command that needs a
 * response and stores it under TAG. parsePayloadAndCheckCompeted reads it back by that key and
 * marks it Success or NotSend, keeping mIsRespSuccess and mStatusCode consistent with that
 * outcome.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetHowlingDetectionSetting extends HaStage {
    private byte mType;

    /**
     * Two bytes in the request, but the reply check compares it only with the single byte data[8].
     */
    final short CONFIG_TYPE = 24;

    public HaStageGetHowlingDetectionSetting(LorvevelHaMgr gLorvevelHaMgr) {
        super(gLorvevelHaMgr);
        TAG = "HaStageGetHowlingDetectionSetting";
        mRaceId = 0x2C87;
        mType = 0x02;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] conf = Converter.shortToBytes(CONFIG_TYPE);
        // The three-byte payload is mType, then CONFIG_TYPE in Converter.shortToBytes byte order.
        byte[] payload = new byte[]{mType, conf[0], conf[1]};
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] data, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(data));
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Thirteen bytes guarantee the setting bytes at offsets 10, 11 and 12. A mismatched id or
        // a shorter reply marks the command NotSend.
        if (id == mRaceId && data.length >= 13) {
            // data[7]: type, data[8]: config type, setting starts at data[10]
            if (data[7] != mType || data[8] != CONFIG_TYPE) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }


            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;

            byte[] bytes = new byte[3];
            System.arraycopy(data, 10, bytes, 0, bytes.length);
            gLorvevelHaListenerMgr.notifyHaHowlingDetectionSetting(data[6], bytes);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
