/*
 * Keeps the caller's packet array itself, not a copy.
 */
package com.lorvevel.libmmi.model;

/**
 * The antenna report (race 0x1700) of one earbud, as the device sent it.
 */
public class AntennaInfo {
    private final byte[] mRaw;

    public AntennaInfo(byte[] packet) {
        mRaw = packet;
    }
}
