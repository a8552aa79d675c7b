/*
 * Asks the device to reload one NV key with race command 2569 and reports the device's status byte
 * to listeners. genRacePackets queues a packet whose payload is just the key ID and stores it
 * under TAG. parsePayloadAndCheckCompeted always notifies listeners first, then marks the packet
 * Success only when status is 0.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

public class MmiStageReloadNv extends MmiStage {

    protected short mNvkeyId;

    public MmiStageReloadNv(LorvevelMmiMgr158x mmiMgr, short nvkey_id) {
        super(mmiMgr);
        TAG = "MmiStageReloadNv";
        mNvkeyId = nvkey_id;
        // The reply is expected as a RESPONSE to command 2569.
        mRaceId = 2569;
        mRaceRespType = RaceType.RESPONSE;

    }

    @Override
    public final void genRacePackets() {
        // The payload consists only of the two key-ID bytes.
        byte[] payload = Converter.shortToBytes(mNvkeyId);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageReloadNv " + ((mIsRelay) ? "Relay" : "") +" resp status: " + status);

        RacePacket packet = mCmdPacketMap.get(TAG);

        AgentPartnerEnum partnerEnum = (mIsRelay) ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // Listeners are notified before the status is checked, so they also receive non-zero
        // failure codes.
        gLorvevelMmiListenerMgr.notifyReloadNv(partnerEnum.getId(), status);

        if(status == 0) { //Success
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess = true;
            mStatusCode = 0;
        } else {
            // A non-zero status changes only the packet status; mIsRespSuccess and mStatusCode are
            // not updated here.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }


    }


}
