/*
 * Sends one command that expects a response, whose three payload bytes are the blink, ring and
 * target values given to the constructor, and records the outcome on the stored packet.
 * genRacePackets must run first, because the reply handler fetches the packet by TAG.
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
 *     desc    : Stage for public api\n<br>
 *          Control blink and ring of the device
 *
 * </pre>
 */
public class MmiStageFindMe extends MmiStage {

    private byte mBlink;
    private byte mRing;
    private byte mTarget;
    /**
     * <pre>
     *      desc: Constructor
     *
     *      </pre>
     */
    public MmiStageFindMe(final LorvevelMmiMgr mgr, final byte blink, final byte ring, final byte target) {
        super(mgr);
        mRaceId = 11265;
        mRaceRespType = RaceType.RESPONSE;
        mBlink = blink;
        mRing = ring;
        mTarget = target;
    }
    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The order is fixed as blink, ring, target. Each byte is written as its low 8 bits, so
        // negative values keep their bit pattern.
        outputStream.write(mBlink);
        outputStream.write(mRing);
        outputStream.write(mTarget);

        byte[] racePayload = outputStream.toByteArray();
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, racePayload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(final int raceId, final byte[] payload, final byte statusCode, final int raceType) {
        // Neither raceId nor payload is checked, and only statusCode decides: 0 marks Success and
        // anything else NotSend. mIsRespSuccess and mStatusCode are never set here.
        gLogger.d(TAG, "RACE_FIND_ME resp status: " + statusCode);

        RacePacket packet = mCmdPacketMap.get(TAG);
        if (statusCode == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
