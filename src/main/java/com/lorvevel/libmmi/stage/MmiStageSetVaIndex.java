/*
 * Writes a one-byte voice-assistant index, directly or wrapped for the partner. Whatever status
 * comes back is passed to the listeners, tagged with the side it went to.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/**
 * Writes the voice-assistant index into NV key 0xF2EA (race 0x0A01), the key MmiStageGetVaIndex
 * reads; listeners get the device's status.
 */
public class MmiStageSetVaIndex extends MmiStage {
    /**
     * Fixed at construction and sent unchanged as the last payload byte.
     */
    protected byte mIndex;

    public MmiStageSetVaIndex(LorvevelMmiMgr mgr, byte vaIndex) {
        super(mgr);
        mIndex = vaIndex;
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        // NV key 0xF2EA, little-endian, then the index
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mIsRelay ? mRelayRaceId : mRaceId, new byte[]{(byte) 0xEA, (byte) 0xF2, mIndex});
        if (mIsRelay) {
            p = createWrappedRelayPacket(p);
        }
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex " + (mIsRelay ? "Relay" : "") + " resp status: " + statusCode);
        // No race ID is checked here: any answer routed to this stage is reported, as PARTNER in
        // the relay form and AGENT otherwise. Only status 0 marks Success.
        gLorvevelMmiListenerMgr.notifySetVaIndex((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(statusCode == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
