/*
 * Pings one side of a TWS pair with race id 7195, using payload type 0x01 followed by the
 * recipient id. A static no-response counter is shared by every instance. A zero-status response
 * marks the packet Success and resets the counter, but only while the packet is not yet Success.
 * Non-zero statuses are logged and otherwise ignored.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class FotaStage_00_TwsPing extends FotaStage {
    /**
     * This static field hides the inherited TAG within this class. Here it is both the log tag and
     * the map key for the ping packet.
     */
    private static final String TAG = "FotaStageTwsPing";

    /**
     * The counter is static and atomic, so all ping stages share one count. updateCounter
     * increments it and resetCounter sets it back to zero.
     */
    public static AtomicInteger mCounterOfNoResp = new AtomicInteger(0);

    private byte mRecipient = AgentPartnerEnum.AGENT.getId();
    public FotaStage_00_TwsPing(LorvevelRaceOtaMgr otaMgr, byte recipient) {
        super(otaMgr);
        mRaceId = 7195;
        mRecipient = recipient;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        super.genRacePackets();
        RacePacket p = new RacePacket(RaceType.CMD_NEED_RESP, 7195);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte type = 0x01;
        baos.write(type);
        baos.write(mRecipient);
        p.setPayload(baos.toByteArray());
        mCmdPacketQueue.offer(p);
        mCmdPacketMap.put(TAG, p);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceIdInt, byte[] resp, byte status, int raceType){
        gLogger.d(TAG, "RACE_FOTA_PING resp status: " + status);

        if(status == 0) {
            RacePacket p = mCmdPacketMap.get(TAG);
            // This guard limits the reset to the first zero-status response while the packet is
            // not yet Success.
            if(p.getPacketStatusEnum() != PacketStatusEnum.Success) {
                resetCounter();
                p.setPacketStatusEnum(PacketStatusEnum.Success);
            }
        }
    }

    public static void resetCounter() {
        mCounterOfNoResp.set(0);
    }
    public static int updateCounter() {
        // Returns the count after adding one, for example 1 right after a reset.
        return mCounterOfNoResp.addAndGet(1);
    }

}
