/*
 * Reloads one key-value entry on the partner side. createWrappedRelayPacket wraps the reload
 * request (race id 2569) in an outer packet with race id 3329 that expects an indication. Only the
 * outer packet is queued and filed under TAG. Parsing mirrors the direct stage, but mIsRelay is
 * set, so listeners always receive the PARTNER id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/*
 * for relay case
 * */
public class MmiStageReloadNvRelay extends MmiStage {

    protected short mNvkeyId;

    public MmiStageReloadNvRelay(LorvevelMmiMgr mmiMgr, short nvkeyId)
    {
        super(mmiMgr);
        TAG = "MmiStageReloadNvRelay";
        mNvkeyId = nvkeyId;
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId =  2569;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets()
    {
        byte []payload = Converter.shortToBytes(mNvkeyId);
        // Built with mRelayRaceId, so the inner id recorded in the constructor and the id actually
        // sent stay the same.
        RacePacket remotePkt = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        RacePacket pkt = createWrappedRelayPacket(remotePkt);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte [] payload, byte status, int raceRespType) {
        gLogger.d(TAG,"MmiStageReloadNv " + (mIsRelay?"Relay":"") + " resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);

        gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), status);
        // Any nonzero status marks NotSend. Listeners have already been given the status either
        // way.
        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
