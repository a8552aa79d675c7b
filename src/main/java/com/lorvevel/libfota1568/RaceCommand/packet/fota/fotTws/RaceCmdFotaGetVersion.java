/*
 * Passes the caller's payload unchanged as the body of a command that expects a response, so the
 * caller encodes which role's version is read.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * FOTA: reads the version of the role (agent or client) named by the payload.
 */
public class RaceCmdFotaGetVersion extends RacePacket {
    public RaceCmdFotaGetVersion(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C07, payload);
    }
}
