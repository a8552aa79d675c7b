/*
 * Reads stored item 0xE004 with genReadNvKeyPacket and hands the whole reply to
 * FieldTrialRelatedNV.parseA2dpSinkLatencyPacket. When parsing succeeds, listeners receive the
 * shared instance for the AGENT id. The two failures are kept apart: a reply length under 0x19
 * (25) marks the stored packet NotSend, while a long enough reply that fails parsing marks it
 * Error. Both failures set mStatusCode to -1.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_A2dpSinkLatency extends MmiStage {
    protected int mNvKeyID = 0xE004;
    protected AgentPartnerEnum mRole;

    public MmiStageGetNV_A2dpSinkLatency(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageGetNV_A2dpSinkLatency";
        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public final void genRacePackets() {
        byte[] nvid_byte = Converter.shortToBytes((short) mNvKeyID);
        RacePacket racePacket = genReadNvKeyPacket(nvid_byte);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        // Length field is at payload bytes 2 and 3.
        short resp_length = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + resp_length);

        RacePacket racePacket = mCmdPacketMap.get(TAG);
        if (resp_length >= 0x19) {

            // The parser receives the full payload, not just the bytes after the header.
            if (FieldTrialRelatedNV.getInst().parseA2dpSinkLatencyPacket(payload)) {
                // good
                mIsRespSuccess = true;
                mStatusCode = 0;
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);

                // Listeners get the singleton itself, so they see any later changes made to it.
                gLorvevelMmiListenerMgr.notifyFieldTrialRelatedNV(mRole.getId(), FieldTrialRelatedNV.getInst());
            } else {
                mIsRespSuccess = false;
                mStatusCode = -1;
                racePacket.setPacketStatusEnum(PacketStatusEnum.Error);
            }
        } else {
            // bad
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
