/*
 * Request packet that expects a response, built with code 3586 and a null payload, so it carries
 * no data.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdResumeDsp extends RacePacket {

    public RaceCmdResumeDsp() {
        super(RaceType.CMD_NEED_RESP, 3586, null);
    }
}
