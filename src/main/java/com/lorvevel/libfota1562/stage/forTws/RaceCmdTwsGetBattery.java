package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/**
 * Re-define the command in RACE level for TWS logics.
 */
public class RaceCmdTwsGetBattery extends RacePacket {

    public RaceCmdTwsGetBattery(byte[] payload) {
        // The id and type are fixed here, and the payload is passed through unchanged.
        super(RaceType.CMD_NEED_RESP, 0x0CD6, payload);
    }
}
