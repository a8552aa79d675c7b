/*
 * Requests the partner's battery level. A one-byte 0x0CD6 command is wrapped into an 0x0D01 relay
 * packet, and both the outer and the relayed replies are expected as indications. The wrapped
 * packet sits in the queue and under TAG in the map. parsePayloadAndCheckCompeted looks it up and
 * returns early if the entry is absent or the status is non-zero. Otherwise it reads the level and
 * reports it with the partner id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.util.Locale;

public class MmiStageTwsGetBatteryRelay  extends MmiStage {
    protected byte mAgentOrClient;
    /**
     * Instantiates a new stage that reads the partner's battery level via relay.
     *
     * @param mgr the mgr
     */
    public MmiStageTwsGetBatteryRelay(LorvevelMmiMgr mgr) {
        super(mgr);
        TAG = "GetBatteryRelay";
        // The partner id is fixed here, so every level this stage reports is attributed to the
        // partner.
        mAgentOrClient = AgentPartnerEnum.PARTNER.getId();
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0CD6;
        mRelayRaceRespType = RaceType.INDICATION;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        final byte payload[] = new byte[1];
        payload[0] = (byte) 0x00;

        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        p = createWrappedRelayPacket(p);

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

        if (statusCode != 0x00) {
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // Byte 8 holds the level, so the payload needs at least 9 bytes; the agent stage reads the
        // same offset.
        byte batteryStatus = payload[8];

        gLogger.d(TAG, String.format(Locale.US, "agentOrClient: %d, batteryStatus: %d", mAgentOrClient, batteryStatus));
        mIsRespSuccess = true;
        mStatusCode = 0x00;
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        gLorvevelMmiListenerMgr.notifyBattery(mAgentOrClient, batteryStatus);
    }
}
