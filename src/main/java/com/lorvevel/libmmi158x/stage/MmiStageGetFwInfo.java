/*
 * Reads the agent's firmware info NV key and reports two text fields from it. genRacePackets
 * builds a read of key 0x1003 through genReadNvKeyPacket and files it under TAG. The reply's
 * length field must equal 44. After that check, two 20-byte blocks are turned into ASCII strings
 * and sent to listeners with the AGENT role.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public  class MmiStageGetFwInfo extends MmiStage {
    protected AgentPartnerEnum mRole;
    /**
     * The key is read when the packet is generated, so code that changes it before genRacePackets
     * runs gets a different key read.
     */
    protected int mNvKeyID = 0x1003;

    public MmiStageGetFwInfo(LorvevelMmiMgr158x mgr) {
        super(mgr);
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
        // The length field comes from payload offsets 2 and 3, passed with offset 3 first.
        short len = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + len);

        RacePacket rrp = mCmdPacketMap.get(TAG);
        if (len != 44 ) {

            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
            mStatusCode = -1;
            return;
        }

        if(len > 40) {

            // Offsets 8 to 27 hold the industry text and offsets 28 to 47 hold the version text,
            // 20 bytes each.
            byte[] industry = Arrays.copyOfRange( payload, 8, 28 );
            byte[] version = Arrays.copyOfRange( payload, 28, 48 );
            String industry_str = Converter.hexToAsciiString( industry );
            String version_str = Converter.hexToAsciiString( version );
            mIsRespSuccess = true;
            mStatusCode = 0; // success
            rrp.setPacketStatusEnum( PacketStatusEnum.Success);
            gLorvevelMmiListenerMgr.notifyFwInfo( mRole, industry_str, version_str );
        }else {
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
