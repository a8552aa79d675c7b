/*
 * Builds response-expecting command 2561, either from a ready payload or from an NV id followed by
 * data bytes.
 */
package com.lorvevel.libbase.RaceCommand.packet.mmi;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdWriteNv extends RacePacket {
    public RaceCmdWriteNv(byte[] payload) {
        super(RaceType.CMD_NEED_RESP, 2561, payload);
    }

    public RaceCmdWriteNv(int nvId, byte[] data){
        super(RaceType.CMD_NEED_RESP,2561,null);
        byte[] payload = new byte[data.length+2];
        // The id goes first as two bytes, low byte first, so 0x1234 becomes 0x34, 0x12, and bits
        // above 16 are dropped.
        payload[0] = (byte)(nvId & 0xFF);
        payload[1] = (byte)((nvId >> 8) & 0xFF);
        System.arraycopy(data,0,payload,2,data.length);
        setPayload(payload);
    }
}
