package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Id 4612 (0x1204) uses the two-argument constructor and so sets no payload.
 */
public class RaceCmdAncReadParamFromNvKey extends RacePacket {
    public RaceCmdAncReadParamFromNvKey() {
        super((byte) 90, 4612);
    }
}
