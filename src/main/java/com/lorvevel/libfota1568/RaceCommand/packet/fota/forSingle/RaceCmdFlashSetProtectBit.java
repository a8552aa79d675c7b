package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: sets the flash protect bit (payload 0x00 unlocks).
 */
public class RaceCmdFlashSetProtectBit extends RacePacket {
    public RaceCmdFlashSetProtectBit(byte[] payload) {
        super((byte) 0x5A, (short) 0x0702, payload);
    }
}
