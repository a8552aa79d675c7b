/*
 * Sends command 3586 to the partner by wrapping it in relay command 3329, and reports the reply
 * status. The constructor sets outer id 3329 with an INDICATION reply and inner id 3586 with a
 * RESPONSE reply, and flags the stage as relay. genRacePackets wraps the empty-payload command and
 * queues the wrapper under TAG. parsePayloadAndCheckCompeted marks success on any reply and
 * notifies listeners with the partner id.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageResumeDspRelay extends MmiStage {

    public MmiStageResumeDspRelay(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 3586;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;

        TAG = "MmiStageResumeDspRelay";
    }

    @Override
    public final void genRacePackets() {
        // The inner command has no body; only the wrapper adds content.
        byte[] payload = null;
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The length is read only for logging; offsets 2-3 must exist or indexing throws.
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);

        RacePacket packet = mCmdPacketMap.get(TAG);

        // The status is not checked; any reply that reaches this stage completes it successfully.
        mIsRespSuccess = true;
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        // Because mIsRelay is set in the constructor, this always reports PARTNER.
        AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifyResumeDsp(partnerEnum.getId(), status);

    }
}
