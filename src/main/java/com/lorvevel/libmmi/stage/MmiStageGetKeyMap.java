/*
 * Reads key-map item 0xf2e7 with the direct command 0xa00 and turns the reply into a list of
 * gesture settings. If the reply's length field is zero, KeyActionUtility.genDefaultResult
 * supplies default settings; otherwise every payload byte after offset 8 becomes hex text and goes
 * to KeyActionUtility.parseKeyMap. In both branches setParam is called first with the relay flag
 * and gIsAgentRight. Each resulting setting is added to KeyActionInfo's shared store before
 * listeners get the list. The constructor does not set mIsRelay, so the reported role and setParam
 * use the value MmiStage gives it.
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

public class MmiStageGetKeyMap extends MmiStage {
    public MmiStageGetKeyMap(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageGetKeyMap";
        // The same id is sent and expected back, and the parser ignores replies carrying any other
        // id.
        mRaceId = 0xa00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        final short did = (short) 0xf2e7;

        final short length = (short) 100;

        // Body bytes 0-1 hold the item id and bytes 2-3 the requested length of 100.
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
                mRaceId,
                cmd_body);

        mCmdPacketQueue.offer(srcRacePkt);
        mCmdPacketMap.put(TAG, srcRacePkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceID, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetKeyMap " + (mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(payload));
        if (raceID == mRaceId) {
            // Payloads shorter than 8 bytes are dropped without changing the packet status or
            // mStatusCode.
            if (payload.length >= 8) {
                // Stored length comes from payload bytes 6 and 7; here it only selects default
                // versus parsed settings.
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
                    // Copies all bytes after offset 8, whatever the length field says, so a reply
                    // with trailing bytes passes them to parseKeyMap as well.
                    byte[] temp_array = new byte[payload.length - 8];
                    System.arraycopy(payload, 8, temp_array, 0, payload.length - 8);
                    String hex_key_setting = Converter.bytes2HexStrWithoutSeparator(temp_array);


                    // setParam must precede parseKeyMap, just as it precedes genDefaultResult in
                    // the other branch.
                    KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                    final List<LorvevelGestureInfo> lorvevelGestureInfoList = KeyActionUtility.parseKeyMap(hex_key_setting);

                    for (LorvevelGestureInfo lorvevelGestureInfo : lorvevelGestureInfoList) {
                        // Settings accumulate in KeyActionInfo's static store on each call; this
                        // method does not clear it first.
                        KeyActionInfo.addGotGestureSetting(lorvevelGestureInfo);
                    }
                    gLorvevelMmiListenerMgr.notifyGetKeyMap(mIsRelay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), true, lorvevelGestureInfoList);
                }
                // Success is set only after listeners are notified; this relies on genRacePackets
                // having stored the packet under TAG.
                RacePacket racePacket2 = mCmdPacketMap.get(TAG);
                racePacket2.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;


            }
        }
    }
}
