/*
 * Fetches the other side's antenna information by wrapping the antenna request in a relay packet.
 * The inner command uses mRelayRaceId and the outer one uses mRaceId. The reply handler matches on
 * the inner id, reports the payload as PARTNER data and marks the stored packet Success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.AntennaInfo;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAntennaInfoRelay extends MmiStage {

    public MmiStageGetAntennaInfoRelay(LorvevelMmiMgr manager) {
        super(manager);

        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1700;
        mRelayRaceRespType = RaceType.INDICATION;
        // Set here so the partner/agent choice in the handler resolves to PARTNER.
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId);
        // The wrapped packet, not the inner one, is what gets queued and stored under TAG.
        packet = this.createWrappedRelayPacket(packet);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int cmdId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageGetAntennaInfo " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));

        if (cmdId != mRelayRaceId) return;

        RacePacket packet = mCmdPacketMap.get(TAG);

        gLorvevelMmiListenerMgr.notifyGetAntennaInfo((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), new AntennaInfo(payload));
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
    }

}
