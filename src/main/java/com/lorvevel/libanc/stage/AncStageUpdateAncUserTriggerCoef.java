/*
 * Sends an ANC user trigger coefficient command in one of two forms. With isUpdateCoef set, it
 * writes a 202-byte payload holding one side's offset and coefficient data from
 * AncUserTriggerSettings; otherwise it writes a 10-byte payload with no data. The reply parser
 * checks the status and the echoed mode, then stores the returned filter index in the static
 * AncUserTriggerUtils.gAncUserTriggerFilterIndex.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageUpdateAncUserTriggerCoef extends AncStage {

    byte[] payload;
    protected byte mMode;
    AgentPartnerEnum mRole;
    boolean mIsUpdateCoef;
    AncUserTriggerSettings mAncUserTriggerSettings;
    /**
     * This constructor leaves the settings null, so it fits only isUpdateCoef false, because the
     * update path reads them.
     */
    public AncStageUpdateAncUserTriggerCoef(LorvevelAncMgr AncMgr, int maxRetry, boolean isUpdateCoef)
    {
        super(AncMgr);
        TAG = "AncStageUpdateAncUserTriggerCoef";
        mRaceId = 3604;
        mRaceRespType = RaceType.RESPONSE;
        mMode = 2;
        mMaxRetry = maxRetry;
        mRole = AgentPartnerEnum.AGENT;
        mIsUpdateCoef = isUpdateCoef;
    }

    public AncStageUpdateAncUserTriggerCoef(LorvevelAncMgr AncMgr, int maxRetry, boolean isUpdateCoef, AncUserTriggerSettings ancUserTriggerSettings)
    {
        super(AncMgr);
        TAG = "AncStageUpdateAncUserTriggerCoef";
        mRaceId = 3604;
        mRaceRespType = RaceType.RESPONSE;
        mMode = 2;
        mMaxRetry = maxRetry;
        mRole = AgentPartnerEnum.AGENT;
        mIsUpdateCoef = isUpdateCoef;
        mAncUserTriggerSettings = ancUserTriggerSettings;
    }

    @Override
    public final void genRacePackets() {

        if(mIsUpdateCoef){
            // The 202 bytes are a 10-byte header, a 4-byte offset at index 10 and 188 data bytes
            // from index 14.
            payload = new byte[202];
            payload[0] = 0x00;
            payload[1] = mMode;

            payload[2] = 0x11;
            payload[3] = 0x02;

            payload[4] = 0x00;
            payload[5] = 0x00;
            payload[6] = 0x00;
            payload[7] = 0x12;
            payload[8] = (byte)0xc0;
            payload[9] = 0x00;

            // tws right side
            if(gIsAgentRight){

                // gIsAgentRight selects the right side's offset and data, otherwise the left
                // side's. The data array must hold at least 188 bytes, or System.arraycopy throws
                // IndexOutOfBoundsException.
                int rightAncOffset = mAncUserTriggerSettings.getRightAncOffset();
                byte[] rightAncOffsetBytes = Converter.intToByteArray(rightAncOffset);
                System.arraycopy(rightAncOffsetBytes,0, payload, 10, 4);
                System.arraycopy(mAncUserTriggerSettings.getRightAncData(),0,payload, 14, 188);

            }else{
                int leftAncOffset = mAncUserTriggerSettings.getLeftAncOffset();
                byte[] leftAncOffsetBytes = Converter.intToByteArray(leftAncOffset);
                System.arraycopy(leftAncOffsetBytes,0, payload, 10, 4);
                System.arraycopy(mAncUserTriggerSettings.getLeftAncData(),0,payload, 14, 188);

            }
        }else{
            // The non-update form ends after the same 10-byte header layout, with a different byte
            // 2 and no offset or data.
            payload = new byte[10];
            payload[0] = 0x00;
            payload[1] = mMode;

            payload[2] = 0x13;
            payload[3] = 0x00;

            payload[4] = 0x00;
            payload[5] = 0x00;
            payload[6] = 0x00;
            payload[7] = 0x12;
            payload[8] = 0x00;
            payload[9] = 0x00;
        }


        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket mCmdPacket = mCmdPacketMap.get(TAG);

        // Check status value.
        if(status != 0){
            // A nonzero status marks the packet NotSend and leaves mStatusCode unchanged.
            mCmdPacket.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }


        // With status 0 the reply must hold at least 9 bytes, since bytes 7 and 8 are read without
        // a length check.
        byte mode = payload[7];
        gLogger.d(TAG, "mode = " + mode);
        // A mode mismatch returns without changing the packet status or mStatusCode.
        if(mode != mMode){
            gLogger.d(TAG, "expected mode = " + mMode);
            return;
        }

        byte filterIndex = payload[8];
        // The field is static, so each accepted reply overwrites the value that every reader sees.
        AncUserTriggerUtils.gAncUserTriggerFilterIndex = filterIndex;

        mStatusCode = 0;
        mCmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
