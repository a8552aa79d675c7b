/*
 * Builds the command that turns ANC off and interprets its reply. genRacePackets queues one packet
 * that expects a response, with a fixed payload, and keeps it in mCmdPacketMap under TAG.
 * parsePayloadAndCheckCompeted fetches that packet by TAG to record the outcome, so it must run
 * after genRacePackets.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

/**
 *
 * <pre>
 *     desc    : Stage to switch anc off
 *
 * </pre>
 */
public class MmiStageAncOff extends MmiStage {

    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageAncOff(final LorvevelMmiMgr mgr) {
        super(mgr);
        mRaceId = 3590;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] racePayload;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // no meaning
        byte noDef =0;
        byte infoFilter = 11;
        byte syncMode = 1;
        // The payload is always these three bytes in this order: 0, 11, 1.
        outputStream.write(noDef);//Reserved
        outputStream.write(infoFilter);
        outputStream.write(syncMode);
        racePayload = outputStream.toByteArray();

        // The same packet object goes into both the send queue and the map, so a status set later
        // through the map is on the queued packet.
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, racePayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        // The payload needs at least 8 bytes or this index throws. Only a reply whose byte 7 is 11
        // notifies listeners and sets Success or NotSend from statusCode.
        byte respRaceId = payload[7];
        RacePacket packet = mCmdPacketMap.get(TAG);

        if (respRaceId == 11) {
            gLogger.d(TAG, "MmiStageAncOff resp status: " + statusCode);

            gLorvevelMmiListenerMgr.notifyAncTurnOff(statusCode);

            if (statusCode == 0) {
                packet.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        } else {
            // A reply that does not match marks the stage failed with status -1. A matching reply
            // leaves these two fields as they were.
            mIsRespSuccess = false;
            mStatusCode = -1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
