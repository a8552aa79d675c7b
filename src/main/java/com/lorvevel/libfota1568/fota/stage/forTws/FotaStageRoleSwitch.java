/*
 * Sends one role-switch command and completes the stage on the first zero-status reply, which is
 * expected as an indication. Any non-zero status records RHO_FAIL. genRacePackets queues the
 * packet and files it in mCmdPacketMap under TAG, and parsePayloadAndCheckCompeted reads it back
 * from there to mark it answered, so TAG has to be set before packets are built. While no error is
 * recorded, each isErrorOccurred call starts the manager's response timer, which the log ties to a
 * 15-second wait for a disconnect or role-switch-done event.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdRoleSwitch;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: commands a role switch (RHO).
 */
public class FotaStageRoleSwitch extends FotaStage{

    public FotaStageRoleSwitch(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        mRaceRespType = RaceType.INDICATION;
        // The 15000 ms here is the 15 seconds named in the wait log below.
        mRspTimeoutMs = 15000;
        TAG = "FotaStageRoleSwitch";
    }

    /**
     * Builds the role-switch packet.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = RHO");
        RacePacket racePacketAgent = new RaceCmdRoleSwitch();
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses response of role switch; marks success or error.
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        // A non-zero status fails the stage whatever the reply type, since raceType is not checked
        // here.
        if (status != 0) {
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.RHO_FAIL;
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        // A second successful reply for the same packet returns false, so only the first one
        // counts toward completion.
        if (txPacket.isRespStatusSuccess())
            return false;

        txPacket.setIsRespStatusSuccess();

        return true;
    }

    /**
     * Starts the response timer while waiting for the disconnect/RHO done event.
     */
    @Override
    public final boolean isErrorOccurred() {

        if(!mIsErrorOccurred){
            gLogger.d(TAG, "state = wait for Disconnected/RHO Done event with timeout 15 sec");
            mOtaMgr.startRspTimer();
        }
        return super.isErrorOccurred();
    }
}
