/*
 * Builds a response-expecting command with id 3586, passing a null payload to the base class.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdResumeDsp extends RacePacket {
    public RaceCmdResumeDsp() {
        super(RaceType.CMD_NEED_RESP, 3586, null);
    }
}
