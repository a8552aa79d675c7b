package com.lorvevel.sdk.api.message;

/**
 * Broadcast group: a sync status and its sub-groups.
 */
public class LorvevelLeAudioGroup {
    public int syncStatus;
    public LorvevelLeAudioSubGroup[] subGroups;

    public LorvevelLeAudioGroup() {}
    /**
     * Constructor
     * @param syncStatus The synchronization status
     * @param subGroups The sub-group array
     */
    public LorvevelLeAudioGroup(int syncStatus, LorvevelLeAudioSubGroup[] subGroups) {
        this.syncStatus = syncStatus;
        // The array is kept by reference and may be null.
        this.subGroups = subGroups;
    }

    /**
     * Get synchronization status
     * @return synchronization status
     */
    public final int getSyncStatus() {
        return this.syncStatus;
    }

    /**
     * Get sub-group array
     * @return sub-group array
     */
    public final LorvevelLeAudioSubGroup[] getSubGroups() {
        return this.subGroups;
    }
}
