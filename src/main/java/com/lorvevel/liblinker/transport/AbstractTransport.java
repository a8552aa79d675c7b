/*
 * Holds two byte-array FIFOs shared between a sender and a receiver. Outgoing data is split into
 * pieces by parseTxDataToPacket, and the link code reads each with getTxPacketFront and removes it
 * with popTxPacketFront once handled. Subclasses parse incoming bytes and push complete packets
 * through addRxPacket, and the reader drains them the same way. Each queue is guarded by locking
 * on its own list, so the two sides may run on different threads.
 */
package com.lorvevel.liblinker.transport;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.LinkedList;

/**
 * Cuts outgoing data into pieces the link can carry and joins incoming bytes into whole packets.
 * parseRxDataToPacket returns false while a packet still waits for more bytes.
 */
public abstract class AbstractTransport {

    public enum Type {
        Bypass, Nmea, H4, H5, Ascii
    }

    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected final LinkedList<byte[]> mTxPackets = new LinkedList<>();
    protected final LinkedList<byte[]> mRxPackets = new LinkedList<>();

    public final void setLogger(LorvevelLogger logger) {
        gLogger = logger;
    }

    public abstract boolean parseRxDataToPacket(byte[] data);

    public abstract void clearRxBuffer();

    /** Splits data into pieces of at most maxPacketLength bytes. */
    public boolean parseTxDataToPacket(byte[] data, int maxPacketLength) {
        // Null data or a non-positive size queues nothing and returns false; empty data also
        // queues nothing but returns true.
        if (data == null || maxPacketLength <= 0) {
            return false;
        }
        for (int offset = 0; offset < data.length; offset += maxPacketLength) {
            // The last piece holds the remainder: 10 bytes with a limit of 4 give pieces of 4, 4
            // and 2.
            int len = Math.min(maxPacketLength, data.length - offset);
            byte[] piece = new byte[len];
            System.arraycopy(data, offset, piece, 0, len);
            synchronized (mTxPackets) {
                mTxPackets.add(piece);
            }
        }
        return true;
    }

    public final int getTxPacketQueueSize() {
        synchronized (mTxPackets) {
            return mTxPackets.size();
        }
    }

    public final byte[] getTxPacketFront() {
        synchronized (mTxPackets) {
            return mTxPackets.peekFirst();
        }
    }

    public final void popTxPacketFront() {
        synchronized (mTxPackets) {
            mTxPackets.pollFirst();
        }
    }

    public final int getRxPacketQueueSize() {
        synchronized (mRxPackets) {
            return mRxPackets.size();
        }
    }

    public final byte[] getRxPacketFront() {
        synchronized (mRxPackets) {
            return mRxPackets.peekFirst();
        }
    }

    public final void popRxPacketFront() {
        synchronized (mRxPackets) {
            mRxPackets.pollFirst();
        }
    }

    public final void clearRxPacketQueue() {
        synchronized (mRxPackets) {
            mRxPackets.clear();
        }
    }

    protected final void addRxPacket(byte[] packet) {
        synchronized (mRxPackets) {
            mRxPackets.add(packet);
        }
    }
}
