/*
 * Reads the partner device's key mapping from NV key 0xF2D6 through a relay packet and reports it
 * with the PARTNER role. The inner read, id 0x0A00 with a 100 timeout, is wrapped into the outer
 * relay id 0x0D01. The reply is matched on the inner id and handled as in the direct key map read:
 * defaults when the stored length is zero, parsed bytes otherwise. Each gesture is added to
 * KeyActionInfo and the list is sent to listeners.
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

public class MmiStageGetKeyMapRelay extends MmiStage {

    public MmiStageGetKeyMapRelay(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetKeyMapRelay";
        mRaceId = 0x0D01;
        mRaceRespType =  RaceType.INDICATION;

        mRelayRaceId = 0x0A00;
        mRelayRaceRespType =  RaceType.RESPONSE;
        // Sets the relay flag, which later makes setParam see a relay read and makes the listener
        // notice carry the PARTNER id.
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {

        // get key mapping data from the partner's flash
        byte[] search_nvdm = Converter.shortToBytes((short) 0xF2D6);
        byte[] time_out = Converter.shortToBytes((short) 100 );

        byte[] parameters = {search_nvdm[0], search_nvdm[1], time_out[0], time_out[1]};
        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, parameters);
        // The wrapped packet is the one that gets queued and stored under TAG.
        rp = createWrappedRelayPacket( rp );
        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG,"MmiStageGetKeyMap " + (mIsRelay?  "Relay" : "" ) + " resp packet: " + Converter.byte2HexStr(payload));

        RacePacket rrp = mCmdPacketMap.get(TAG);
        // The id is compared with the inner read id 0x0A00, not the outer 0x0D01, so the parse
        // expects the unwrapped reply. Other replies change nothing.
        if (raceId == mRelayRaceId && payload.length >= 8) {
            // The stored data length comes from offsets 6 and 7, passed with offset 7 first.
            short len = Converter.bytesToShort( payload[7], payload[6]);
            gLogger.d(TAG, "MmiStageGetKeyMap resp length: " + len);

            if(len == 0) {
                /// the key setting is not exist
                gLogger.d(TAG, "It doesn't exist key action setting.");

                KeyActionUtility.setParam(mIsRelay, gIsAgentRight);
                List<LorvevelGestureInfo> info_list = KeyActionUtility.genDefaultResult();

                for( LorvevelGestureInfo info : info_list )
                {
                    KeyActionInfo.addGotGestureSetting( info );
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
                    KeyActionInfo.addGotGestureSetting( info );
                }
                gLorvevelMmiListenerMgr.notifyGetKeyMap( ( mIsRelay ?  AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId() ), true , info_list  );
            }

            // Success is set for both the default case and the parsed case.
            rrp.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0x00;     // success

        }
    }
}
