/*
 * Reads NV key 0xF2EA with command 2560 and a requested length of 100, then reports a single index
 * byte through notifyGetVaIndex. The request payload is the key ID's two bytes followed by the
 * length's two bytes. A response is accepted when its length field is 0 or the payload is exactly
 * 9 bytes. The role reported is PARTNER when mIsRelay is set and AGENT otherwise, and acceptance
 * marks the packet stored under TAG as Success.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVaIndex extends MmiStage {
    private final short NVKEY_ID = (short)0xF2EA;//nv va index
    public MmiStageGetVaIndex(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 2560;
        mRaceRespType = RaceType.RESPONSE;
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
        // The command ID 2560 is written directly here and matches the mRaceId set in the
        // constructor.
        RacePacket packet =  new RacePacket(RaceType.CMD_NEED_RESP, 2560, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetVaIndex " + (mIsRelay?"Relay":"") + " resp packet: " + Converter.byte2HexStr(payload));
        if(raceId == 2560) {
            short nvkeyLength = Converter.bytesToShort(payload[7], payload[6]);
            // A 9-byte payload holds the header plus a one-byte value at offset 8. A length field
            // of 0 is accepted too. Any other shape leaves the packet status and flags unchanged.
            if(nvkeyLength==0 || payload.length == 9) {
                gLogger.d(TAG, "MmiStageGetVaIndex "+(!mIsRelay?"":"Relay") + " nvkeyLength: " + nvkeyLength);
                if(nvkeyLength==1){
                    byte index = (payload[8]);
                    gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, index);
                }else{
                    // Any accepted length other than 1, such as 0, reports -1 in place of an
                    // index, still with the success argument true.
                    gLorvevelMmiListenerMgr.notifyGetVaIndex((mIsRelay?AgentPartnerEnum.PARTNER:AgentPartnerEnum.AGENT).getId(), true, (byte)-1);
                }

                // Success is recorded for both branches above, including the -1 case.
                RacePacket packet = mCmdPacketMap.get(TAG);
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;

            }
        }
    }


}
