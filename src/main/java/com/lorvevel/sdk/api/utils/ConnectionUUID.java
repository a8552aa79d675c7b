/*
 * Holds the UUIDs for one transport: either a single Spp UUID, or a BLE service UUID together with
 * its Tx and Rx UUIDs.
 */
package com.lorvevel.sdk.api.utils;

import java.util.UUID;

/**
 * Represents an object about transport UUID.
 */
public class ConnectionUUID {
    private UUID SppUUID;
    private UUID BleServiceUUID;
    private UUID BleTxUUID;
    private UUID BleRxUUID;

    /**
     * Leaves all three BLE fields null, so only getSppUUID returns a value.
     */
    public ConnectionUUID(UUID SppUUID) {
        this.SppUUID = SppUUID;
    }

    /**
     * Leaves SppUUID null; callers can tell the transport apart by which getters return null.
     */
    public ConnectionUUID(UUID BleServiceUUID, UUID BleTxUUID, UUID BleRxUUID) {
        this.BleServiceUUID = BleServiceUUID;
        this.BleTxUUID = BleTxUUID;
        this.BleRxUUID = BleRxUUID;
    }

    public final UUID getSppUUID() {
        return SppUUID;
    }

    public final UUID getBleServiceUUID() {
        return BleServiceUUID;
    }

    public final UUID getBleTxUUID() {
        return BleTxUUID;
    }

    public final UUID getBleRxUUID() {
        return BleRxUUID;
    }
}
