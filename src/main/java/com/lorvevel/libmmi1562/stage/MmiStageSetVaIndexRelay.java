/*
 * Relayed form of the voice assistant index write. The same three-byte 0x0A01 command is wrapped
 * into an 0x0D01 relay packet whose reply is awaited as an indication. The wrapped packet goes
 * into the queue and under TAG in the map. parsePayloadAndCheckCompeted fetches it back from there
 * to record the result and tell the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageSetVaIndexRelay   extends MmiStage {
    /**
     * The default 0 is always replaced by the constructor's vaIndex.
     */
    protected byte _index=0;

    /**
     * Instantiates a new stage that sets the voice assistant index via relay.
     *
     * @param mgr the mgr
     */
    public MmiStageSetVaIndexRelay(LorvevelMmiMgr mgr, byte vaIndex) {
        super(mgr);
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        _index = vaIndex;
        mRelayRaceId = 0x0A01;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        //write VA index
        byte payload[] = new byte[3];
        payload[0] = (byte) 0xEA;
        payload[1] = (byte) 0xF2;
        payload[2] = _index;

        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        // Only the wrapped packet is queued and stored.
        p = createWrappedRelayPacket(p);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex " + (mIsRelay ? "Relay" : "") + " resp status: " + statusCode);
        // With mIsRelay true the listener gets the partner id, and the packet is then marked
        // Success regardless of statusCode.
        gLorvevelMmiListenerMgr.notifySetVaIndex((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
