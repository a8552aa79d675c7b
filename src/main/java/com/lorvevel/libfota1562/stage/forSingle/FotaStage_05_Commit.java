/*
 * Sends one commit that lists each partition entry's recipient, and raises gIsDoingCommit. An
 * accepted answer keeps the flag raised. A rejected answer clears it and, for status 21, records
 * BATTERY_LOW. The overridden isErrorOccurred arms the manager's response timer so the run waits
 * for the link to drop.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

/**
 * Commits the new image on the agent; the agent then resets and drops the link.
 */
public class FotaStage_05_Commit extends FotaStage {
    /**
     * How long to wait for the disconnect that follows a successful commit.
     */
    final int mRspTimeoutMs = 15000;

    public FotaStage_05_Commit(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "05_Commit";
        mRaceId = 0x1C02;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(gRespQueryPartitionInfos.length);
        for (int i = 0; i < gRespQueryPartitionInfos.length; i++) {
            baos.write(gRespQueryPartitionInfos[i].Recipient);
        }
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray()));

        // Raised as soon as the command is queued, before any answer arrives.
        // parsePayloadAndCheckCompeted lowers it again on a rejected status.
        gIsDoingCommit = true;
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket cmdPacket = mCmdPacketMap.get(TAG);
        if (status == 0 || status == -48 || status == -47) {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            gIsDoingCommit = false;

            // Only status 21 maps to an error code. Other rejections mark the packet Error without
            // setting mIsErrorOccurred.
            if (status == 21) {
                mIsErrorOccurred = true;
                mErrorCode = FotaErrorEnum.BATTERY_LOW;
            }
        }
        return cmdPacket.getPacketStatusEnum();
    }

    /**
     * While no error is recorded, every call restarts the 15000 ms response timer.
     */
    @Override
    public final boolean isErrorOccurred() {
        if (!mIsErrorOccurred) {
            gLogger.d(TAG, "wait for disconnected event with timeout 15 sec");
            mOtaMgr.startRspTimer(mRspTimeoutMs);
        }

        // The result is the base class flag; the timer start above is only a side effect of
        // asking.
        return super.isErrorOccurred();
    }
}
