/*
 * Passes the caller's payload unchanged into a race 0x1C00 command that needs a response. The
 * answer's entries are decoded elsewhere.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: queries the FOTA partition (id, storage type, start address, length).
 */
public class RaceCmdFotaPartitionInfoQuery extends RacePacket {
    public RaceCmdFotaPartitionInfoQuery(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C00, payload);
    }
}
