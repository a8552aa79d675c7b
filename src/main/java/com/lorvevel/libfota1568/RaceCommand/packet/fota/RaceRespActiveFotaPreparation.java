/*
 * Builds response 0x1C19, the same id as the preparation indication, with a single zero-byte
 * payload.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceRespActiveFotaPreparation extends RacePacket {
    public RaceRespActiveFotaPreparation() {
        super(RaceType.RESPONSE, (short) 0x1C19, new byte[]{0x00});
    }
}
