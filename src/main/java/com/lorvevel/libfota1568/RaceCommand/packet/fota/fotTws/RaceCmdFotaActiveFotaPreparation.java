/*
 * Wraps the caller's role byte as the only payload byte of a command that expects a response; the
 * role values themselves are chosen by the caller.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: asks the agent or client to prepare an active FOTA; payload is the role byte.
 */
public class RaceCmdFotaActiveFotaPreparation extends RacePacket {
    public RaceCmdFotaActiveFotaPreparation(byte agentOrClient) {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C19, new byte[]{agentOrClient});
    }
}
