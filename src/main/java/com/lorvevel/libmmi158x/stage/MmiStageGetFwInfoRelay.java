/*
 * Reads the same firmware info key from the partner device by relay and reports it with the
 * PARTNER role. The inner read, id 0x0A00 with the key and a 1000 timeout, is wrapped by
 * createWrappedRelayPacket. The outer packet goes out with the relay fields set in the
 * constructor. The reply is parsed as in the agent version: the length field must be 44, then two
 * 20-byte ASCII fields are read.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public  class MmiStageGetFwInfoRelay extends MmiStage{
    protected AgentPartnerEnum mRole;
    protected int mNvKeyID = 0x1003;

    public MmiStageGetFwInfoRelay(LorvevelMmiMgr158x mgr) {

        super(mgr);
        // This is the outer relay id, whose reply arrives as an indication. The inner read id and
        // its response type are kept separately in the relay fields.
        mRaceId = 0x0D01;
        mRaceRespType =  RaceType.INDICATION;

        mRelayRaceId = 0x0A00;
        mRelayRaceRespType =  RaceType.RESPONSE;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {

        byte[] nvkey = Converter.shortToBytes((short) mNvKeyID);
        byte[] time_out = Converter.shortToBytes((short) 1000 );

        // Four bytes: the NV key, then the timeout, each in the byte order that
        // Converter.shortToBytes produces.
        byte[] parameters = {nvkey[0], nvkey[1], time_out[0], time_out[1]};
        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, parameters);
        // Replaces the plain packet, so the queue and map hold only the wrapped one that the parse
        // step later looks up by TAG.
        rp = createWrappedRelayPacket( rp );
        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);

    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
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

            byte[] industry = Arrays.copyOfRange( payload, 8, 28 );
            byte[] version = Arrays.copyOfRange( payload, 28, 48 );
            String industry_str = Converter.hexToAsciiString( industry );
            String version_str = Converter.hexToAsciiString( version );
            mIsRespSuccess = true;
            mStatusCode = 0; // success
            rrp.setPacketStatusEnum( PacketStatusEnum.Success );
            gLorvevelMmiListenerMgr.notifyFwInfo( mRole, industry_str, version_str );
        }else {
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
