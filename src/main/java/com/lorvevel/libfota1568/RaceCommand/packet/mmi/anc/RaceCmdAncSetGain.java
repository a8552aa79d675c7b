/*
 * Request packet that expects a response, built with code 4611; setPayload then stores a two-byte
 * payload, gainAdj first and isLeft second.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdAncSetGain extends RacePacket {
    public RaceCmdAncSetGain(byte gainAdj, byte isLeft) {
        super(RaceType.CMD_NEED_RESP, 4611);
        super.setPayload(new byte[]{gainAdj, isLeft});
    }
}
