/*
 * Builds the request that turns noise cancellation off, using race id 0x0E06 with sub-command
 * 0x0B, and interprets the reply. genRacePackets queues one packet and stores it under TAG, and
 * parsePayloadAndCheckCompeted later looks that packet up to set its status, so it must run after
 * genRacePackets.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

public class MmiStageAncOff extends MmiStage {

    /**
     * This is an optional trailing payload byte; -1 means the byte is left out of the request.
     */
    private byte mSyncMode;

    public MmiStageAncOff(LorvevelMmiMgr mgr, byte syncMode) {
        super(mgr);
        mSyncMode = syncMode;
        mRaceId = 0x0E06;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream payloadBaos = new ByteArrayOutputStream();
        payloadBaos.write((byte) 0);
        payloadBaos.write((byte) 0x0B);

        // Example: syncMode 2 gives the payload {0x00, 0x0B, 0x02}, while syncMode -1 gives just
        // {0x00, 0x0B}.
        if (mSyncMode != -1) {
            payloadBaos.write(mSyncMode);
        }

        byte[] payload = payloadBaos.toByteArray();

        RacePacket pkt = new RacePacket(
                RaceType.CMD_NEED_RESP,
                mRaceId,
                payload);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceRespType) {

        byte subId = payload[7];

        RacePacket pkt = mCmdPacketMap.get(TAG);

        // The byte at index 7 must echo sub-command 0x0B; any other reply fails the stage with
        // status code -1 and does not notify listeners.
        if (subId != 0x0B) {
            mIsRespSuccess = false;
            mStatusCode = -1;
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        gLogger.d(TAG, "MmiStageAncOff resp status: " + status);
        gLorvevelMmiListenerMgr.notifyAncTurnOff(status);

        // Listeners hear the status either way, but only status 0 marks the packet as sent
        // successfully.
        if (status == 0x00) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
