/*
 * Wraps a caller-built payload in a response-expecting command with id 525, passing it to the base
 * constructor as given, with no checks here.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdSwitchPowerMode extends RacePacket {

    public RaceCmdSwitchPowerMode(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, 525, payload);
    }
}
