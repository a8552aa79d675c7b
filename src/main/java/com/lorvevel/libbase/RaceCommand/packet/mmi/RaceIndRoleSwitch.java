package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceIndRoleSwitch extends RacePacket {
    public RaceIndRoleSwitch() {
        // Unlike the command classes here, this passes the indication type rather than the
        // command type, with a single zero byte as payload.
        super(RaceType.INDICATION, 3287, new byte[] { 0x00 });
    }


}
