package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS: asks for a role switch (RHO); answered by the RaceIndRoleSwitch indication.
 */
public class RaceCmdRoleSwitch extends RacePacket {
    public RaceCmdRoleSwitch() {
        super((byte) 0x5A, (short) 0x0CD7);
    }
}
