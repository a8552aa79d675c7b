/*
 * Builds the fixed, payload-less command that opens a TWS FOTA transaction; it expects a response.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: starts the transaction on agent and client; no payload.
 */
public class RaceCmdFotaTwsStartTranscation extends RacePacket {
    public RaceCmdFotaTwsStartTranscation() {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C10);
    }
}
