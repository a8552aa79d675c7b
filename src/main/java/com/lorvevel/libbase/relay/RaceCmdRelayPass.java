/*
 * Relay command 0x0D01 carrying another packet: a 10-byte inner payload makes a 16-byte inner
 * frame, an 18-byte relay payload and a 24-byte relay frame. The inner frame keeps its own app id.
 */
package com.lorvevel.libbase.relay;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** Wraps a packet for the partner: payload is the destination (type, id), then the raw packet. */
public class RaceCmdRelayPass extends RacePacket {
    public RaceCmdRelayPass(Dst dst, RacePacket racePacket) {
        super(RaceType.CMD_NEED_RESP, 0x0D01);
        byte[] raw = racePacket.getRaw();
        byte[] payload = new byte[2 + raw.length];
        System.arraycopy(dst.toRaw(), 0, payload, 0, 2);
        System.arraycopy(raw, 0, payload, 2, raw.length);
        setPayload(payload);
    }
}
