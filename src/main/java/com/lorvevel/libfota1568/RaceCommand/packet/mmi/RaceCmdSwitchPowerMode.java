/*
 * Request packet that expects a response, built with code 525; the caller's payload array is
 * handed straight to the RacePacket constructor.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdSwitchPowerMode extends RacePacket {

    public RaceCmdSwitchPowerMode(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, 525, payload);
    }
}
