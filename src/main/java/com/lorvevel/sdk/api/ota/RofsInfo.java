/*
 * Immutable pair of version strings set once in the constructor and read through final getters;
 * nothing rejects a null partner value.
 */
package com.lorvevel.sdk.api.ota;

/** The file-system image versions read from the device: the agent's, then the partner's. */
public class RofsInfo {
    private final String fsVersion;
    private final String partnerFsVersion;

    public RofsInfo(String fsVersion, String partnerFsVersion) {
        this.fsVersion = fsVersion;
        this.partnerFsVersion = partnerFsVersion;
    }

    public final String getFsVersion() {
        return fsVersion;
    }

    public final String getPartnerFsVersion() {
        return partnerFsVersion;
    }
}
