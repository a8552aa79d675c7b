/*
 * Sends one commit command with no payload and expects a normal response. Status zero marks the
 * command Success and sends FotaComplete to app listeners through notifyDualAction. Any other
 * status sets the command back to NotSend and the error to COMMIT_FAIL. isRespStatusSuccess never
 * reports success: after a successful response it starts a 15-second response timer, presets
 * COMMIT_FAIL and returns false, and its log says it is waiting for a disconnect.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_29_TwsCommit extends FotaStage {
    public FotaStage_29_TwsCommit(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "29_TwsCommit";
        mRaceId = 7185;
        mRaceRespType = RaceType.RESPONSE;
        mFotaStageIndex = FotaStageEnum.TwsCommit;
        mRspTimeoutMs = 15000;
    }

    @Override
    public final void genRacePackets() {
        RacePacket raceCommand;
        raceCommand = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);

        mCmdPacketQueue.offer(raceCommand);
        // Keyed by TAG because this stage has only one command.
        mCmdPacketMap.put(TAG, raceCommand);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceData, byte status, int raceType) {
        gLogger.d(TAG, "resp status: "+status);

        RacePacket cmd = mCmdPacketMap.get(TAG);
        if(status == 0){
            cmd.setPacketStatusEnum(PacketStatusEnum.Success);
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.FotaComplete);
        }
        else {
            // Any non-zero status leaves the command NotSend instead of Success.
            cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mErrorCode = FotaErrorEnum.COMMIT_FAIL;
        }
    }

    @Override
    public final boolean isRespStatusSuccess() {
        if(mIsRespSuccess){
            gLogger.d(TAG, "wait for Disconnected event with timeout 15 sec");
            mOtaMgr.startRspTimer(mRspTimeoutMs);

            mErrorCode = FotaErrorEnum.COMMIT_FAIL;
        }
        // Always false, whether or not the response succeeded.
        return false;
    }
}
