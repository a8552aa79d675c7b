/*
 * Builds command 0x0430, which expects a response, with a three-byte payload holding the storage
 * type, role and on/off byte in that order.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdStoageLockUnlock extends RacePacket {
    public RaceCmdStoageLockUnlock(byte storageType, byte role, byte onOff) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0430);
        byte[] toSet = new byte[3];
        toSet[0] = storageType;
        toSet[1] = role;
        toSet[2] = onOff;
        super.setPayload(toSet);
    }
}
