/*
 * Sends the caller's payload unchanged in a partition query that expects a response; the payload
 * layout is up to the caller.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: queries the FOTA partitions of agent and client.
 */
public class RaceCmdFotaTwsQueryPartition extends RacePacket {
    public RaceCmdFotaTwsQueryPartition(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C14, payload);
    }
}
