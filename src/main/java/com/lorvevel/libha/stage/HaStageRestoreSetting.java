/*
 * Sends a restore command (config type 21) carrying a caller-chosen mode, and tells listeners
 * which mode was sent once the device echoes the command. The constructor narrows mode to a byte,
 * so only its low eight bits travel; for example 258 becomes 2. genRacePackets queues a four-byte
 * request of mType 1, the two CONFIG_TYPE bytes and the mode, and stores it under TAG for
 * parsePayloadAndCheckCompeted to update.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageRestoreSetting extends HaStage {
    final short CONFIG_TYPE = 21;
    public HaStageRestoreSetting(LorvevelHaMgr mgr, int mode) {
        super(mgr);
        TAG = "HaStageRestoreSetting";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        mMode = (byte)mode;
    }

    /**
     * mType is 1 here, while the query stages use 2; the reply must echo it at byte 7.
     */
    private byte mType = 1;
    private byte mMode;

    @Override
    public final void genRacePackets() {
        byte[] configTypes = Converter.shortToBytes(CONFIG_TYPE);
        byte[] payload = new byte[]{mType, configTypes[0], configTypes[1], mMode};
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // Nine bytes suffice because only the echo at bytes 7 and 8 is read. Listeners get the
        // locally stored mMode, not anything read from the reply.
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
            gLorvevelHaListenerMgr.notifyHaRestoreSetting(payload[6], mMode);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
