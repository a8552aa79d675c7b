/*
 * Reads one NV key and passes the reply to the shared FieldTrialRelatedNV instance to decode.
 * genRacePackets queues a single read packet and records it under TAG.
 * parsePayloadAndCheckCompeted later fetches that packet by TAG to mark Success, Error or NotSend,
 * so the two calls must run in that order.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_SBCSettings  extends MmiStage  {

    protected int mNvKeyID = 6200;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public MmiStageGetNV_SBCSettings(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageGetNV_SBCSettings";
    }

    @Override
    public final void genRacePackets() {
        // The key ID is cast to short before conversion, so only its low 16 bits are sent.
        RacePacket packet = genReadNvKeyPacket(Converter.shortToBytes((short)mNvKeyID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The length comes from offsets 2-3, with offset 3 as the high byte; for example 0x06 then
        // 0x00 gives 6.
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // The threshold here is 6, lower than the AAC stage's 9; a shorter reply skips decoding.
        if(plyloadLen >= 6){
            if(FieldTrialRelatedNV.getInst().parseSBCSettingPacket(payload)){
                mIsRespSuccess = true;
                mStatusCode = 0;
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
            }else{
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
            }
        }else{
            // This branch changes only the packet status; mIsRespSuccess and mStatusCode keep
            // whatever values they already had.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
