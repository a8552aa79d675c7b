/*
 * Reads NV key 0xF2D5 with genReadNvKeyPacket and has the FieldTrialRelatedNV singleton parse the
 * reply. The outcome is recorded on the packet stored under TAG and in mIsRespSuccess and
 * mStatusCode. This stage does not notify the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

/**
 * Get NV62165(0xF2D5)的內容
 */
public class MmiStageGetNV_A2dpParam extends MmiStage {
    protected AgentPartnerEnum mRole;
    protected int mNvKeyID;


    {
        TAG = "MmiStageGetNV_A2dpParam";
        mNvKeyID = 0xF2D5;
        mRole = AgentPartnerEnum.AGENT;
    }


    public MmiStageGetNV_A2dpParam(LorvevelMmiMgr mgr) {
        super(mgr);
    }


    @Override
    public final void genRacePackets() {
        // The int key is narrowed to a short and converted to bytes with Converter before the read
        // packet is built.
        byte[] nvKeyID = Converter.shortToBytes((short) mNvKeyID);
        RacePacket packet = genReadNvKeyPacket(nvKeyID);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {

        // The size value comes from payload bytes 2 and 3, passed to Converter.bytesToShort with
        // byte 3 first; the status argument is not consulted.
        short microTimingRaw = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + microTimingRaw);
        RacePacket trackingPacket = this.mCmdPacketMap.get(TAG);
        // Values below 83 are treated as too short: the packet is marked NotSend and nothing is
        // parsed.
        if (microTimingRaw >= 83) {
            // The whole payload, header included, goes to the singleton, which keeps whatever it
            // parses.
            boolean isParseSuccess = FieldTrialRelatedNV.getInst().parseA2dpParamPacket(payload);


            if (isParseSuccess) {
                this.mIsRespSuccess = true;
                this.mStatusCode = 0x00;
                trackingPacket.setPacketStatusEnum(PacketStatusEnum.Success);
                return;
            }
            // When the length is enough but parsing fails, the packet is marked Error rather than
            // NotSend, and mStatusCode is -1.
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        } else {
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
