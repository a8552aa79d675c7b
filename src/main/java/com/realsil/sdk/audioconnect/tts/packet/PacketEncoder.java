/*
 * Builds outgoing byte packets from fixed or caller-given headers followed by a copy of a payload.
 * It also checks whether a received buffer starts with the 16-bit value 0x000F.
 */
package com.realsil.sdk.audioconnect.tts.packet;

public final class PacketEncoder {

    /**
     * The opcode is stored little-endian after the two header bytes, so opCode 0x1234 gives 0x34
     * at index 2 and 0x12 at index 3. Null or empty data yields a bare 4-byte packet.
     */
    public static byte[] buildPacket(int header0, int header1, int opCode, byte[] data) {
        int length = 4;
        if(null != data && data.length > 0) {
            length += data.length;
        }
        byte[] packet = new byte[length];
        packet[0] = (byte) (0xff & header0);
        packet[1] = (byte) (0xff & header1);
        packet[2] = (byte) (0xff & opCode);
        packet[3] = (byte) ((0xff & (opCode >> 8)));
        if(null != data) {
            System.arraycopy(data, 0, packet, 4, data.length);
        }
        return packet;
    }

    /**
     * Only the first oplen bytes of data are copied after the fixed three-byte prefix and the
     * framer byte, and data shorter than oplen makes System.arraycopy throw.
     */
    public static byte[] buildFramedPacket(byte framer, byte[] data, int oplen) {
        int length = 4 + oplen;
        byte[] packet = new byte[length];
        packet[0] = (byte) 0xb;
        packet[1] = (byte) 0x0;
        packet[2] = (byte) 0x1;
        packet[3] = (byte) framer;
        System.arraycopy(data, 0, packet, 4, oplen);
        return packet;
    }

    public static byte[] buildShortPacket(byte[] data, int oplen) {
        int length = 2 + oplen;
        byte[] packet = new byte[length];
        packet[0] = 0xb;
        packet[1] = 0x0;
        System.arraycopy(data, 0, packet, 2, oplen);
        return packet;
    }


    public static class HeaderValidator {

        public static boolean isHeaderValid(byte[] data) {
            if (data.length < 2) {
                return false;
            } else {
                // Combines the first two bytes little-endian, so {0x0F, 0x00} is the valid header.
                int opCode = (data[1] << 8) | (0xff & data[0]);
                if (0xF == opCode) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
