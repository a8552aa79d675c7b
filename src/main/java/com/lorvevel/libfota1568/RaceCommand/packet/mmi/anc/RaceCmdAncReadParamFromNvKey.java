/*
 * Request packet that expects a response, built with code 4612 through the two-argument
 * constructor, so no payload is passed.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdAncReadParamFromNvKey extends RacePacket {
    public RaceCmdAncReadParamFromNvKey() {
        super(RaceType.CMD_NEED_RESP, 4612);
    }
}
