/*
 * Request packet that expects a response, built with code 4613; after the two-argument
 * constructor, setPayload stores gainAdj followed by isLeft, in that order.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi.anc;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdAncWriteGainToNvKey extends RacePacket {
    public RaceCmdAncWriteGainToNvKey(byte gainAdj, byte isLeft) {
        super(RaceType.CMD_NEED_RESP, 4613);
        super.setPayload(new byte[]{gainAdj, isLeft});
    }
}
