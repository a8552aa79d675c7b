/*
 * Reads one NV key and hands the response to the FieldTrialRelatedNV singleton, which parses it as
 * AAC settings. genRacePackets queues a single read request and stores it in mCmdPacketMap under
 * TAG. parsePayloadAndCheckCompeted fetches that same packet by TAG to record the outcome. The
 * constructor sets TAG first because both methods key the map by it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.FieldTrialRelatedNV;
import com.lorvevel.libutils.Converter;

public class MmiStageGetNV_AACSettings extends MmiStage{
    protected int mNvKeyID = 0xF501;
    protected AgentPartnerEnum mRole = AgentPartnerEnum.AGENT;
    public MmiStageGetNV_AACSettings(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = MmiStageGetNV_AACSettings.class.getSimpleName();
    }

    @Override
    public final void genRacePackets() {
        // The key ID is cast to a short, so only its low 16 bits reach the request.
        byte[] payload = Converter.shortToBytes((short) mNvKeyID);
        RacePacket Packet = genReadNvKeyPacket(payload);
        mCmdPacketQueue.offer(Packet);
        mCmdPacketMap.put(TAG, Packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // The length comes from bytes 3 and 2, passed to bytesToShort in that order.
        short length = Converter.bytesToShort(payload[3], payload[2]);
        gLogger.d(TAG, "resp length: " +length);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A length field under 9 marks NotSend without parsing. From 9 up, the parser's boolean
        // picks Success with mStatusCode 0, or Error with -1.
        if(length >= 9){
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
