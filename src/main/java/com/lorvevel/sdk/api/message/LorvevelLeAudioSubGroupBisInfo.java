package com.lorvevel.sdk.api.message;

/**
 * One BIS entry in a sub-group, with its raw channel codec bytes.
 */
public class LorvevelLeAudioSubGroupBisInfo {
    public int index;
    public byte[] channelCodecData;

    public LorvevelLeAudioSubGroupBisInfo() {}

    /**
     * Constructor
     * @param index The Bis info index
     * @param channelCodecData The channel codec data
     */
    public LorvevelLeAudioSubGroupBisInfo(int index, byte[] channelCodecData) {
        this.index = index;
        // The array is kept by reference.
        this.channelCodecData = channelCodecData;
    }

    /**
     * Get Bis info index
     * @return Bis info index
     */
    public final int getSubGroupBisInfoIndex() {
        return this.index;
    }

    /**
     * Get channel codec data
     * @return channel codec data
     */
    public final byte[] getChannelCodecData() {
        return this.channelCodecData;
    }

}
