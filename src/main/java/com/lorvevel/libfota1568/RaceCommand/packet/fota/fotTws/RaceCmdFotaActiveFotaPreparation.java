package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: asks the agent or client to prepare an active FOTA; payload is the role byte.
 */
public class RaceCmdFotaActiveFotaPreparation extends RacePacket {
    public RaceCmdFotaActiveFotaPreparation(byte agentOrClient) {
        super((byte) 0x5A, (short) 0x1C19, new byte[]{agentOrClient});
    }
}
