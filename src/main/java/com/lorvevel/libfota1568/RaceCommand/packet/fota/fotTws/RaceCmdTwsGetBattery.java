/*
 * Sends the caller's payload unchanged in a battery query that expects a response, so the caller
 * picks the role.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: reads the battery of the agent or the client named by the payload.
 */
public class RaceCmdTwsGetBattery extends RacePacket {
    public RaceCmdTwsGetBattery(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0CD6, payload);
    }
}
