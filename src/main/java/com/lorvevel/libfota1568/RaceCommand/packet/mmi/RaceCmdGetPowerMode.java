/*
 * Request packet that expects a response, built with code 524 and a null payload, so it carries no
 * data.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdGetPowerMode extends RacePacket {

    public RaceCmdGetPowerMode() {
        super(RaceType.CMD_NEED_RESP, 524, null);
    }
}
