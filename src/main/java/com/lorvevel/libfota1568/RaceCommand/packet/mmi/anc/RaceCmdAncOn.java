/*
 * Request packet that expects a response, built with code 4608 and a fixed one-byte payload
 * holding 1.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdAncOn extends RacePacket {
    public RaceCmdAncOn() {
        super(RaceType.CMD_NEED_RESP, 4608, new byte[]{1});
    }
}
