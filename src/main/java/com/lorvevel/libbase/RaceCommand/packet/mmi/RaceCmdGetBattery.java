/*
 * Builds a response-expecting command with id 3074, passing a null payload to the base class.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdGetBattery extends RacePacket {
    public RaceCmdGetBattery() {
        super(RaceType.CMD_NEED_RESP, 3074, null);
    }
}
