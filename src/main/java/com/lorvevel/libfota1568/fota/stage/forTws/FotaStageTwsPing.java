package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TWS-specific FOTA stage: pings agent or client to check link status.
 */
public class FotaStageTwsPing extends FotaStage{

    /**
     * This counter is static, so every ping stage instance shares one no-response count.
     */
    public static AtomicInteger mCounterOfNoResp = new AtomicInteger(0);

    private byte mRecipient = 0;

    public FotaStageTwsPing(ILorvevelFotaMgr iFotaMgr, byte recipient) {
        super(iFotaMgr);
        // The race id is set here because the packet is built directly with 7195 rather than taken
        // from a command class.
        mRaceId = 7195;
        mRecipient = recipient;
        mRaceRespType = RaceType.INDICATION;
        TAG = "FotaStageTwsPing";
    }

    /**
     * Sends a ping packet to specified recipient.
     */
    @Override
    public final void genRacePackets() {
        // The base method runs before this stage's own packet is queued.
        super.genRacePackets();
        RacePacket racePacketAgent = new RacePacket(RaceType.CMD_NEED_RESP, 7195);

        ByteArrayOutputStream payLoadBytes = new ByteArrayOutputStream();
        // The payload is two bytes: 0x01 and then the recipient byte given to the constructor.
        payLoadBytes.write(0x01);
        payLoadBytes.write(mRecipient);
        racePacketAgent.setPayload(payLoadBytes.toByteArray());

        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Handles ping response; resets the no-response counter.
     * @param raceId    race id
     * @param payload   response payload
     * @param status    response status
     * @param raceType   response type
     * @return  ack decision
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        // A non-zero status is not an error here; it only leaves the stage incomplete and the
        // counter untouched.
        if (status != 0) {
            return false;
        }

        // Any zero-status response clears the shared counter, even a duplicate that returns false
        // below.
        resetCounter();
        RacePacket txPacket = mCmdPacketMap.get(TAG);

        if(txPacket.isRespStatusSuccess())
            return false;

        txPacket.setIsRespStatusSuccess();

        return true;
    }

    /**
     * Resets ping counter.
     */
    public static void resetCounter(){
        mCounterOfNoResp.set(0);
    }

    /**
     * Increments counter and returns new value.
     * @return  updated counter
     */
    public static int updateCounter(){
        // This is atomic, so concurrent callers each get a distinct new value.
        return mCounterOfNoResp.addAndGet(1);
    }
}
