package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/**
 * Metadata for one sub-group, keyed by int, with raw byte values.
 */
public class LorvevelLeAudioMetadata {
    public int subGroupId;
    public HashMap<Integer, byte[]> metadata;

    /**
     * Constructor
     * @param subGroupId The sub-group ID
     * @param metadata metadata map
     */
    public LorvevelLeAudioMetadata(int subGroupId, HashMap<Integer, byte[]> metadata) {
        this.subGroupId = subGroupId;
        // The map is stored as given, with no copy and no null check.
        this.metadata = metadata;
    }

    /**
     * Get sub-group Id
     * @return sub-group Id
     */
    public final int getSubGroupId() {
        return this.subGroupId;
    }

    /**
     * Get metadata map
     * @return metadata map
     */
    public final HashMap<Integer, byte[]> getMetadata() {
        return this.metadata;
    }

}
