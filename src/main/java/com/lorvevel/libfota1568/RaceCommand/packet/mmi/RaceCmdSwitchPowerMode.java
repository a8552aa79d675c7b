package com.lorvevel.libfota1568.RaceCommand.packet.mmi;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Id 525 (0x020D) follows the 524 get command. The caller supplies the payload bytes unchanged.
 */
public class RaceCmdSwitchPowerMode extends RacePacket {

    public RaceCmdSwitchPowerMode(byte[] payload) {
        super((byte) 90, 525, payload);
    }
}
