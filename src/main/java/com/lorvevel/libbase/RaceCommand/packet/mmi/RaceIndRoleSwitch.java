package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceIndRoleSwitch extends RacePacket {
    public RaceIndRoleSwitch() {
        // Unlike the command classes here, this passes 93 rather than 90, with a single zero byte
        // as payload.
        super((byte) 93, 3287, new byte[] { 0x00 });
    }


}
