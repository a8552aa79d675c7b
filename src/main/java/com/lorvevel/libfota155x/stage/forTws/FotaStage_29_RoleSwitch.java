/*
 * Sends one role-switch command with no payload and takes its indication as the reply. A non-zero
 * status raises the error flag with RHO_FAIL. The command is marked Success only once, so repeated
 * indications leave it as it is. isRespStatusSuccess never reports success: after a successful
 * response it starts a 15-second response timer, presets RHO_FAIL as the error code and returns
 * false.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class FotaStage_29_RoleSwitch extends FotaStage {
    public FotaStage_29_RoleSwitch(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "29_RoleSwitch";
        mRaceId = 3287;
        // Replies to this command arrive as indications, not plain responses.
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.RoleSwitch;
        mRspTimeoutMs = 15000;
    }

    @Override
    public final void genRacePackets() {
        RacePacket raceCommand;
        //For Rho
        raceCommand = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, null);

        mCmdPacketQueue.offer(raceCommand);
        // Keyed by TAG because this stage has only one command.
        mCmdPacketMap.put(TAG, raceCommand);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] raceData, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        if(status != 0){
            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.RHO_FAIL;
        }
        // This runs even after a failing status, so the command is still marked Success.
        RacePacket cmd = mCmdPacketMap.get(TAG);
        //prevent from successive packets
        if (cmd.getPacketStatusEnum() == PacketStatusEnum.Success) {
            return;
        }

        cmd.setPacketStatusEnum(PacketStatusEnum.Success);
    }

    @Override
    public final boolean isRespStatusSuccess() {
        if(mIsRespSuccess){
            gLogger.d(TAG, "wait for Disconnected event with timeout 15 sec");
            mOtaMgr.startRspTimer(mRspTimeoutMs);

            mErrorCode = FotaErrorEnum.RHO_FAIL;
        }
        // Always false; the log text says the stage then waits for a disconnect.
        return false;
    }
}
