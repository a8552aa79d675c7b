/*
 * Reads NV key 0x3821 with genReadNvKeyPacket and passes the reply to
 * FieldTrialRelatedNV.parseLmpFeaturePage0 on the shared singleton. The result is recorded on the
 * packet stored under TAG and in mIsRespSuccess and mStatusCode. This stage does not notify the
 * listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

/**
 * 取得NV key
 */
public class MmiStageGetNV_LmpFeaturesPage0 extends MmiStage {
    protected AgentPartnerEnum mRole;
    protected int mNvKeyID;


    {
        TAG = "MmiStageGetNV_LmpFeaturesPage0";
        mNvKeyID = 0x3821;
        mRole = AgentPartnerEnum.AGENT;
    }


    public MmiStageGetNV_LmpFeaturesPage0(LorvevelMmiMgr mgr) {
        super(mgr);
    }


    @Override
    public final void genRacePackets() {
        // The int key is cast to a short before Converter turns it into bytes for the read packet.
        byte[] nvKeyID = Converter.shortToBytes((short) mNvKeyID);
        RacePacket packet = genReadNvKeyPacket(nvKeyID);
        this.mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }


    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int racerespType) {

        // The size value is built from payload bytes 3 and 2 with Converter.bytesToShort; neither
        // the status nor raceID is checked.
        short microTimingRaw = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + microTimingRaw);
        RacePacket trackingPacket = this.mCmdPacketMap.get(TAG);
        // The threshold is 12, against 13 and 83 in the other NV stages; for example, a value of
        // 11 is marked NotSend without parsing.
        if (microTimingRaw >= 12) {
            // The full payload goes to the singleton's parser, which decides success.
            boolean isParseSuccess = FieldTrialRelatedNV.getInst().parseLmpFeaturePage0(payload);


            if (isParseSuccess) {
                this.mIsRespSuccess = true;
                this.mStatusCode = 0x00;
                trackingPacket.setPacketStatusEnum(PacketStatusEnum.Success);
                return;
            }
            // When the length check passes but parsing fails, the packet is marked Error and
            // mStatusCode is -1.
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.Error);
        } else {
            // A short reply marks NotSend and clears mIsRespSuccess.
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
            trackingPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }
}
