package com.lorvevel.sdk.api.message;

/**
 * PBP details with public fields that are set directly; there is no constructor, so everything
 * starts null or false.
 */
public class LorvevelPBPInfo {
    public String name;
    public byte[] id;
    public boolean encrypted;

    /**
     * Get PBP name
     * @return PBP name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Get PBP Id
     * @return PBP Id
     */
    public final byte[] getId() {
        return this.id;
    }


    /**
     * Get encrypted
     * @return PBP encrypted
     */
    public final boolean getEncrypted() {
        return this.encrypted;
    }
}
