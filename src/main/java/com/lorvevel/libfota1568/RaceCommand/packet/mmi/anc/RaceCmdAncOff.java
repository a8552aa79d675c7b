/*
 * Request packet that expects a response, built with code 4609 through the two-argument
 * constructor, so no payload is given.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdAncOff extends RacePacket {
    public RaceCmdAncOff() {
        super(RaceType.CMD_NEED_RESP, 4609);
    }
}
