/*
 * Builds a single start command for the recipients given at construction and expects an indication
 * back, leaving the answer check to FotaStage.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

/**
 * Asks the listed recipients of the agent to start FOTA.
 */
public class FotaStage_00_FotaStart extends FotaStage {

    private byte[] mRecipients;

    public FotaStage_00_FotaStart(Lorvevel1562FotaMgr fotaMgr, byte[] recipients) {
        super(fotaMgr);
        TAG = "00_FotaStart";
        mRecipients = recipients;

        mRaceId = 0x1C08;
        mRaceRespType = RaceType.INDICATION;
    }

    @Override
    public final void genRacePackets() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The payload is a one-byte count followed by the recipient bytes, so two recipients give
        // {0x02, r0, r1}. ByteArrayOutputStream.write(int) keeps only the low 8 bits of the count.
        baos.write(mRecipients.length);
        baos.write(mRecipients, 0, mRecipients.length);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, baos.toByteArray());
        placeCmd(packet);
    }
}
