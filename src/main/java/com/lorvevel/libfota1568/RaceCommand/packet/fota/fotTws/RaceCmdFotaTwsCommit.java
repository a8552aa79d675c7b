package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: commits the new images of agent and client; no payload.
 */
public class RaceCmdFotaTwsCommit extends RacePacket {
    public RaceCmdFotaTwsCommit() {
        super((byte) 0x5A, (short) 0x1C11);
    }
}
