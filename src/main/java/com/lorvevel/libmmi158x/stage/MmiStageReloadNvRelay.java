/*
 * Asks the partner device to reload one NV key by wrapping command 2569 in a relay packet. The
 * constructor sets outer id 3329 with an INDICATION reply and inner id 2569 with a RESPONSE reply,
 * and marks the stage as relay. genRacePackets wraps the key-ID payload and queues the wrapper
 * under TAG. parsePayloadAndCheckCompeted notifies listeners with the partner id and then marks
 * success only for status 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNvRelay extends MmiStage {

    protected short mNvkeyId;

    public MmiStageReloadNvRelay(LorvevelMmiMgr158x mmiMgr, short nvkey_id) {
        super(mmiMgr);
        TAG = "MmiStageReloadNvRelay";
        mNvkeyId = nvkey_id;

        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        // The inner command carries the reload request itself; the outer id only carries it to the
        // partner.
        mRelayRaceId = 2569;
        mRelayRaceRespType = RaceType.RESPONSE;

        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = Converter.shortToBytes(mNvkeyId);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        // The wrapper replaces the inner packet, and only the wrapper is stored under TAG for
        // later status updates.
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The log prefix says MmiStageReloadNv and not the relay tag; the mIsRelay suffix is what
        // marks relay replies.
        gLogger.d(TAG, "MmiStageReloadNv " + ((mIsRelay) ? "Relay" : "") +" resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // Since mIsRelay is set in the constructor, listeners receive the PARTNER id.
        gLorvevelMmiListenerMgr.notifyReloadNv(partnerEnum.getId(), status);

        // Unlike the key-info relay stage, raceId is not checked; any reply routed here is judged
        // only by its status.
        if(status == 0) { //Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }


    }


}
