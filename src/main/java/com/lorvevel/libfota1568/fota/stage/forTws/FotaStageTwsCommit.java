/*
 * Sends one TWS commit command and completes the stage on the first zero-status reply, which is
 * expected as a direct response (CMD_NEED_RESP). Any non-zero status records COMMIT_FAIL. The
 * packet is filed in mCmdPacketMap under TAG so the parser can find it and mark it answered. While
 * no error is recorded, each isErrorOccurred call starts the manager's response timer, which the
 * log ties to a 15-second wait for a disconnect or role-switch-done event.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws.RaceCmdFotaTwsCommit;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * TWS-specific FOTA stage: commits new images for agent/client pair.
 */
public class FotaStageTwsCommit extends FotaStage{

    public FotaStageTwsCommit(ILorvevelFotaMgr iFotaMgr) {
        super(iFotaMgr);
        mRaceRespType = RaceType.CMD_NEED_RESP;
        mRspTimeoutMs = 15000;
        TAG = "TwsCommit";
    }

    /**
     * Builds the commit packet.
     */
    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = TWS Commit");
        RacePacket racePacketAgent = new RaceCmdFotaTwsCommit();
        mRaceId = racePacketAgent.getRaceId();
        mCmdPacketQueue.offer(racePacketAgent);
        mCmdPacketMap.put(TAG, racePacketAgent);
    }

    /**
     * Parses commit response and records errors.
     */
    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        // Any reply with a non-zero status fails the stage, because the reply type is not checked
        // here.
        if (status != 0) {
            mIsErrorOccurred = true;
            mErrorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
            return false;
        }

        RacePacket txPacket = mCmdPacketMap.get(TAG);

        // Only the first successful reply completes the stage; repeats return false.
        if(txPacket.isRespStatusSuccess())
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
