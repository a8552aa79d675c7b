/*
 * Queues one command whose two-byte payload is the reclaim size given to the constructor. The
 * response is left to the base stage's handling.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;

/**
 * Asks the agent to reclaim NV key space for a value of the given size.
 */
public class FotaStage_ReclaimNvkey extends FotaStage {

    /**
     * Fixed at construction and sent as the whole payload.
     */
    private short mReclaimSize;

    public FotaStage_ReclaimNvkey(Lorvevel1562FotaMgr lorvevel1562FotaMgr, short reclaimSize) {
        super(lorvevel1562FotaMgr);
        TAG = "ReclaimNvkey";
        mRaceId = 0x0A03;
        mRaceRespType = RaceType.RESPONSE;
        mReclaimSize = reclaimSize;
    }

    @Override
    public final void genRacePackets() {
        // Converter.shortToBytes decides the byte order of the size on the wire.
        placeCmd(new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, Converter.shortToBytes(mReclaimSize)));
    }
}
