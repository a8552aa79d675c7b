/*
 * Writes a voice assistant index to the connected device with one 0x0A01 command carrying a
 * three-byte payload, and reports the reply to the listener. The packet is stored in the queue and
 * under TAG in the map, so parsePayloadAndCheckCompeted can mark it when the response arrives.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageSetVaIndex extends MmiStage {

    protected byte _index;

    /**
     * Instantiates a new stage that sets the voice assistant index.
     *
     * @param mgr the mgr
     */
    public MmiStageSetVaIndex(LorvevelMmiMgr mgr, byte vaIndex) {
        super(mgr);
        _index = vaIndex;
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        //write VA index
        final byte payload[] = new byte[3];
        payload[0] = (byte) 0xEA;
        payload[1] = (byte) 0xF2;
        // The index byte follows the fixed 0xEA 0xF2 header unchanged.
        payload[2] = _index;

        final RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetVaIndex " + (mIsRelay ? "Relay" : "") + " resp status: " + statusCode);
        gLorvevelMmiListenerMgr.notifySetVaIndex((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);

        // The packet is marked Success and mStatusCode set to 0 whatever statusCode holds. Only
        // the listener call above receives the device's code.
        RacePacket racePacket = mCmdPacketMap.get(TAG);
        racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }
}
