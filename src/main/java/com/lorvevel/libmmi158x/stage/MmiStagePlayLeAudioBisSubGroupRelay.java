/*
 * Sends the play-subgroup command wrapped in a relay packet. The constructor overwrites the
 * parent's ids, TAG and role, and genRacePackets queues only the wrapper. Replies go through the
 * inherited final parser, which then notifies listeners as PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

import java.io.ByteArrayOutputStream;

public class MmiStagePlayLeAudioBisSubGroupRelay extends MmiStagePlayLeAudioBisSubGroup {

    public MmiStagePlayLeAudioBisSubGroupRelay(LorvevelMmiMgr158x mgr, byte index) {
        super(mgr, index);
        mRaceId              = 3329;
        mRaceRespType        = RaceType.INDICATION;
        mRelayRaceId         = 8706;
        mRelayRaceRespType   = RaceType.RESPONSE;
        mIsRelay             = true;
        TAG = "MmiStagePlayLeAudioBisSubGroupRelay";

        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        payloadData.write(mIndex);

        byte[] payload = payloadData.toByteArray();

        // The inner command uses mRelayRaceId because mRaceId now holds the outer relay id.
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket wrappedRP = createWrappedRelayPacket(racePacket);

        mCmdPacketQueue.offer(wrappedRP);
        mCmdPacketMap.put(TAG, wrappedRP);
    }
}
