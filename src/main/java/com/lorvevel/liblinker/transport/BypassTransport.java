/*
 * Passes each received chunk straight through as one packet, so there is no partial state to
 * clear.
 */
package com.lorvevel.liblinker.transport;

/** Each incoming chunk is one packet. */
public class BypassTransport extends AbstractTransport {

    @Override
    public boolean parseRxDataToPacket(byte[] data) {
        addRxPacket(data);
        return true;
    }

    @Override
    public void clearRxBuffer() {
    }
}
