/*
 * Builds a response-expecting command with id 3585, passing a null payload to the base class.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdSuspendDsp extends RacePacket {
    public RaceCmdSuspendDsp() {
        super(RaceType.CMD_NEED_RESP, 3585, null);
    }
}
