/*
 * Sends one key event to the device as race id 0x1101 and reads the reply's result byte. The
 * two-byte event id is sent with its bytes swapped. placeCmd queues the packet and stores it under
 * TAG, and the parse method later fetches that packet to mark it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

public class MmiStageSendKeyEvent extends MmiStage {

    byte[] mKeyEventId;

    /**
     * Shared setup for both constructors; only the three-argument one also sets mMaxRetry, so the
     * two-argument one keeps the base value.
     */
    final void init(byte[] keyEventId){
        mKeyEventId = keyEventId;
        mRaceId = 0x1101;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    public MmiStageSendKeyEvent(LorvevelMmiMgr lorvevelMmiMgr, byte[] keyEventId, int maxRetry) {
        super(lorvevelMmiMgr);
        init(keyEventId);
        mMaxRetry = maxRetry;
    }
    public MmiStageSendKeyEvent(LorvevelMmiMgr lorvevelMmiMgr, byte[] keyEventId) {
        super(lorvevelMmiMgr);
        init(keyEventId);
    }

    @Override

    public final void genRacePackets() {
        // Writes byte 1 and then byte 0, so an id of {0x12, 0x34} becomes the payload {0x34,
        // 0x12}; the id must hold at least two bytes or the index throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mKeyEventId[1]);
        out.write(mKeyEventId[0]);

        byte[] payload = out.toByteArray();

        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload));
    }

    @Override
    protected  final void placeCmd(RacePacket packet) {
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        // Success comes from the byte at index 6 of the raw payload, while the status argument is
        // only logged; a payload shorter than seven bytes would throw.
        byte RespStatus = rawPayload[6];
        gLogger.d(TAG, "MmiStageSendKeyEvent resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (RespStatus == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
