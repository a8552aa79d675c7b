/*
 * Holds the settings for a Bluetooth LE GATT link: the service, TX and RX characteristic UUIDs, a
 * connection priority, an optional scan record and the transport to request. Every constructor
 * sets the link type to GATT_LE and passes the MTU to LinkParam, which raises values below 23.
 * Constructors without an MTU argument use 512, and those without UUIDs use the UuidTable
 * defaults. Priority and transport can be changed after construction through setters.
 */
package com.lorvevel.liblinker.model;

import android.bluetooth.BluetoothGatt;

import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.constant.UuidTable;

import java.util.UUID;

public class GattLinkParam extends LinkParam {

    /**
     * This value is passed to LinkParam, which keeps it as 512 because it is above 23.
     */
    static final int DEFAULT_MTU = 512;

    /**
     * Holds an Android BluetoothGatt connection priority constant. It starts balanced and is
     * changed by the six-argument constructor or setConnectionPriority.
     */
    int ConnPriority = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;

    UUID ServiceUUID;
    UUID TxUUID;
    UUID RxUUID;
    /**
     * Null unless the scan-record constructor is used, and stored exactly as given.
     */
    byte[] ScanRecord;
    /**
     * Requests LE unless setTargetTransport changes it.
     */
    TransportEnum TargetTransport = TransportEnum.LE;


    public GattLinkParam(String linkAddress) {
        super(linkAddress, LinkTypeEnum.GATT_LE, DEFAULT_MTU);
        init(UuidTable.LORVEVEL_GATT_SERVICE_UUID, UuidTable.LORVEVEL_GATT_TX_UUID, UuidTable.LORVEVEL_GATT_RX_UUID);
    }

    public GattLinkParam(String linkAddress, UUID serviceUUID, UUID txUUID, UUID rxUUID) {
        super(linkAddress, LinkTypeEnum.GATT_LE, DEFAULT_MTU);
        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam(String linkAddress, UUID serviceUUID, UUID txUUID, UUID rxUUID, int mtu) {
        super(linkAddress, LinkTypeEnum.GATT_LE, mtu);
        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam(String linkAddress, UUID serviceUUID, UUID txUUID, UUID rxUUID, int mtu, int connPriority) {
        super(linkAddress, LinkTypeEnum.GATT_LE, mtu);
        ConnPriority = connPriority;
        init(serviceUUID, txUUID, rxUUID);
    }

    public GattLinkParam (String linkAddress, byte[] scanRecord) {
        super(linkAddress, LinkTypeEnum.GATT_LE, DEFAULT_MTU);
        ScanRecord = scanRecord;
        init(UuidTable.LORVEVEL_GATT_SERVICE_UUID, UuidTable.LORVEVEL_GATT_TX_UUID, UuidTable.LORVEVEL_GATT_RX_UUID);
    }

    /**
     * Called by every constructor. Being final, a subclass cannot override it.
     */
    final void init(UUID serviceUUID, UUID txUUID, UUID rxUUID) {
        ServiceUUID = serviceUUID;
        TxUUID = txUUID;
        RxUUID = rxUUID;
    }

    public final UUID getServiceUUID() {
        return ServiceUUID;
    }

    public final UUID getTxUUID() {
        return TxUUID;
    }

    public final UUID getRxUUID() {
        return RxUUID;
    }

    public final int getConnPriority() {
        return ConnPriority;
    }

    public final byte[] getScanRecord() {
        return ScanRecord;
    }
    public final void setConnectionPriority(int connPriority) {
        this.ConnPriority = connPriority;
    }

    public final TransportEnum getTargetTransport() {
        return TargetTransport;
    }

    public final void setTargetTransport(TransportEnum targetTransport) {
        this.TargetTransport = targetTransport;
    }

    /**
     * The values 0, 1 and 2 follow the numbering of the Android BluetoothDevice transport
     * constants named in the descriptions.
     */
    public enum TransportEnum {
        AUTO(0, "TRANSPORT_AUTO"),
        BREDR(1, "TRANSPORT_BREDR"),
        LE(2, "TRANSPORT_LE");

        private int mValue;
        private String mDescription;

        TransportEnum(int value, String description) {
            mValue = value;
            mDescription = description;
        }

        public int getValue() {
            return mValue;
        }

        public String getDescription() {
            return mDescription;
        }
    }
}
