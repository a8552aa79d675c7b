/*
 * Indication packet rather than a request, built with code 3287 and a fixed one-byte payload
 * holding 0.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.mmi;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceIndRoleSwitch extends RacePacket {

    public RaceIndRoleSwitch() {
        super(RaceType.INDICATION, 3287, new byte[]{0});
    }
}
