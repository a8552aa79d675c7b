/*
 * Builds the fixed, payload-less role-switch request, which asks for a direct response as well as
 * the indication.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS: asks for a role switch (RHO); answered by the RaceIndRoleSwitch indication.
 */
public class RaceCmdRoleSwitch extends RacePacket {
    public RaceCmdRoleSwitch() {
        super(RaceType.CMD_NEED_RESP, (short) 0x0CD7);
    }
}
