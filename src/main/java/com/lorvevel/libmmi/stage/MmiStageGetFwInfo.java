/*
 * Reads stored item 62720 from the directly connected device using genReadNvKeyPacket. It accepts
 * only a reply whose length field is 44, then takes two 20-byte fields starting at payload offset
 * 8 as version and sub-version text and reports them for the AGENT role. The request is kept in
 * mCmdPacketMap under TAG so the parser can mark it Success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetFwInfo extends MmiStage {
    protected int mNvKeyID = 62720;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public MmiStageGetFwInfo(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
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
        // The reply length is read from payload bytes 2 and 3.
        short resp_length = Converter.bytesToShort(payload[3], payload[2]);

        gLogger.d(TAG, "resp length: " + resp_length);

        // Any other length returns without touching the packet status, mStatusCode or
        // mIsRespSuccess.
        if (resp_length == 44) {
            RacePacket racePacket = mCmdPacketMap.get(TAG);

            if (resp_length > 40) {

                // Version is bytes 8 to 27 and sub-version bytes 28 to 47, so a full reply has at
                // least 48 bytes; shorter payloads are zero-padded by copyOfRange.
                byte[] raw_byte_display_data = Arrays.copyOfRange(payload, 8, 8 + 20);
                byte[] raw_byte_display_data2 = Arrays.copyOfRange(payload, 8 + 20, 8 + 20 + 20);

                String version = Converter.hexToAsciiString(raw_byte_display_data);
                String sub_version = Converter.hexToAsciiString(raw_byte_display_data2);

                // good
                mIsRespSuccess = true;
                mStatusCode = 0;
                racePacket.setPacketStatusEnum(PacketStatusEnum.Success);
                gLorvevelMmiListenerMgr.notifyFwInfo(mRole, version, sub_version);
            } else {
                // bad
                racePacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }
}
