/*
 * Sends the payload-less command 3585 through the relay path. genRacePackets wraps the inner
 * packet with createWrappedRelayPacket, then queues the wrapper and stores it under TAG. Any reply
 * marks that packet Success and sets mIsRespSuccess and mStatusCode to success. It also passes the
 * status byte to notifySuspendDsp, routed to PARTNER while mIsRelay stays true.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageSuspendDspRelay extends MmiStage {
    public MmiStageSuspendDspRelay(LorvevelMmiMgr158x lorvevelMmiMgr158X) {
        super(lorvevelMmiMgr158X);

        // The wrapper id 3329 expects an INDICATION, and the inner id 3585 expects a RESPONSE.
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 3585;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
        TAG = "MmiStageSuspendDspRelay";
    }

    @Override
    public final void genRacePackets() {
        RacePacket innerPacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, null);
        // Only the wrapper is queued and stored, so the parse step looks up this wrapped packet.
        RacePacket packet = createWrappedRelayPacket(innerPacket);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] racePacketBytes, byte status, int raceType) {
        // Parse length
        short length = Converter.bytesToShort(racePacketBytes[3], racePacketBytes[2]);
        // The length from bytes 2 and 3 is only logged, and the reply needs at least four bytes.
        gLogger.d(TAG, "resp length: " + length);

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Neither raceId nor status is checked before success is recorded. The device's status
        // reaches callers only through the listener notification below.
        mIsRespSuccess = true;
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        int route;
        if (mIsRelay) {
            route = AgentPartnerEnum.PARTNER.getId();
        } else {
            route = AgentPartnerEnum.AGENT.getId();
        }
        gLorvevelMmiListenerMgr.notifySuspendDsp(route, status);
    }
}
