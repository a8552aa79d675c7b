/*
 * Value object for the versions read from the device, optionally with the flash size and whether
 * the file system can be updated next.
 */
package com.lorvevel.sdk.api.ota;

/** The firmware versions read from the device: the agent's first, then the partner's (null when alone). */
public class FotaInfo {

    public enum FlashSizeEnum {
        FLASH_2M, FLASH_4M
    }

    private final String fwVersion;
    private final String partnerFwVersion;
    /**
     * Only the four-argument constructor sets these two; the two-argument one leaves flashSize
     * null and isReadyToUpdateFileSystem false.
     */
    private FlashSizeEnum flashSize;
    private boolean isReadyToUpdateFileSystem;

    public FotaInfo(String fwVersion, String partnerFwVersion) {
        this.fwVersion = fwVersion;
        this.partnerFwVersion = partnerFwVersion;
    }

    public FotaInfo(String fwVersion, String partnerFwVersion, FlashSizeEnum flashSize, boolean isReadyToUpdateFileSystem) {
        // Delegates so the final version fields are assigned in one place.
        this(fwVersion, partnerFwVersion);
        this.flashSize = flashSize;
        this.isReadyToUpdateFileSystem = isReadyToUpdateFileSystem;
    }

    public final String getFwVersion() {
        return fwVersion;
    }

    public final String getPartnerFwVersion() {
        return partnerFwVersion;
    }

    public final FlashSizeEnum getFlashSize() {
        return flashSize;
    }

    public final boolean isReadyToUpdateFileSystem() {
        return isReadyToUpdateFileSystem;
    }
}
