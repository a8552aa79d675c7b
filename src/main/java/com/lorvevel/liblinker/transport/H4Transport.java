/*
 * Accumulates received bytes in mRxBuffer and cuts off every complete length-prefixed packet,
 * keeping any trailing partial packet for the next call; both methods lock the instance so parsing
 * and clearing don't interleave.
 */
package com.lorvevel.liblinker.transport;

import java.io.ByteArrayOutputStream;

/**
 * RACE framing: indicator byte, type byte, 2-byte little-endian length, then length bytes.
 * Bytes are gathered until a whole packet stands; several packets in one chunk are split.
 */
public class H4Transport extends AbstractTransport {
    private static final int HEADER_LENGTH = 4;
    private final ByteArrayOutputStream mRxBuffer = new ByteArrayOutputStream();

    @Override
    public synchronized boolean parseRxDataToPacket(byte[] data) {
        mRxBuffer.write(data, 0, data.length);
        byte[] buffer = mRxBuffer.toByteArray();
        int offset = 0;
        boolean found = false;
        while (buffer.length - offset >= HEADER_LENGTH) {
            // Only bytes 2 and 3 are read: with 03 00 there, the packet spans 4 + 3 = 7 bytes,
            // header included.
            int length = (buffer[offset + 2] & 0xFF) | ((buffer[offset + 3] & 0xFF) << 8);
            int total = HEADER_LENGTH + length;
            if (buffer.length - offset < total) {
                break;
            }
            byte[] packet = new byte[total];
            System.arraycopy(buffer, offset, packet, 0, total);
            addRxPacket(packet);
            offset += total;
            found = true;
        }
        // Leftover bytes are written back so that a packet split across chunks is finished on a
        // later call.
        mRxBuffer.reset();
        mRxBuffer.write(buffer, offset, buffer.length - offset);
        return found;
    }

    @Override
    public synchronized void clearRxBuffer() {
        mRxBuffer.reset();
    }
}
