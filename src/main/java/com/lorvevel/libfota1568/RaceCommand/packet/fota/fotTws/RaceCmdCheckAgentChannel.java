/*
 * Builds a RACE packet that expects a response, with a fixed command id and no payload; it asks
 * the agent which side it is.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: asks which channel (left or right) the agent is; no payload.
 */
public class RaceCmdCheckAgentChannel extends RacePacket {
    public RaceCmdCheckAgentChannel() {
        super(RaceType.CMD_NEED_RESP, (short) 0x0CD4);
    }
}
