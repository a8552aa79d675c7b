/*
 * Builds one stop command that names each recipient with the same reason and marks the stage as
 * the Cancel stage. The built packet is kept so callers can fetch it through getCmd.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

/**
 * Stops the FOTA on the agent's recipients with the given reason.
 */
public class FotaStage_06_Stop extends FotaStage {
    private byte[] mRecipients;
    private byte mReason;
    /**
     * Replaced on every genRacePackets call, so getCmd returns the most recently built packet.
     */
    RacePacket mCmd;

    public FotaStage_06_Stop(Lorvevel1562FotaMgr otaMgr, byte[] recipients, byte reason) {
        super(otaMgr);
        TAG = "06_Stop";
        mRaceId = 0x1C03;
        mRaceRespType = RaceType.INDICATION;

        mRecipients = recipients;
        mReason = reason;
        mFotaStageIndex = FotaStageEnum.Cancel;
    }

    @Override
    public final void genRacePackets() {
        // 0x07, a count, then a recipient and reason pair per recipient, as in the relayed stop.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(0x07);
        // For recipients r0 and r1 with reason x, the payload is {0x07, 0x02, r0, x, r1, x}.
        baos.write(mRecipients.length);
        for (byte recipient : mRecipients) {
            baos.write(recipient);
            baos.write(mReason);
        }
        mCmd = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray());
        placeCmd(mCmd);
    }

    /**
     * The command, or null before genRacePackets has run.
     */
    public final RacePacket getCmd() {
        return mCmd;
    }
}
