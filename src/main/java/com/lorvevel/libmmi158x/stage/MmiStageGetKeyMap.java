/*
 * Reads the key-to-gesture mapping from NV key 0xF2D6 and turns it into gesture records.
 * genRacePackets sends id 0x0A00 with the key and a 100 timeout. parsePayloadAndCheckCompeted
 * reads a length at offsets 6 and 7. It builds the default gesture list when that length is zero,
 * or a list parsed from the stored bytes otherwise. Every entry is added to KeyActionInfo's
 * collected settings, and listeners are notified with AGENT or PARTNER chosen by mIsRelay.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.Utility.KeyActionUtility;
import com.lorvevel.libmmi158x.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

public class MmiStageGetKeyMap extends MmiStage{
    public MmiStageGetKeyMap(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetKeyMap";
        mRaceId = 0x0A00;
        mRaceRespType =  RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        // get key mapping data from flash
        byte[] search_nvdm = Converter.shortToBytes((short) 0xF2D6);
        // The parameter layout is the NV key bytes followed by the timeout bytes.
        byte[] time_out = Converter.shortToBytes((short) 100 );

        byte[] parameters = {search_nvdm[0], search_nvdm[1], time_out[0], time_out[1]};
        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, parameters);

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG,"MmiStageGetKeyMap " + (mIsRelay?  "Relay" : "" ) + " resp packet: " + Converter.byte2HexStr(payload));

        RacePacket rrp = mCmdPacketMap.get(TAG);
        // Only a reply with this id and at least the eight-byte prefix is handled. Any other reply
        // returns without touching the packet status or the success flag.
        if (raceId == mRaceId && payload.length >= 8) {
            short len = Converter.bytesToShort( payload[7], payload[6]);
            gLogger.d(TAG, "MmiStageGetKeyMap resp length: " + len);

            // Zero stored bytes means no key setting exists, so the defaults stand in for it.
            if(len == 0) {
                /// the key setting is not exist
                gLogger.d(TAG, "It doesn't exist key action setting.");

                // setParam is called before genDefaultResult and parseKeyMap, so the utility is
                // given this stage's relay flag and agent-side setting before it builds the list.
                KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                List<LorvevelGestureInfo> info_list = KeyActionUtility.genDefaultResult();

                for( LorvevelGestureInfo info : info_list )
                {
                    KeyActionInfo.addGotGestureSetting(info);
                }
                gLorvevelMmiListenerMgr.notifyGetKeyMap( ( mIsRelay ?  AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId() ), true , info_list  );
            }
            else{
                // notify for UI
                byte[] keymap_temp = new byte[payload.length - 8];
                System.arraycopy(payload, 8, keymap_temp, 0, payload.length - 8);


                KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                List<LorvevelGestureInfo> info_list = KeyActionUtility.parseKeyMap(Converter.bytes2HexStrWithoutSeparator( keymap_temp ) );

                for( LorvevelGestureInfo info : info_list )
                {
                    KeyActionInfo.addGotGestureSetting(info);
                }
                gLorvevelMmiListenerMgr.notifyGetKeyMap( ( mIsRelay ?  AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId() ), true , info_list  );
            }

            // Both branches reach this point, so an empty key map still counts as success.
            rrp.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;     // success

        }
    }
}
