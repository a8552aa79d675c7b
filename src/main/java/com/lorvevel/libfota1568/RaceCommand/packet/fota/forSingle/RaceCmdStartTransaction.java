package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: starts the transaction; no payload.
 */
public class RaceCmdStartTransaction extends RacePacket {
    public RaceCmdStartTransaction() {
        super((byte) 0x5A, (short) 0x1C0A);
    }
}
