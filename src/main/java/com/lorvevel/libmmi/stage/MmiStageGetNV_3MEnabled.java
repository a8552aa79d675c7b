/*
 * Reads stored item 62182 with genReadNvKeyPacket and saves whether it is on in the shared
 * FieldTrialRelatedNV instance; no listener is notified. A reply length of at least 5 counts as
 * success, and payload byte 8 is the flag. A shorter reply marks the stored packet NotSend, sets
 * mStatusCode to -1 and leaves the shared flag unchanged.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_3MEnabled extends MmiStage {
    protected int mNvKeyID = 62182;
    protected AgentPartnerEnum mRole;

    public MmiStageGetNV_3MEnabled(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageGetNV_3MEnabled";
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
        if (resp_length >= 0x5) {

            // Only a byte value of exactly 1 means on; 0, 2 or any other value is stored as off.
            boolean is_on = payload[8] == 1 ? true : false;
            FieldTrialRelatedNV.getInst().setIs3MEnabled(is_on);

            // good
            mIsRespSuccess = true;
            mStatusCode = 0;
            racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            // bad
            mIsRespSuccess = false;
            mStatusCode = -1;
            racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
