/*
 * Asks for the level-sync switch and passes the single byte at data[10], together with data[6],
 * straight to the HA listener manager. genRacePackets queues the command and keeps it under TAG.
 * The parser retrieves it by that key to mark Success or NotSend, with mIsRespSuccess and
 * mStatusCode set to agree.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetLevelSyncSwitch extends HaStage {
    private byte mType;

    /**
     * This is sent as two bytes, while the reply check uses the single byte data[8].
     */
    final short CONFIG_TYPE = 3;

    public HaStageGetLevelSyncSwitch(LorvevelHaMgr gLorvevelHaMgr) {
        super(gLorvevelHaMgr);
        TAG = "HaStageGetLevelSyncSwitch";
        mRaceId = 0x2C87;
        mType = 0x02;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] conf = Converter.shortToBytes(CONFIG_TYPE);
        // The three payload bytes are mType and the Converter.shortToBytes form of CONFIG_TYPE.
        byte[] payload = new byte[]{mType, conf[0], conf[1]};
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int id, byte[] data, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(data));
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Eleven bytes are needed for data[10] to exist. A shorter reply or another id marks the
        // command NotSend.
        if (id == mRaceId && data.length >= 11) {
            // data[7]: type, data[8]: config type, switch at data[10]
            if (data[7] != mType || data[8] != CONFIG_TYPE) {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
                return;
            }


            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
            gLorvevelHaListenerMgr.notifyHaLevelSyncSwitch(data[6], data[10]);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
