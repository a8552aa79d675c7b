/*
 * Reads the AAC enable flag from NV key 0xF204 and stores it in the shared FieldTrialRelatedNV
 * instance. genReadNvKeyPacket builds the read, and the packet is filed under TAG. The reply's
 * length field gates reading the flag byte. Nothing is sent to listeners from here.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_AACEnabled extends MmiStage  {

    protected AgentPartnerEnum mRole;
    /**
     * The key is converted to two bytes only when genRacePackets runs.
     */
    protected int mNvKeyID = 0xF204;


    public MmiStageGetNV_AACEnabled(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetNV_AACEnabled";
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
        // With the length field at 5 or more, offset 8 holds the flag. A shorter one marks the
        // packet NotSend with status -1.
        if (len >= 5 ) {
            // True only for 0x01; every other byte stores false.
            boolean is_aac_enabled = ( payload[8] == (byte)0x01 );
            FieldTrialRelatedNV.getInst().setIsAACEnabled(is_aac_enabled);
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
