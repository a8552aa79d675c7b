/*
 * Sends a payload-less reset command for LE Audio BIS as the agent-side stage, expecting an
 * indication in reply. The packet is queued and stored under TAG. On a zero status the handler
 * records success, marks the packet Success and notifies listeners with the role. Otherwise it
 * records status code -1 and marks the packet NotSend.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageResetLeAudioBis extends MmiStage {

    protected AgentPartnerEnum mRole;

    public MmiStageResetLeAudioBis(LorvevelMmiMgr158x mgr) {
        super(mgr);
        mRaceId = 8708;
        mRaceRespType = RaceType.INDICATION;
        TAG = "MmiStageResetLeAudioBis";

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
        // Even though the command has no payload, the reply must have at least four bytes, since
        // bytes 2 and 3 are read before status is checked.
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
