/*
 * Queues one write command carrying the key and value given at construction. RaceCmdWriteNv builds
 * the payload from them.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.cmd.RaceCmdWriteNv;
import com.lorvevel.libfota1562.stage.FotaStage;

/**
 * Writes one NV key value on the agent.
 */
public class FotaStage_WriteNV extends FotaStage {

    private int mNvKey;
    /**
     * Kept by reference, so changes made to the caller's array before genRacePackets runs are what
     * gets sent.
     */
    private byte[] mNvValue;

    public FotaStage_WriteNV(Lorvevel1562FotaMgr lorvevel1562FotaMgr, int nvKey, byte[] nvValue) {
        super(lorvevel1562FotaMgr);
        TAG = "WriteNV";
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
        mNvKey = nvKey;
        mNvValue = nvValue;
    }

    @Override
    public final void genRacePackets() {
        placeCmd(new RaceCmdWriteNv(mNvKey, mNvValue));
    }
}
