/*
 * Builds a write NV request with command id 2561 that needs a response, either from a ready
 * payload or from a key plus data.
 */
package com.lorvevel.libfota1562.cmd;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdWriteNv extends RacePacket {
	public RaceCmdWriteNv(byte[] raw) {
		super(RaceType.CMD_NEED_RESP, 2561, raw);
	}

	public RaceCmdWriteNv(int key, byte[] data) {
		super(RaceType.CMD_NEED_RESP, 2561, null);

		// The key goes first as two little-endian bytes: key 0x1234 gives 0x34 then 0x12, and bits
		// above 16 are dropped.
		byte[] raw = new byte[data.length + 2];
		raw[0] = (byte) (key & 0xff);
		raw[1] = (byte) ((key >> 8) & 0xff);
		System.arraycopy(data, 0, raw, 2, data.length);

		super.setPayload(raw);
	}
}
