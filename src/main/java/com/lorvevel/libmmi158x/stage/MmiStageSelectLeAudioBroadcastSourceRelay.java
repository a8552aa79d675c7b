/*
 * Relay form of the source-selection stage: it builds the same reversed-address payload as the
 * parent, wraps it in a relay packet, and inherits the final response handler, which then reports
 * role PARTNER.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;

import java.io.ByteArrayOutputStream;

public class MmiStageSelectLeAudioBroadcastSourceRelay extends MmiStageSelectLeAudioBroadcastSource {

    public MmiStageSelectLeAudioBroadcastSourceRelay(LorvevelMmiMgr158x mgr, byte[] addr, byte addrType, byte advSid) {
        super(mgr, addr, addrType, advSid);
        mRaceId              = 3329;
        mRaceRespType        = RaceType.INDICATION;
        mRelayRaceId         = 8705;
        mRelayRaceRespType   = RaceType.RESPONSE;
        mIsRelay             = true;
        TAG = TAG + "Relay";

        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        // Same layout as the parent: address bytes last to first, then address type and SID.
        for (int i = mAddr.length - 1; i >= 0; i--) {
            payloadData.write(mAddr[i]);
        }
        payloadData.write(mAddrType);
        payloadData.write(mAdvSid);

        byte[] payload = payloadData.toByteArray();

        // mRelayRaceId carries the parent's command id because mRaceId was replaced by the relay
        // id. The wrapper, not the inner packet, is queued and stored under the suffixed TAG.
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket wrappedRP = createWrappedRelayPacket(racePacket);

        mCmdPacketQueue.offer(wrappedRP);
        mCmdPacketMap.put(TAG, wrappedRP);
    }
}
