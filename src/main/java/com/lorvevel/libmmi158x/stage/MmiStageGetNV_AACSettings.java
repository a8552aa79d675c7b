/*
 * Reads one NV key from the device and passes the reply to the shared FieldTrialRelatedNV instance
 * to decode. genRacePackets builds a single read packet from mNvKeyID, queues it and stores it in
 * mCmdPacketMap under TAG. parsePayloadAndCheckCompeted later fetches that same packet by TAG to
 * record the outcome, so generation must come before parsing on the same instance.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libmmi158x.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_AACSettings  extends MmiStage  {

    protected int mNvKeyID = 6199;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;

    public MmiStageGetNV_AACSettings(LorvevelMmiMgr158x mmiMgr) {
        super(mmiMgr);
        TAG = "MmiStageGetNV_AACSettings";
    }

    @Override
    public final void genRacePackets() {
        // The key ID is narrowed to a short, so only its low 16 bits go into the read request.
        RacePacket packet = genReadNvKeyPacket(Converter.shortToBytes((short)mNvKeyID));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The reply length sits at offsets 2-3, with offset 3 as the high byte; for example
        // payload[2]=0x09 and payload[3]=0x00 give 9.
        short plyloadLen = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " + plyloadLen);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A reply under 9 is never handed to the parser; it fails with status code -1 and leaves
        // the packet NotSend instead of Error.
        if(plyloadLen >= 9){
            // The decoder's boolean alone decides between Success and Error.
            if(FieldTrialRelatedNV.getInst().parseAACSettingPacket(payload)){
                mIsRespSuccess = true;
                mStatusCode = 0;
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
            }else{
                mIsRespSuccess = false;
                mStatusCode = -1;
                packet.setPacketStatusEnum(PacketStatusEnum.Error);
            }
        }else{
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
