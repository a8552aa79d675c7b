/*
 * Reads the 3M enable flag from NV key 0xF2E6 and stores it in the shared FieldTrialRelatedNV
 * instance. The read packet comes from genReadNvKeyPacket and is filed under TAG. The reply's
 * length field decides whether the flag byte is read. No listener is notified here.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_3MEnabled extends MmiStage {
    protected AgentPartnerEnum mRole;
    protected int mNvKeyID = 0xF2E6;


    public MmiStageGetNV_3MEnabled(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetNV_3MEnabled";
        mRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public final void genRacePackets() {

        RacePacket rp = genReadNvKeyPacket(Converter.shortToBytes((short) mNvKeyID));

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short len = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + len);

        RacePacket rrp = mCmdPacketMap.get(TAG);
        // A length of 5 or more is taken as holding the flag at offset 8; a shorter one marks the
        // packet NotSend with status -1.
        if (len >= 5 ) {
            // Only 0x01 means enabled; 0x00 or any other value stores false.
            boolean is_3m_enabled = ( payload[8] == (byte)0x01 );
            FieldTrialRelatedNV.getInst().setIs3MEnabled(is_3m_enabled);
            mIsRespSuccess = true;
            mStatusCode = 0; // success
            rrp.setPacketStatusEnum( PacketStatusEnum.Success);
        }
        else {
            mIsRespSuccess = false;
            mStatusCode = -1;
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
