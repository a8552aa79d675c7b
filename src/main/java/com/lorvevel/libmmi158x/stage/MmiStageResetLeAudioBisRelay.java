/*
 * Relay variant of the reset stage: it wraps the payload-less command in a relay packet and reuses
 * the parent's final response handler with role PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

public class MmiStageResetLeAudioBisRelay extends MmiStageResetLeAudioBis {

    public MmiStageResetLeAudioBisRelay(LorvevelMmiMgr158x mgr) {
        super(mgr);
        mRaceId              = 3329;
        mRaceRespType        = RaceType.INDICATION;
        mRelayRaceId         = 8708;
        mRelayRaceRespType   = RaceType.INDICATION;
        mIsRelay             = true;
        // The suffix is added after the parent set TAG, so the wrapper is stored under the new key
        // and the inherited handler looks it up under that same key.
        TAG = TAG + "Relay";

        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, null);
        RacePacket wrappedRP = createWrappedRelayPacket(racePacket);

        mCmdPacketQueue.offer(wrappedRP);
        mCmdPacketMap.put(TAG, wrappedRP);
    }
}
