/*
 * Performs the same NV read as MmiStageGetVaIndex (key 0xF2EA, command 2560, requested length
 * 100), but wraps it with createWrappedRelayPacket before queuing. The constructor records 3329
 * with INDICATION as the outer command and 2560 with RESPONSE as the relayed one. It also sets
 * mIsRelay, so the parsed index is reported for the PARTNER role. Parsing otherwise matches the
 * non-relay stage.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndexRelay extends MmiStage {
    private final short NVKEY_ID = (short)0xF2EA;//nv va index
    public MmiStageGetVaIndexRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 2560;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;
    }



    @Override
    public final void genRacePackets() {
        byte[] readNvkeyId = Converter.shortToBytes(NVKEY_ID);
        byte[] readLength  = Converter.shortToBytes((short)100);
        byte[] payload = new byte[4];
        payload[0] = readNvkeyId[0];
        payload[1] = readNvkeyId[1];
        payload[2] = readLength[0];
        payload[3] = readLength[1];
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 2560, payload);
        // The inner packet must be built first. The wrapped packet replaces it and is the one
        // queued and stored under TAG.
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));
        // The check uses the inner command 2560, not mRaceId 3329, so this method acts on the
        // relayed read's own ID.
        if(raceId == 2560) {
            short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
            // Acceptance requires a length field of 0 or a 9-byte payload, the same rule as the
            // non-relay stage.
            if(nvkeyLength==0 || payload.length == 9) {
                gLogger.d(TAG, "MmiStageGetVaIndex "+(!mIsRelay?"":"Relay") + " nvkeyLength: " + nvkeyLength);
                if(nvkeyLength==1){
                    byte index = (payload[8]);
                    // Because the constructor sets mIsRelay to true, the role ID passed here is
                    // PARTNER's.
                    gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, index);
                }else{
                    gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, (byte)-1);
                }

                RacePacket packet = mCmdPacketMap.get(TAG);
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;

            }
        }
    }


}
