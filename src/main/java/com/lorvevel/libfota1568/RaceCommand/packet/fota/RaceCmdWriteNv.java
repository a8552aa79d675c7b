/*
 * Builds command 0x0A01, which expects a response. The payload either comes from an NV key plus
 * data, or is already laid out by the caller.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdWriteNv extends RacePacket {
    public RaceCmdWriteNv(int nvKey,byte[] data) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0A01, null);
        // little-endian NV key id followed by the data
        byte[] temp = new byte[2+data.length];
        // Example: NV_RECONNECT 0x3A00 gives 0x00 then 0x3A. Bits above the low sixteen are
        // dropped.
        temp[0] = (byte)(nvKey  & 0xFF);
        temp[1] = (byte)((nvKey >> 8 )& 0xFF);
        System.arraycopy(data, 0, temp, 2, data.length);
        super.setPayload(temp);
    }

    public RaceCmdWriteNv(byte[] data) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0A01,data);
    }
}
