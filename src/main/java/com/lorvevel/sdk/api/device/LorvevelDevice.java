/*
 * Describes one scanned device as a set of JSON-mapped properties, such as identifiers, name,
 * battery, role, timing and protocol data, plus a nested ApiStrategy. Each property has an
 * unchecked setter and getter, so nulls and any values pass through unchanged. Identity rests on
 * deviceMAC alone: equals and hashCode read only that field. Java serialization is refused in both
 * directions, as in ApiStrategy.
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class LorvevelDevice implements Serializable {
    private String TargetAddr = "";

    public final void setTargetAddr(String targetAddr) {
        TargetAddr = targetAddr;
    }

    public final String getTargetAddr() {
        return TargetAddr;
    }

    /**
     * Vendor ID
     *
     */
    @SerializedName("deviceVid")
    private String deviceVid;

    /**
     * Model ID
     *
     */
    @SerializedName("devicePid")
    private String devicePid;

    /**
     * MID
     *
     */
    @SerializedName("deviceMid")
    private String deviceMid;

    /**
     * Device MAC address
     *
     */
    @SerializedName("deviceMAC")
    private String deviceMAC;




    /**
     * Device name
     *
     */
    @SerializedName("deviceName")
    private String deviceName;


    /**
     * Battery representation
     *
     */
    @SerializedName("batteryInfo")
    private int batteryInfo;


    /**
     * The role of device {@link DeviceRole}
     *
     */
    @SerializedName("role")
    private DeviceRole role;


    /**
     * Device connectable
     *
     */
    @SerializedName("isConnectable")
    private boolean isConnectable;

    /**
     * For positioning the scan-time sequence
     *
     */
    @SerializedName("scannedTimestamp")
    private long scannedTimestamp;

    /**
     * Customizable connection parameters
     *
     */
    @SerializedName("apiStrategy")
    private ApiStrategy apiStrategy;

    /**
     * CRC value
     *
     */
    @SerializedName("crc")
    private String crc;

    /**
     * Preferred protocol
     *
     */
    @SerializedName("preferredProtocol")
    private ConnectionProtocol preferredProtocol;


    /**
     * Plays no part in equals. Two devices with different UIDs but the same MAC compare equal.
     */
    @SerializedName("deviceUid")
    private String deviceUid;

    @SerializedName("firmwareVer")
    private String firmwareVer;

    @SerializedName("channel")
    private AudioChannel channel;

    public final void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public final void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public final void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    /**
     * deviceMAC is the only input to equals and hashCode. Changing it on a device already held in
     * a HashSet, or used as a HashMap key, leaves the device in the wrong bucket, and lookups then
     * miss it.
     */
    public final void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }


    /**
     * Leaves every field at its Java default (null, 0 or false), except TargetAddr. Values are
     * filled in afterwards, either by the setters or by reflection-based readers such as Gson.
     */
    public LorvevelDevice() {
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setBatteryInfo(int batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public final void setRole(DeviceRole role) {
        this.role = role;
    }

    /**
     * The value is written to isConnectable, whose Gson key is "isConnectable", and is read back
     * through isConnectable().
     */
    public final void setConnectable(boolean connectable) {
        isConnectable = connectable;
    }

    public final void setScannedTimestamp(long scannedTimestamp) {
        this.scannedTimestamp = scannedTimestamp;
    }

    public final void setCrc(String crc) {
        this.crc = crc;
    }

    public final void setPreferredProtocol(ConnectionProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    /**
     * Stores the reference as given, so later changes to that ApiStrategy object show through this
     * device.
     */
    public final void setApiStrategy(ApiStrategy apiStrategy) {
        this.apiStrategy = apiStrategy;
    }

    public final void setDeviceUid(String uid) {
        deviceUid = uid;
    }

    public final String getDeviceVid() {
        return deviceVid;
    }

    public final String getDevicePid() {
        return devicePid;
    }

    public final String getDeviceMid() {
        return deviceMid;
    }

    public final String getDeviceMAC() {
        return deviceMAC;
    }


    public final String getDeviceName() {
        return deviceName;
    }

    public final int getBatteryInfo() {
        return batteryInfo;
    }

    public final DeviceRole getRole() {
        return role;
    }

    public final boolean isConnectable() {
        return isConnectable;
    }

    public final long getScannedTimestamp() {
        return scannedTimestamp;
    }

    public final String getCrc() {
        return crc;
    }

    public final ConnectionProtocol getPreferredProtocol() {
        return preferredProtocol;
    }
    public final ApiStrategy getApiStrategy() {
        return apiStrategy;
    }

    public final String getDeviceUid() {
        return deviceUid;
    }

    public final String getFirmwareVer() {
        return firmwareVer;
    }

    public final void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public final AudioChannel getChannel() {
        return channel;
    }

    public final void setChannel(AudioChannel channel) {
        this.channel = channel;
    }

    /**
     * Declared after the accessors but mapped like the other fields. It holds a MAC string
     * separate from deviceMAC and is ignored by equals.
     */
    @SerializedName("relatedDeviceMAC")
    private String relatedDeviceMAC;

    public final String getRelatedDeviceMAC() {
        return relatedDeviceMAC;
    }

    public final void setRelatedDeviceMAC(String relatedDeviceMAC) {
        this.relatedDeviceMAC = relatedDeviceMAC;
    }

    /**
     * Two devices are equal when their deviceMAC values match, even if names, roles or channels
     * differ. Two devices that both have a null MAC are also equal. The getClass check means an
     * instance of a subclass never equals an LorvevelDevice.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LorvevelDevice that = (LorvevelDevice) o;
        return Objects.equals(this.deviceMAC, that.deviceMAC);
    }

    /**
     * Hashes only deviceMAC, to match equals. Objects.hash wraps the value in a one-element array,
     * so a null MAC gives 31 (31 * 1 + 0) instead of throwing.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(deviceMAC);
    }

    /**
     * Prints only the MAC, name, role and channel, leaving out the other identifiers and all
     * numeric and nested fields. A null value prints as the word null.
     */
    @Override
    public final String toString() {
        return "LorvevelDevice{" +
                "deviceMAC='" + deviceMAC + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", role=" + role +
                ", channel=" + channel +
                '}';
    }

    /**
     * Throws before reading any data, just as writeObject throws before writing. Neither an
     * ObjectInputStream nor an ObjectOutputStream can carry a device.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.sdk.api.device.LorvevelDevice");
    }
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        throw new NotSerializableException("com.lorvevel.sdk.api.device.LorvevelDevice");
    }

}
