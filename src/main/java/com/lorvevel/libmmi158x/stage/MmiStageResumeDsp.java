/*
 * Sends race command 3586 with no payload and reports the reply status to listeners.
 * genRacePackets queues the packet under TAG, and parsePayloadAndCheckCompeted marks it Success on
 * any reply before passing the device status to notifyResumeDsp.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageResumeDsp extends MmiStage {
	
    public MmiStageResumeDsp(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        mRaceId = 3586;
        TAG = "MmiStageResumeDsp";
    }

    @Override
    public final void genRacePackets() {
        // The command carries no body, so a null payload is passed to RacePacket.
        byte[] payload = null;
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The length field is read only for the log.
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The stage counts as successful on any reply; the status byte is not checked and goes
        // only to listeners.
        mIsRespSuccess = true;
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);

        // The role is AGENT unless the inherited mIsRelay flag is set.
        AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        gLorvevelMmiListenerMgr.notifyResumeDsp(partnerEnum.getId(), status);

    }
}
