/*
 * Fixed UUIDs that the links use to find the service, the characteristics and the descriptor. The
 * three vendor GATT UUIDs share everything but their last byte, which separates service, TX and
 * RX.
 */
package com.lorvevel.liblinker.constant;

import java.util.UUID;

/**
 * Default UUIDs of the links. The SPP one is the RACE service the headset helper connects to;
 * the descriptor is the Bluetooth specification's client characteristic configuration.
 */
public class UuidTable {
    public static final UUID LORVEVEL_SPP_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF");
    /** The Bluetooth specification's serial port profile. */
    public static final UUID COMMON_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID LORVEVEL_GATT_SERVICE_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE00");
    public static final UUID LORVEVEL_GATT_TX_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE01");
    public static final UUID LORVEVEL_GATT_RX_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEE02");
    /**
     * Under the Bluetooth specification, writing this descriptor is how a GATT client turns on
     * notifications for a characteristic.
     */
    public static final UUID SPEC_GATT_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
