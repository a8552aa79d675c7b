package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * FOTA: reads the version of the role (agent or client) named by the payload.
 */
public class RaceCmdFotaGetVersion extends RacePacket {
    public RaceCmdFotaGetVersion(byte[] payload) {
        super((byte) 0x5A, (short) 0x1C07, payload);
    }
}
