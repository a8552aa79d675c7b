package com.lorvevel.sdk.api.message;

import java.util.HashMap;

/**
 * One sub-group: codec data, BIS entries and metadata.
 */
public class LorvevelLeAudioSubGroup {
    public int index;
    public byte[] codecId;
    public LorvevelCodecConfig codecConfig;
    public LorvevelLeAudioSubGroupBisInfo[] bisInfos;
    public HashMap<Integer, byte[]> metadata;

    public LorvevelLeAudioSubGroup() {}

    /**
     * Constructor
     * @param index The sub-group index
     * @param codecId The codec ID
     * @param codecConfig The codec configuration data
     */
    public LorvevelLeAudioSubGroup(int index, byte[] codecId, LorvevelCodecConfig codecConfig) {
        // bisInfos and metadata are not set by this constructor; they stay null unless assigned to
        // the public fields.
        this.index = index;
        this.codecId = codecId;
        this.codecConfig = codecConfig;
    }

    /**
     * Get sub-group index
     * @return sub-group index
     */
    public final int getSubGroupIndex() {
        return this.index;
    }

    /**
     * Get codec Id
     * @return codec Id
     */
    public final byte[] getCodecId() {
        return this.codecId;
    }

    /**
     * Get codec configuration data
     * @return codec configuration data
     */
    public final LorvevelCodecConfig getCodecConfig() {
        return this.codecConfig;
    }

    /**
     * Get bis info array
     * @return bis info array
     */
    public final LorvevelLeAudioSubGroupBisInfo[] getBisInfos() {
        return this.bisInfos;
    }

    /**
     * Get metadata map
     * @return metadata map
     */
    public final HashMap<Integer, byte[]> getMetadata() {
        return this.metadata;
    }
}
