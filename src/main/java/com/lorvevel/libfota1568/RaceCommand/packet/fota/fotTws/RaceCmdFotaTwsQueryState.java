package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: reads the FOTA states of agent and client; no payload.
 */
public class RaceCmdFotaTwsQueryState extends RacePacket {
    public RaceCmdFotaTwsQueryState() {
        super((byte) 0x5A, (short) 0x1C12);
    }
}
