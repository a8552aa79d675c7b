/*
 * Reads NV key 0xE18C and reports its value through notifyReadAncNv when the response's length
 * field (bytes 7 and 6) is exactly 6. On success it copies bytes 8 to 13; any other length marks
 * the packet NotSend and sends nothing.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReadAncNv extends MmiStage{
    protected int mNvKeyID = 0xE18C;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    public MmiStageReadAncNv(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = Converter.shortToBytes((short) mNvKeyID);
        RacePacket Packet = genReadNvKeyPacket(payload);
        mCmdPacketQueue.offer(Packet);
        mCmdPacketMap.put(TAG, Packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short length = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG, "resp length: " +length);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // With a length field of 6, arraycopy needs a payload of at least 14 bytes. A shorter one
        // throws IndexOutOfBoundsException.
        if(length == 6){
            byte[] data = new byte[6];
            System.arraycopy(payload, 8, data, 0, 6);
            mIsRespSuccess = true;
            mStatusCode = 0;
            // Flags and packet status are set before the listener is notified.
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyReadAncNv(data);
        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
