/*
 * Builds a RACE packet that expects a response, with a fixed command id and no payload; every
 * instance is the same, so the constructor takes no arguments.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: starts the transaction; no payload.
 */
public class RaceCmdStartTransaction extends RacePacket {
    public RaceCmdStartTransaction() {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C0A);
    }
}
