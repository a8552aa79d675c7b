/*
 * Sends the find-me request on race id 0x2C01 with three one-byte settings, then marks the queued
 * packet according to the reply status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.io.ByteArrayOutputStream;

public class MmiStageFindMe extends MmiStage {

    private byte mBlink;
    private byte mRing;
    private byte mTarget;

    public MmiStageFindMe(LorvevelMmiMgr mgr, byte blink, byte ring, byte target) {
        super(mgr);
        mRaceId = 0x2C01;
        mRaceRespType = RaceType.RESPONSE;

        mBlink = blink;
        mRing = ring;
        mTarget = target;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream payloadBaos = new ByteArrayOutputStream();
        // The bytes go out in the order blink, ring, target; for example, blink 1, ring 0 and
        // target 2 give {0x01, 0x00, 0x02}.
        payloadBaos.write(mBlink);
        payloadBaos.write(mRing);
        payloadBaos.write(mTarget);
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

        // No race id or sub-id check is made, so any reply routed to this stage updates the
        // packet. mIsRespSuccess and mStatusCode are not touched.
        gLogger.d(TAG, "RACE_FIND_ME resp status: " + status);

        RacePacket pkt = mCmdPacketMap.get(TAG);

        if (status == 0x00) {
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        }
        else {
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
