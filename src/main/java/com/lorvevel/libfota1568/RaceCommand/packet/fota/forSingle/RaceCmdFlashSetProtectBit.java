/*
 * Passes the caller's payload unchanged into a race 0x0702 command that needs a response.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: sets the flash protect bit (payload 0x00 unlocks).
 */
public class RaceCmdFlashSetProtectBit extends RacePacket {
    public RaceCmdFlashSetProtectBit(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0702, payload);
    }
}
