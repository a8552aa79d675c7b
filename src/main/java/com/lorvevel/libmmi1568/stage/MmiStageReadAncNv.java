/*
 * Reads a 12-byte block from NV key 57824 and passes it to the listener manager. genRacePackets
 * builds the read request with the inherited genReadNvKeyPacket and stores it under TAG.
 * parsePayloadAndCheckCompeted copies the data out when the reported length matches.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageReadAncNv extends MmiStage{
    protected int mNvKeyID = 57824;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public MmiStageReadAncNv(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG = "";
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = genReadNvKeyPacket(Converter.shortToBytes ((short)mNvKeyID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // Here the length comes from payload[6..7], with payload[7] passed first, not from
        // payload[2..3] as in the LE Audio stage.
        short nvLen = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "resp length: " + nvLen);

        RacePacket packet = mCmdPacketMap.get(TAG);
        // Only a length of exactly 12 is accepted, and payload[8] through payload[19] are copied
        // into a new array. Any other length sets only the NotSend status and leaves
        // mIsRespSuccess and mStatusCode unchanged.
        if (nvLen == 12) {
            byte[] nvDataAry = new byte[nvLen];
            System.arraycopy(payload, 8, nvDataAry, 0, nvLen);
            mIsRespSuccess = true;
            mStatusCode = 0;
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyReadAncNv(nvDataAry);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
