package com.lorvevel.libbase.relay;

import com.lorvevel.libutils.Converter;

/**
 * Reads the partner's answer out of a relay packet (race id 0x0D01): raw header (6 bytes), the
 * destination (2 bytes), then the partner's raw packet.
 */
public class RelayRespExtracter {

    public static byte[] extractRelayRespPacket(byte[] relayPacket) {
        if (relayPacket == null || relayPacket.length <= 8) {
            return new byte[0];
        }
        byte[] inner = new byte[relayPacket.length - 8];
        System.arraycopy(relayPacket, 8, inner, 0, inner.length);
        return inner;
    }

    public static int extractRaceType(byte[] packet) {
        return packet.length > 1 ? packet[1] : -1;
    }

    public static int extractRaceId(byte[] packet) {
        return packet.length > 5 ? Converter.bytesToU16(packet[5], packet[4]) : -1;
    }

    /** The status byte: index 8 for the 0x0900/0x0901 answers, 6 otherwise. */
    public static byte extractStatus(int raceId, byte[] packet) {
        int index = (raceId == 0x0900 || raceId == 0x0901) ? 8 : 6;
        return packet.length > index ? packet[index] : (byte) 0xFF;
    }
}
