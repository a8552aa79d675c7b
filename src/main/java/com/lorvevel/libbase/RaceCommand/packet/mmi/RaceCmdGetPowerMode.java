/*
 * Builds a response-expecting command with id 524, passing a null payload to the base class.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdGetPowerMode extends RacePacket {
    public RaceCmdGetPowerMode() {
        super(RaceType.CMD_NEED_RESP, 524, null);
    }
}
