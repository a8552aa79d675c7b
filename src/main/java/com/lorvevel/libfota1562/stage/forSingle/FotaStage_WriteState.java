/*
 * Builds a single-entry write-state payload, a count byte of 1 followed by the raw entry from
 * RecipientWriteStateInfo, and queues it. The relay subclass sends the same packet to the partner
 * by wrapping it.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.RecipientWriteStateInfo;

import java.io.ByteArrayOutputStream;

/**
 * Writes the FOTA state (such as 0x0211 after the integrity check) that a later query state reads
 * back to pick the next action.
 */
public class FotaStage_WriteState extends FotaStage {
    private int mFotaState;

    public FotaStage_WriteState(Lorvevel1562FotaMgr otaMgr, int fotaState) {
        super(otaMgr);
        TAG = "WriteState";
        mRaceId = 0x1C06;
        mRaceRespType = RaceType.INDICATION;
        mFotaState = fotaState;
        mFotaStageIndex = FotaStageEnum.WriteState;
    }

    @Override
    public final void genRacePackets() {
        RecipientWriteStateInfo info = new RecipientWriteStateInfo();
        // The entry always uses recipient 0xFF rather than a recipient taken from a query.
        info.Recipient = (byte) 0xFF;
        info.FotaState = mFotaState;
        byte[] raw = info.toRaw();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Leading count byte, which must match the single entry that follows.
        baos.write(1);
        baos.write(raw, 0, raw.length);
        // The literal 0x1C06 is used instead of mRaceId because the relay subclass sets mRaceId to
        // 0x0D01, while the wrapped inner command must keep 0x1C06.
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, 0x1C06, baos.toByteArray()));
    }
}
