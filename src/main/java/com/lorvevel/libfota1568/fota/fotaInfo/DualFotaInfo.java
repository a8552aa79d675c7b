package com.lorvevel.libfota1568.fota.fotaInfo;

/**
 * The DualFotaInfo class represents the information about the dual Fota process.
 */
public class DualFotaInfo {
    /**
     * The client version of the Fota process.
     */
    public String clientVersion;

    /**
     * The agent version of the Fota process.
     */
    public String agentVersion;
}
