/*
 * Reads key-map item 0xf2e7 through the relay path and reports the resulting gesture settings for
 * the PARTNER role. genRacePackets builds a four-byte read body (item id, then a requested length
 * of 100) for inner command 0xa00, wraps it with createWrappedRelayPacket, queues it and keeps it
 * under TAG. The parser handles only replies carrying the inner id with at least 8 payload bytes.
 * A zero length field yields default settings from KeyActionUtility.genDefaultResult; otherwise
 * bytes from offset 8 on become hex text for KeyActionUtility.parseKeyMap. Each setting is added
 * to KeyActionInfo before listeners are notified and the stored packet is marked Success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.Utility.KeyActionUtility;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

public class MmiStageGetKeyMapRelay extends MmiStage {

    public MmiStageGetKeyMapRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // Outer relay exchange is 0xD01 answered by an indication; the wrapped read is 0xa00
        // answered by a response.
        mRaceId = 0xD01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0xa00;
        mRelayRaceRespType = RaceType.RESPONSE;
        // Relay flag makes notifications use the PARTNER id and is passed to
        // KeyActionUtility.setParam.
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        final short did = (short) 0xf2e7;

        final short length = (short) 100;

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

        RacePacket racePacket = createWrappedRelayPacket(srcRacePkt);

        mCmdPacketQueue.offer(racePacket);
        mCmdPacketMap.put(TAG, racePacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetKeyMap " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        // Matches the inner read id, not the outer relay id, so other replies are ignored.
        if (raceID == mRelayRaceId) {
            // Shorter payloads leave the packet status, mIsRespSuccess and mStatusCode unchanged.
            if (payload.length >= 8) {
                // Length field is at payload bytes 6 and 7; zero means no stored key map.
                short resp_length = Converter.bytesToShort(payload[7], payload[6]);

                gLogger.d(TAG, "MmiStageGetKeyMap resp length: " + (int) resp_length);
                // no stored key map: report the default gesture settings
                if (resp_length == 0) {
                    gLogger.d(TAG, "It doesn't exist key action setting.");

                    KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                    final List<LorvevelGestureInfo> lorvevelGestureInfoList = KeyActionUtility.genDefaultResult();

                    for (LorvevelGestureInfo lorvevelGestureInfo : lorvevelGestureInfoList) {
                        KeyActionInfo.addGotGestureSetting(lorvevelGestureInfo);
                    }

                    gLorvevelMmiListenerMgr.notifyGetKeyMap(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, lorvevelGestureInfoList);
                } else {
                    // Example: a 20-byte payload with a nonzero length field gives 12 bytes, which
                    // become 24 hex characters for parseKeyMap.
                    byte[] temp_array = new byte[payload.length - 8];
                    System.arraycopy(payload, 8, temp_array, 0, payload.length - 8);
                    String hex_key_setting = Converter.bytes2HexStrWithoutSeparator(temp_array);


                    // Same ordering as the default branch: setParam runs before the settings list
                    // is generated.
                    KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                    final List<LorvevelGestureInfo> lorvevelGestureInfoList = KeyActionUtility.parseKeyMap(hex_key_setting);

                    for (LorvevelGestureInfo lorvevelGestureInfo : lorvevelGestureInfoList) {
                        // Added to KeyActionInfo's static store without clearing it, so repeated
                        // reads accumulate entries.
                        KeyActionInfo.addGotGestureSetting(lorvevelGestureInfo);
                    }
                    gLorvevelMmiListenerMgr.notifyGetKeyMap(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, lorvevelGestureInfoList);
                }
                // Assumes genRacePackets stored the wrapped packet under TAG.
                RacePacket racePacket2 = mCmdPacketMap.get(TAG);
                racePacket2.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;
            }
        }
    }

}
