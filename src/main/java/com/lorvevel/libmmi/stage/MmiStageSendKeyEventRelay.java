/*
 * Sends the same swapped two-byte key event as the direct stage, but to the partner. placeCmd
 * wraps the inner 0x1101 packet with createWrappedRelayPacket before queuing it, so the outer
 * packet goes out as 0x0D01 and awaits an indication. The wrapper is what mCmdPacketMap holds
 * under TAG, and parsing marks it from the result byte at raw index 6.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

public class MmiStageSendKeyEventRelay extends MmiStage {

    byte[] mKeyEventId;

    /**
     * Shared by both constructors; the outer id 0x0D01 expects INDICATION and the inner id 0x1101
     * expects RESPONSE.
     */
    final void init(byte[] keyEventId){
        mRaceId = 0x0D01;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 0x1101;
        mRelayRaceRespType = RaceType.RESPONSE;
        mKeyEventId = keyEventId;
        mFlagStopWhenFail = true;
        mIsRelay = true;
    }

    public MmiStageSendKeyEventRelay(LorvevelMmiMgr lorvevelMmiMgr, byte[] keyEventId, int maxRetry) {
        super(lorvevelMmiMgr);
        init(keyEventId);
        mMaxRetry = maxRetry;
    }
    public MmiStageSendKeyEventRelay(LorvevelMmiMgr lorvevelMmiMgr, byte[] keyEventId) {
        super(lorvevelMmiMgr);
        init(keyEventId);
    }

    @Override

    public final void genRacePackets() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mKeyEventId[1]);
        out.write(mKeyEventId[0]);
        byte[] payload = out.toByteArray();
        // Built with the relay id rather than mRaceId; placeCmd does the wrapping, so any packet
        // given to placeCmd is sent wrapped.
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRelayRaceId, payload));
    }

    @Override
    protected  final void placeCmd(RacePacket packet) {
        packet = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] rawPayload, byte status, int raceType) {
        // Reads the result at index 6 of the raw payload; the status argument is only logged.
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
