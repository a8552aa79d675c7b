/*
 * Builds the fixed, payload-less request for both earbuds' FOTA states; it expects a response.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: reads the FOTA states of agent and client; no payload.
 */
public class RaceCmdFotaTwsQueryState extends RacePacket {
    public RaceCmdFotaTwsQueryState() {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C12);
    }
}
