/*
 * Performs the same index read as the direct variant, but wraps the inner request in a relay
 * packet so it reaches the partner side. The outer packet uses race id 3329 and expects an
 * indication, while the inner request keeps id 2560. Because mIsRelay is set here, every
 * notification carries the PARTNER id and the logs include "Relay".
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndexRelay extends MmiStage {

    private final short NVKEY_ID = -3350;

    public MmiStageGetVaIndexRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);

        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 2560;
        mRelayRaceRespType =  RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        byte[] id = Converter.shortToBytes(NVKEY_ID);
        byte[] size = Converter.shortToBytes((short)100);

        byte[] param = {id[0], id[1], size[0], size[1]};

        // The inner request is built exactly as in the direct stage. Only the wrapped outer packet
        // returned by createWrappedRelayPacket is queued and stored under TAG.
        RacePacket reqPkt = new RacePacket(RaceType.CMD_NEED_RESP, 2560, param);

        RacePacket pkt = createWrappedRelayPacket(reqPkt);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {

        gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));
        // Filters on the inner id 2560 rather than on mRaceId (3329).
        if(raceId != 2560)
        {
            return;
        }

        short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);

        // Same acceptance rule as the direct stage: a nonzero length needs a 9-byte reply,
        // otherwise parsing stops without touching the packet or notifying listeners.
        if(nvkeyLength != 0 && payload.length != 9){
            return;
        }
        gLogger.d(TAG, "MmiStageGetVaIndex " + (!mIsRelay?"":"Relay") + " nvkeyLength: " + nvkeyLength);

        if(nvkeyLength == 1){
            byte vendor_spec_index = payload[8];

            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, vendor_spec_index);
        }else{
            gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), false, (byte)-1);
        }

        RacePacket pkt = mCmdPacketMap.get(TAG);
        pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        mIsRespSuccess = true;
        mStatusCode = 0;
    }

}
