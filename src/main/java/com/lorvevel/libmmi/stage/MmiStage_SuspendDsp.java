/*
 * Sends the DSP suspend command and records whether the device accepted it. Both constructors run
 * init, and the one taking retry then sets the retry limit. genRacePackets builds the command, and
 * placeCmd queues it and stores it under TAG so the response handler can find and mark the packet.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdSuspendDsp;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStage_SuspendDsp extends MmiStage {
    public MmiStage_SuspendDsp(LorvevelMmiMgr mMgr, int retry){
        super(mMgr);
        init();
        mMaxRetry = retry;
    }

    public MmiStage_SuspendDsp(LorvevelMmiMgr mMgr){
        super(mMgr);
        init();
    }

    /**
     * Both constructors share this, so the race ID, response type and stop-on-fail flag are the
     * same for either; MmiStage_SuspendDspRelay overrides it with the relay ids.
     */
    void init(){
        mRaceId = 3585;
        mRaceRespType = RaceType.RESPONSE;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket p = new RaceCmdSuspendDsp();
        placeCmd(p);
    }

    @Override
    protected void placeCmd(RacePacket packet){
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceID, byte[] aPayload, byte aStatus, int raceType) {
        gLogger.d(TAG, "RACE_SUSPEND_DSP resp status: " + aStatus);

        RacePacket p = mCmdPacketMap.get(TAG);
        // Status 0 marks the stored packet Success, and any other value marks it NotSend.
        if(aStatus == 0){
            p.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
