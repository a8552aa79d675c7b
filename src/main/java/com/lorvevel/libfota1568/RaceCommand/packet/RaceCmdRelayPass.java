/*
 * Builds command 0x0D01, which expects a response, and wraps another packet in it. The payload is
 * a two-byte destination header from Dst followed by the inner packet's raw bytes, taken with the
 * FOTA app id.
 */
package com.lorvevel.libfota1568.RaceCommand.packet;

import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libfota1568.RaceCommand.constant.AppId;
import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;

public class RaceCmdRelayPass extends RacePacket {

    public RaceCmdRelayPass() {
        super(RaceType.CMD_NEED_RESP, (short) 0x0D01);
    }

    public RaceCmdRelayPass(Dst dst, RacePacket racePacket) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0D01);
        byte[] raw = racePacket.getRaw(AppId.FOTA);
        // 2-byte destination header followed by the wrapped packet
        byte[] payload = new byte[2 + raw.length];
        // Only the first two bytes of dst.toRaw() are copied, so a shorter array makes arraycopy
        // throw.
        System.arraycopy(dst.toRaw(), 0, payload, 0, 2);
        System.arraycopy(raw, 0, payload, 2, raw.length);
        super.setPayload(payload);
    }
}
