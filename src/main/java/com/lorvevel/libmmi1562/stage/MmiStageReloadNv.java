/*
 * Asks the device to reload one key-value entry, given by the constructor's id and sent as two
 * bytes, and reports the result status to listeners. The reply's status byte alone decides the
 * packet outcome; payload and raceId are not inspected.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNv extends MmiStage {

    protected short mNvkeyId;

    public MmiStageReloadNv(LorvevelMmiMgr mmiMgr, short nvkeyId)
    {
        super(mmiMgr);
        TAG = "MmiStageReloadNv";
        mNvkeyId = nvkeyId;
        mRaceId = 2569;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        byte []payload = Converter.shortToBytes(mNvkeyId);
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte [] payload, byte status, int raceRespType) {
        gLogger.d(TAG,"MmiStageReloadNv " + (mIsRelay?"Relay":"") + " resp status: " + status);
        RacePacket pkt = mCmdPacketMap.get(TAG);

        // Listeners are notified before the status check, so they receive failures too. The role
        // is PARTNER when mIsRelay is set, otherwise AGENT.
        gLorvevelMmiListenerMgr.notifyReloadNv((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), status);

        // Zero is the only success. Any other status, e.g. 1, marks NotSend and leaves
        // mIsRespSuccess and mStatusCode as they were.
        if (status == 0) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
