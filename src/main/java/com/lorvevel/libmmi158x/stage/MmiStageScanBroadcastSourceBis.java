/*
 * Starts a scan for broadcast sources using a one-byte mode, as the agent-side base for the relay
 * stage. genRacePackets queues the command under TAG, and parsePayloadAndCheckCompeted reads the
 * same packet back by TAG. On status 0 it flags success and notifies listeners with the role. Any
 * other status sets code -1 and NotSend without a notification.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageScanBroadcastSourceBis extends MmiStage {

    protected byte mMode;
    protected AgentPartnerEnum mRole;

    public MmiStageScanBroadcastSourceBis(LorvevelMmiMgr158x mgr, byte mode) {
        super(mgr);
        mRaceId = 8704;
        mMode = mode;
        TAG = "MmiStageScanBroadcastSourceBis";

        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        // write(int) keeps only the low eight bits, so the payload is exactly one byte holding
        // mode.
        payloadData.write(mMode);
        byte[] payload = payloadData.toByteArray();

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status, int raceType) {
        // Requires a reply of at least four bytes; the value is only logged.
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + length);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            mIsRespSuccess = true;
            mStatusCode = 0;

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyScanBroadcastSourceBIS(mRole, status);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;

            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
