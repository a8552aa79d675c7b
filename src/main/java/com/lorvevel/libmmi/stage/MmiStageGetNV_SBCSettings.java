/*
 * Reads one NV key and hands the response to FieldTrialRelatedNV.parseSBCSettingPacket, in the
 * same pattern as MmiStageGetNV_AACSettings but with its own key and a lower length threshold. The
 * request is queued and stored under TAG, and the response handler looks it up by that key to
 * record the result.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_SBCSettings extends MmiStage{
    protected int mNvKeyID = 0xF502;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    public MmiStageGetNV_SBCSettings(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = MmiStageGetNV_SBCSettings.class.getSimpleName();
    }

    @Override
    public final void genRacePackets() {
        byte[] payload = Converter.shortToBytes((short) mNvKeyID);
        RacePacket Packet = genReadNvKeyPacket(payload);
        mCmdPacketQueue.offer(Packet);
        mCmdPacketMap.put(TAG, Packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " +length);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // At 6 or more, the parser's result picks Success or Error. Below 6, only the packet
        // status changes, to NotSend, and mIsRespSuccess and mStatusCode keep whatever values they
        // had.
        if(length >= 6){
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
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
