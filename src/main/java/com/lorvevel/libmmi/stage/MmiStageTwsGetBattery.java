/*
 * Asks for one channel's battery level. On a zero status and a long enough answer, the level is
 * reported with the channel that was asked for. Otherwise the command is marked NotSend and no
 * listener hears of it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/**
 * Reads the battery level of the agent or the partner (race 0x0CD6, answered with 0x5D); the
 * channel asked for is the one-byte payload and is reported with the level.
 */
public class MmiStageTwsGetBattery extends MmiStage {
    /**
     * Reported back as given; the answer's own bytes are not used to tell agent from partner.
     */
    protected byte mAgentOrClient;

    public MmiStageTwsGetBattery(LorvevelMmiMgr mgr, byte channelId) {
        super(mgr);
        TAG = "GetBattery";
        mRaceId = 0x0CD6;
        mRaceRespType = RaceType.INDICATION;
        mAgentOrClient = channelId;
    }

    @Override
    public final void genRacePackets() {
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{mAgentOrClient});
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp status: " + statusCode);
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // The check payload.length < 9 guards payload[8]. Example: a 9-byte answer with status 0
        // reports byte 8 as the level.
        if (statusCode != 0x00 || payload.length < 9) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        mIsRespSuccess = true;
        mStatusCode = 0x00;
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyBattery(mAgentOrClient, payload[8]);
    }
}
