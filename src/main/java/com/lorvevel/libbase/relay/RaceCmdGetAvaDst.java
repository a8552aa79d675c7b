/*
 * A command of race id 0x0D00 with no payload, so its raw frame is six bytes with length field 2.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** Asks the agent for the destinations it can relay to; the answer lists (type, id) pairs. */
public class RaceCmdGetAvaDst extends RacePacket {
    public RaceCmdGetAvaDst() {
        super(RaceType.CMD_NEED_RESP, 0x0D00);
    }
}
