/*
 * Sends the caller's payload unchanged, so the caller must already lay out the four state bytes,
 * agent first and then client.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: writes the FOTA state, two little-endian bytes for the agent then two for the client.
 */
public class RaceCmdFotaTwsWriteState extends RacePacket {
    public RaceCmdFotaTwsWriteState(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C13, payload);
    }
}
