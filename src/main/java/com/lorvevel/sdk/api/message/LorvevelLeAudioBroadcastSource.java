package com.lorvevel.sdk.api.message;

/**
 * One LE Audio broadcast source found by a scan. Fields are public, so they can also be set
 * directly without the constructor.
 */
public class LorvevelLeAudioBroadcastSource {
    public int scanStatus;
    public int addrType;
    public byte[] addr;
    public String addrStr;
    public int advertisingSid;
    public int rssi;
    public LorvevelPBPInfo pbpInfo;

    /**
     * Empty constructor for filling the public fields directly; everything starts at 0 or null.
     */
    public LorvevelLeAudioBroadcastSource() {}

    /**
     * Constructor
     * @param scanStatus The scan status
     * @param addrType The addr type
     * @param addr The address
     * @param advertisingSid The advertising SID
     * @param rssi The RSSI
     * @param pbpInfo The PBP information
     */
    public LorvevelLeAudioBroadcastSource(int scanStatus, int addrType, byte[] addr, int advertisingSid, int rssi, LorvevelPBPInfo pbpInfo) {
        // addrStr is never set by this constructor and stays null unless assigned directly.
        this.scanStatus = scanStatus;
        this.addrType = addrType;
        this.addr = addr;
        this.advertisingSid = advertisingSid;
        this.rssi = rssi;
        this.pbpInfo = pbpInfo;
    }
    /**
     * Get scan status
     * @return scan status
     */
    public final int getScanStatus() {
        return this.scanStatus;
    }

    /**
     * Get addr type
     * @return addr type
     */
    public final int getAddrType() {
        return this.addrType;
    }

    /**
     * Get addr
     * @return addr
     */
    public final byte[] getAddr() {
        // Returns the stored array itself, not a copy.
        return this.addr;
    }

    /**
     * Get addr string
     * @return addr string
     */
    public final String getAddrStr() {
        return this.addrStr;
    }

    /**
     * Get Advertising SID
     * @return Advertising SID
     */
    public final int getAdvertisingSid() {
        return this.advertisingSid;
    }

    /**
     * Get rssi
     * @return rssi
     */
    public final int getRssi() {
        return this.rssi;
    }

    /**
     * Get PBP information
     * @return PBP information
     */
    public final LorvevelPBPInfo getPBPInfo() {
        return this.pbpInfo;
    }
}
