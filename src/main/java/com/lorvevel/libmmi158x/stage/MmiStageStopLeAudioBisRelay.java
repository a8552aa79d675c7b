/*
 * Relay variant of the stop stage: the constructor swaps to the relay ids, appends a suffix to TAG
 * and sets role PARTNER, and genRacePackets queues a wrapped payload-less command.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

public class MmiStageStopLeAudioBisRelay extends MmiStageStopLeAudioBis {

    public MmiStageStopLeAudioBisRelay(LorvevelMmiMgr158x mgr) {
        super(mgr);
        mRaceId              = 3329;
        mRaceRespType        = RaceType.INDICATION;
        mRelayRaceId         = 8707;
        mRelayRaceRespType   = RaceType.RESPONSE;
        mIsRelay             = true;
        TAG = TAG + "Relay";

        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        // The inner packet uses mRelayRaceId, the parent's command id, because mRaceId now holds
        // the outer relay id.
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, null);
        RacePacket wrappedRP = createWrappedRelayPacket(racePacket);

        mCmdPacketQueue.offer(wrappedRP);
        mCmdPacketMap.put(TAG, wrappedRP);
    }
}
