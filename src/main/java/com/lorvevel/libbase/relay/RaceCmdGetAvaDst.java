package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** Asks the agent for the destinations it can relay to; the answer lists (type, id) pairs. */
public class RaceCmdGetAvaDst extends RacePacket {
    public RaceCmdGetAvaDst() {
        super((byte) 0x5A, 0x0D00);
    }
}
