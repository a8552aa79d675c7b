/*
 * Selects a broadcast source by address, address type and advertising set id, as the agent-side
 * base for the relay stage. The constructor keeps the caller's address array by reference, so
 * changes to it before genRacePackets runs reach the payload. genRacePackets serializes the fields
 * and queues the command under TAG. The response handler marks success or NotSend from the status
 * and notifies listeners only on success.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;

public class MmiStageSelectLeAudioBroadcastSource extends MmiStage {

    protected byte[] mAddr;
    protected byte mAddrType;
    protected byte mAdvSid;
    protected AgentPartnerEnum mRole;

    public MmiStageSelectLeAudioBroadcastSource(LorvevelMmiMgr158x mgr, byte[] addr, byte addrType, byte advSid) {
        super(mgr);
        mRaceId = 8705;
        mAddr = addr;
        mAddrType = addrType;
        mAdvSid = advSid;
        TAG = "MmiStageSelectLeAudioBroadcastSource";

        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public void genRacePackets() {
        ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
        // address is sent in reversed byte order
        for (int i = mAddr.length - 1; i >= 0; i--) {
            // A six-byte address 11 22 33 44 55 66 is written as 66 55 44 33 22 11, and type and
            // SID follow, giving an eight-byte payload. A null address throws at mAddr.length.
            payloadData.write(mAddr[i]);
        }
        payloadData.write(mAddrType);
        payloadData.write(mAdvSid);

        byte[] payload = payloadData.toByteArray();

        RacePacket racePacket = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int incomingPktId, byte[] payload, byte status, int raceType) {
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + length);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (status == 0) {
            mIsRespSuccess = true;
            mStatusCode = 0;

            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifySelectLeAudioBroadcastSource(mRole, status);
        } else {
            mIsRespSuccess = false;
            mStatusCode = -1;

            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
