/*
 * Builds indication 0x1C19 with a fixed two-byte payload: a zero byte followed by the given
 * status.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceIndActiveFotaPreparation extends RacePacket {
    public RaceIndActiveFotaPreparation(byte status) {
        super(RaceType.INDICATION, (short) 0x1C19, new byte[]{0x00, status});
    }
}
