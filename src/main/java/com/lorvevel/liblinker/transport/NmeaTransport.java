/*
 * Splits the incoming byte stream at line feeds, each packet keeping its terminating '\n' and any
 * '\r' before it; bytes after the last line feed wait in mRxBuffer for the next chunk.
 */
package com.lorvevel.liblinker.transport;

import java.io.ByteArrayOutputStream;

/** NMEA text lines: a packet ends with a line feed. */
public class NmeaTransport extends AbstractTransport {
    private final ByteArrayOutputStream mRxBuffer = new ByteArrayOutputStream();

    @Override
    public synchronized boolean parseRxDataToPacket(byte[] data) {
        boolean found = false;
        for (byte b : data) {
            mRxBuffer.write(b);
            if (b == '\n') {
                addRxPacket(mRxBuffer.toByteArray());
                mRxBuffer.reset();
                found = true;
            }
        }
        return found;
    }

    @Override
    public synchronized void clearRxBuffer() {
        mRxBuffer.reset();
    }
}
