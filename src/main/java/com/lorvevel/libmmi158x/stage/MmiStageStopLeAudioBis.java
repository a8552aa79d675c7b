/*
 * Sends a payload-less stop command for LE Audio BIS as the agent, and serves as the base for the
 * relay stage. The command is queued and keyed by TAG, and the reply handler finds it by that key.
 * For status 0 it sets success, code 0 and Success and notifies listeners with the role; otherwise
 * it sets code -1 and NotSend.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageStopLeAudioBis extends MmiStage {

    protected AgentPartnerEnum mRole;

    public MmiStageStopLeAudioBis(LorvevelMmiMgr158x mgr) {
        super(mgr);
        mRaceId = 8707;
        TAG = "MmiStageStopLeAudioBis";

        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public void genRacePackets() {
        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status, int raceType) {
        // The reply must be at least four bytes long; this length is only logged.
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + length);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            mIsRespSuccess = true;
            mStatusCode = 0;

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyStopLeAudioBis(mRole, status);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;

            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
