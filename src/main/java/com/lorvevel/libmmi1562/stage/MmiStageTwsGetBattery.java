/*
 * Requests the agent's battery level with a one-byte 0x0CD6 command answered as an indication,
 * then passes the level to the listener tagged with the agent id. genRacePackets stores the packet
 * in the queue and under TAG in the map. parsePayloadAndCheckCompeted looks it up and stops if the
 * entry is absent or the status is non-zero. Otherwise it reads the level from the payload.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.util.Locale;

public class MmiStageTwsGetBattery extends MmiStage {
    protected byte mAgentOrClient;

    /**
     * Instantiates a new stage that reads the agent's battery level.
     *
     * @param mgr the mgr
     */
    public MmiStageTwsGetBattery(LorvevelMmiMgr mgr) {
        super(mgr);
        TAG = "GetBattery";
        mRaceId = 0x0CD6;
        mAgentOrClient = AgentPartnerEnum.AGENT.getId();
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        final byte payload[] = new byte[1];
        payload[0] = (byte) 0x00;

        final RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "resp status: " + statusCode);
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        // check null
        if (racePacket == null)
            return;

        // A failing status marks the packet NotSend and skips the listener entirely, leaving
        // mIsRespSuccess unchanged.
        if (statusCode != 0x00) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // The level sits at byte 8, so a successful payload must hold at least 9 bytes.
        byte batteryStatus = payload[8];

        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, batteryStatus: %d", mAgentOrClient, batteryStatus));
        mIsRespSuccess = true;
        mStatusCode = 0x00;
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyBattery(mAgentOrClient, batteryStatus);

    }
}
