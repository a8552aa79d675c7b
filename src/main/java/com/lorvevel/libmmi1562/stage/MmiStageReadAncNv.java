/*
 * Reads the key-value entry with id mNvKeyID through the inherited genReadNvKeyPacket and hands
 * its 12-byte value to listeners. The packet queued under TAG is fetched again when the reply is
 * parsed.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageReadAncNv extends MmiStage{


    protected int mNvKeyID = 57824;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public MmiStageReadAncNv(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
    }

    @Override
    public final void genRacePackets()
    {
        // The cast keeps the low 16 bits, so 57824, which is above the short range, becomes the
        // short -7712 with the same bit pattern.
        byte []keyHex = Converter.shortToBytes((short)mNvKeyID);
        RacePacket pkt = genReadNvKeyPacket(keyHex);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte []payload, byte status, int raceRespType) {

        short length;
        length = Converter.bytesToShort(payload[7], payload[6]);

        gLogger.d(TAG, "resp length: " + length);
        RacePacket pkt = mCmdPacketMap.get(TAG);

        // Only a length of exactly 12 counts as success. The value is copied from offset 8, so the
        // reply must hold at least 20 bytes. Any other length, e.g. 0, marks NotSend without
        // notifying.
        if(length == 12){
            // Success Payload...
            byte [] nvkeyValue = new byte[length];
            System.arraycopy(payload, 8, nvkeyValue, 0, length);

            mIsRespSuccess = true;
            mStatusCode = 0;
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyReadAncNv(nvkeyValue);
        }else{
            // Error Payload...
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }


}
