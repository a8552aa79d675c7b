/*
 * Reads stored item 62720 through the relay path and reports the two firmware text fields for the
 * PARTNER role. genRacePackets builds a four-byte body (item id, then a requested length of 1000),
 * wraps it with createWrappedRelayPacket, queues it and keeps it under TAG. On a reply whose
 * length field is 44, the parser takes two 20-byte fields from payload offset 8 as version and
 * sub-version and marks the stored packet Success. Unlike the relay device-name stage, the parser
 * does not check raceID before reading the payload.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetFwInfoRelay extends MmiStage {
    protected int mNvKeyID = 62720;
    /**
     * Role passed to notifyFwInfo; the constructor fixes it to PARTNER.
     */
    protected AgentPartnerEnum mRole;

    public MmiStageGetFwInfoRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // Outer exchange is id 0xD01 with an indication reply, and the wrapped inner read uses
        // 0xa00 with a response reply.
        mRaceId = 0xD01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0xa00;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
    }

    @Override
    public final void genRacePackets() {
        final short did = (short) mNvKeyID;
        final short length = (short) 1000;

        // Body bytes 0-1 hold the item id and bytes 2-3 the requested length, each in
        // Converter.shortToBytes order.
        byte[] cmd_body = new byte[1 + 1 + 1 + 1];
        byte[] temp = Converter.shortToBytes(did);
        {
            int lsb = 0;
            int msb = 1;

            cmd_body[lsb] = temp[0];
            cmd_body[msb] = temp[1];
        }
        temp = Converter.shortToBytes(length);
        {
            int lsb = 2;
            int msb = lsb + 1;

            cmd_body[lsb] = temp[0];
            cmd_body[msb] = temp[1];
        }

        RacePacket srcRacePkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                mRelayRaceId,
                cmd_body);

        RacePacket relay_racePacket = createWrappedRelayPacket(srcRacePkt);

        mCmdPacketQueue.offer(relay_racePacket);
        mCmdPacketMap.put(TAG, relay_racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        // Length field sits at payload bytes 2 and 3 of whatever reply arrives.
        short resp_length = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + resp_length);

        // Replies of any other length are ignored and leave the stored packet's status unchanged.
        if (resp_length == 44) {
            RacePacket relay_racePacket = mCmdPacketMap.get(TAG);

            if (resp_length > 40) {
                // good
                byte[] raw_byte_display_data = Arrays
                        .copyOfRange(payload, 8, 8 + 20);
                // Example: the sub-version covers payload bytes 28 to 47; if the payload is
                // shorter, copyOfRange pads the copy with zeros.
                byte[] raw_byte_display_data2 = Arrays
                        .copyOfRange(payload, 8 + 20, 8 + 20 + 20);

                String version = Converter.hexToAsciiString(raw_byte_display_data);
                String sub_version = Converter.hexToAsciiString(raw_byte_display_data2);

                mIsRespSuccess = true;
                mStatusCode = 0;
                relay_racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
                gLorvevelMmiListenerMgr.notifyFwInfo(mRole, version, sub_version);

            } else {
                // bad
                relay_racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }

}
