/*
 * Builds a race 0x1C04 command that needs a response, using the constructor that takes no payload.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Single-device FOTA: reads the two-byte FOTA history state; no payload.
 */
public class RaceCmdQueryState extends RacePacket {
    public RaceCmdQueryState() {
        super(RaceType.CMD_NEED_RESP, (short) 0x1C04);
    }
}
