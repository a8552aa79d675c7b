/*
 * Builds the fixed commit command for a TWS pair, with no payload; like every command here, it
 * expects a response.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: commits the new images of agent and client; no payload.
 */
public class RaceCmdFotaTwsCommit extends RacePacket {
    public RaceCmdFotaTwsCommit() {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C11);
    }
}
