/*
 * Sends the same NV key reload as the direct stage, but to the partner side. The inner 0x0A09
 * command is wrapped by createWrappedRelayPacket and sent under race id 0x0D01, which is answered
 * by an indication. The wrapper, not the inner packet, is queued and stored under TAG, so the
 * parse method marks the wrapper's status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNvRelay extends MmiStage {

    protected short mNvkeyId;

    public MmiStageReloadNvRelay(LorvevelMmiMgr lorvevelMmiMgr, short nvkeyId) {
        super(lorvevelMmiMgr);
        TAG = "MmiStageReloadNvRelay";
        mNvkeyId = nvkeyId;
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x0A09;
        mRelayRaceRespType = RaceType.RESPONSE;
        // With this set, the parse method reports the PARTNER role to listeners.
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] nvkeyIdBytes = Converter.shortToBytes(mNvkeyId);
        // The inner packet is built with the relay id and the key id bytes; only the wrapped
        // result returned below is kept.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, nvkeyIdBytes);
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageReloadNv " + (mIsRelay? "Relay" : "") + " resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        AgentPartnerEnum myRole =  mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifyReloadNv(myRole.getId(), status);
        // Status 0 sets success and a zero status code; any other status leaves the wrapper
        // NotSend.
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
