/*
 * Builds the commit step of a single-device firmware update. It queues one command packet whose
 * payload is a single zero byte and that needs a response. A non-zero response status records a
 * commit failure. The first successful response completes the stage. While no error is set, each
 * error check starts the manager's response timer.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

/**
 * Race packets for Commit
 */
public class FotaStage_05_Commit extends FotaStage {
    public FotaStage_05_Commit(ILorvevelFotaMgr otaMgr) {
        super(otaMgr);

        mRaceId = 7170;
        mRaceRespType = RaceType.CMD_NEED_RESP;
        TAG = "05_Commit";
    }

    @Override
    public final void genRacePackets() {
        gLogger.d("", "fota_step = Commit");

        // new pkt
        byte[] mRacePayload = new byte[]{(byte) 0x00};

        RacePacket commitPkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, mRacePayload);
        mCmdPacketQueue.offer(commitPkt);
        // Stored under TAG so the response parser can fetch this same packet and mark it.
        mCmdPacketMap.put(TAG, commitPkt);
    }

    @Override
    public final boolean parsePayloadAndCheckCompeted(int raceId, byte[] pkt, byte status, int raceType) {
        // Non-zero status means the commit failed
        if (status != 0) {
            mErrorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
            mIsErrorOccurred = true;
            return false;
        }

        // Update result
        RacePacket commitPkt = mCmdPacketMap.get(TAG);

        // Only the first successful response completes the stage
        if (!commitPkt.isRespStatusSuccess()) {
            // The flag makes a repeated success response return false.
            commitPkt.setIsRespStatusSuccess();
            return true;
        }
        return false;
    }

    @Override
    public final boolean isErrorOccurred() {
        if (!mIsErrorOccurred) {
            gLogger.d(TAG, "state = wait for Disconnected/RHO Done event with timeout 15 sec");
            // This runs on every error check that finds no error, not just once.
            mOtaMgr.startRspTimer();
        }
        return super.isErrorOccurred();
    }
}
