/*
 * Builds a relayed read request for stored item 0xF203 and turns the relayed reply into a
 * device-name string that is reported to listeners. genRacePackets packs a four-byte body, wraps
 * it with createWrappedRelayPacket, queues it and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted later fetches that same packet by TAG to mark it Success, so
 * genRacePackets must run first. Only replies whose raceID equals the inner id 0xa00 and whose
 * payload has at least 8 bytes are handled; any other reply leaves the packet status and
 * mStatusCode unchanged.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MmiStageGetClassicUserDeviceNameRelay extends MmiStage {
    /**
     * Id of the stored item to read; genRacePackets writes its two bytes into body positions 0 and
     * 1.
     */
    protected short mTargetNvID = (short) 0xF203;

    public MmiStageGetClassicUserDeviceNameRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // The outer relay exchange uses id 0xD01 answered by an indication, while the wrapped
        // inner command uses 0xa00 answered by a response; the parser matches on the inner id.
        mRaceId = 0xD01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0xa00;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        final short did = mTargetNvID;
        final short length = (short) 100;

        // Body layout: bytes 0-1 hold the item id and bytes 2-3 the requested length of 100, each
        // pair in the order Converter.shortToBytes returns.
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

        RacePacket racePacket = createWrappedRelayPacket(srcRacePkt);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "GetUserDeviceName " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        if (raceID == mRelayRaceId) {
            if (payload.length >= 8) {
                // The stored length comes from payload bytes 6 and 7, and the name bytes start at
                // offset 8.
                short resp_length = Converter.bytesToShort(payload[7], payload[6]);

                gLogger.d(TAG, "GetUserDeviceName " + (mIsRelay ? "Relay" : "") + " resp length: " + resp_length);

                String device_name_str = "";
                RacePacket relayConvertedCmdPacket = mCmdPacketMap.get(TAG);
                if (resp_length != 0) {
                    // good
                    byte[] raw_byte_display_data = Arrays.copyOfRange(payload, 8, 8 + resp_length);
                    try {
                        device_name_str = new String(raw_byte_display_data, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        gLogger.e(e);
                        device_name_str = Converter.hexToAsciiString(raw_byte_display_data);
                    }
                }

                // A zero length still reports success, with an empty name; because mIsRelay is
                // true the name is reported for the PARTNER id.
                gLorvevelMmiListenerMgr.notifyDeviceName(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, false,
                        device_name_str);

                // Relies on genRacePackets having stored the packet under TAG; otherwise the
                // lookup returns null.
                relayConvertedCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
                mStatusCode = 0;
            }
        }
    }
}
