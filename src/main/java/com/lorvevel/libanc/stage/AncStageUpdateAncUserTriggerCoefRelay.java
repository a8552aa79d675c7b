/*
 * Builds one relayed command that either writes one earbud's user-trigger ANC coefficients or
 * sends a short mode request, then records the filter index from the reply. genRacePackets chooses
 * the payload by mIsUpdateCoef and builds a CMD_NEED_RESP packet with race id 3604. It wraps that
 * packet with createWrappedRelayPacket, queues it, and stores it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted later looks up that same packet by TAG and marks it, so
 * genRacePackets must run first.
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

public class AncStageUpdateAncUserTriggerCoefRelay extends AncStage{
    byte[] payload;
    protected byte mMode;
    AgentPartnerEnum mRole;
    boolean mIsUpdateCoef;

    /**
     * Dereferenced in genRacePackets only when mIsUpdateCoef is true, and only the four-argument
     * constructor sets it.
     */
    AncUserTriggerSettings mAncUserTriggerSettings;

    /**
     * Waits for race id 3329 as an INDICATION and relay id 3604 as a RESPONSE. Mode 2 is written
     * into payload byte 1 and must come back in byte 7 of the reply.
     */
    public AncStageUpdateAncUserTriggerCoefRelay(LorvevelAncMgr mgr, int retryTimes, boolean coef) {
        super(mgr);
        TAG = "AncStageUpdateAncUserTriggerCoefRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 3604;
        mRelayRaceRespType = RaceType.RESPONSE;

        mMode = 2;
        mMaxRetry = retryTimes;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
        mIsUpdateCoef = coef;
    }

    /**
     * Same setup as the other constructor, plus the settings whose offset and coefficient bytes
     * genRacePackets copies.
     */
    public AncStageUpdateAncUserTriggerCoefRelay(LorvevelAncMgr mgr, int retryTimes, boolean coef, AncUserTriggerSettings userTriggerSettings) {
        super(mgr);
        TAG = "AncStageUpdateAncUserTriggerCoefRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 3604;
        mRelayRaceRespType = RaceType.RESPONSE;

        mMode = 2;
        mMaxRetry = retryTimes;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
        mIsUpdateCoef = coef;
        mAncUserTriggerSettings = userTriggerSettings;
    }

    @Override
    public final void genRacePackets() {
        int tmpIndex = 0;
        if (mIsUpdateCoef) {
            // 202 bytes is a 10-byte header, a 4-byte offset and 188 coefficient bytes.
            payload = new byte[202];
            payload[tmpIndex++] = (byte)0x00;

            payload[tmpIndex++] = mMode;
            payload[tmpIndex++] = (byte)0x11;
            payload[tmpIndex++] = (byte)0x02;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x12;
            // 192 is the 4-byte offset plus the 188 data bytes that follow the header.
            payload[tmpIndex++] = (byte)0xC0; //192
            payload[tmpIndex++] = (byte)0x00;

            // When the agent is the right earbud, the left side's coefficients are sent through
            // the relay to the partner (mRole is PARTNER).
            if (gIsAgentRight) {
                // Update LEFT Coef
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getLeftAncOffset()),0,payload,tmpIndex,4);
                tmpIndex += 4;
                // tmpIndex is not advanced here because this copy fills the last 188 bytes exactly
                // (14 + 188 = 202).
                System.arraycopy(mAncUserTriggerSettings.getLeftAncData(),0,payload,tmpIndex,188);
            }
            else {
                // Update RIGHT Coef
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getRightAncOffset()),0,payload,tmpIndex,4);
                tmpIndex += 4;
                System.arraycopy(mAncUserTriggerSettings.getRightAncData(),0,payload,tmpIndex,188);
            }

        }
        else {
            // Same header layout as above, but byte 2 is 0x13 and the length bytes are zero, so no
            // data follows.
            payload = new byte[4+5+1]; //10
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = mMode;
            payload[tmpIndex++] = (byte) 0x13;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x12;
            payload[tmpIndex++] = (byte)0x00;
            payload[tmpIndex++] = (byte)0x00;
        }

        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload);
        // The map keeps the wrapped packet, so the response handler updates the status of the
        // packet that was actually queued.
        packet = createWrappedRelayPacket(packet);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG,"resp status: " + status);
        RacePacket packet  = mCmdPacketMap.get(TAG);
        // A non-zero status returns before the payload is read, so mStatusCode and the filter
        // index stay unchanged.
        if(status!=0){
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        // A reply whose byte 7 does not match mMode is only logged, and the packet's status is
        // left as it was.
        int mode =  payload[7];
        gLogger.d(TAG,"mode = " + mode);
        if (mode != mMode) {
            gLogger.d(TAG,"expected mode = " + mMode);
            return;
        }

        // Byte 8 goes into a shared static, so later readers see the value from the last matching
        // reply.
        AncUserTriggerUtils.gAncUserTriggerFilterIndex = payload[8];
        mStatusCode = 0;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
