package com.lorvevel.sdk.api.message;

import com.google.gson.annotations.SerializedName;

/**
 * Per-side level and volume indexes with their sync switches and max counts. Minus one marks a
 * value not yet known, and every index starts at minus one.
 */
public class LorvevelHaVolumeLevelSetting {
    /**
     *  The left level index
     */
    @SerializedName("leftLevelIndex")
    private int leftLevelIndex = -1;

    /**
     *  The right level index
     */
    @SerializedName("rightLevelIndex")
    private int rightLevelIndex = -1;

    /**
     *  The level sync on off
     */
    @SerializedName("levelSyncSwitchOnOff")
    private boolean levelSyncSwitchOnOff = false;

    /**
     *  The level max count
     */
    @SerializedName("levelMaxCount")
    private int levelMaxCount;

    /**
     *  The mode max count
     */
    @SerializedName("modeMaxCount")
    private int modeMaxCount;

    /**
     *  The volume max count
     */
    @SerializedName("volumeMaxCount")
    private int volumeMaxCount;

    /**
     *  The left volume index
     */
    @SerializedName("leftVolumeIndex")
    private int leftVolumeIndex = -1;

    /**
     *  The right volume index
     */
    @SerializedName("rightVolumeIndex")
    private int rightVolumeIndex = -1;

    /**
     *  The volume sync on off
     */
    @SerializedName("volumeSyncSwitchOnOff")
    private boolean volumeSyncSwitchOnOff = false;

    /**
     * Constructor
     */
    public LorvevelHaVolumeLevelSetting() {
        // Without arguments the max counts are also minus one, so callers must treat minus one as
        // unknown before using them as bounds.
        this.levelMaxCount = -1;
        this.modeMaxCount = -1;
        this.volumeMaxCount = -1;
        this.leftVolumeIndex = -1;
        this.rightVolumeIndex = -1;
        this.volumeSyncSwitchOnOff = false;
    }

    /**
     * Constructor
     * @param maxLevel The max level
     * @param maxMode The max mode
     * @param maxVolume The max volume
     */
    public LorvevelHaVolumeLevelSetting(int maxLevel, int maxMode, int maxVolume) {
        // Indexes stay unknown until set; the max counts are stored unchecked.
        this.leftVolumeIndex = -1;
        this.rightVolumeIndex = -1;
        this.volumeSyncSwitchOnOff = false;
        this.levelMaxCount = maxLevel;
        this.modeMaxCount = maxMode;
        this.volumeMaxCount = maxVolume;
    }

    /**
     * Get left level index
     * @return left level index
     */
    public final int getLeftLevelIndex() {return this.leftLevelIndex;}

    /**
     * Get right level index
     * @return right level index
     */
    public final int getRightLevelIndex() {return this.rightLevelIndex;}

    /**
     * Set left/right level index
     * @param leftLevelIndex left level index
     * @param rightLevelIndex right level index
     */
    public final void setLevelIndex(int leftLevelIndex, int rightLevelIndex) {
        // Both sides are always set together, and no bound check is made against levelMaxCount.
        this.leftLevelIndex = leftLevelIndex;
        this.rightLevelIndex = rightLevelIndex;
    }

    /**
     * Get level sync on off status
     * @return level sync on off status
     */
    public final boolean getLevelSyncSwitchOnOff() {return this.levelSyncSwitchOnOff;}

    /**
     * Set level sync on off status
     * @param onOff the level sync on off status
     */
    public final void setLevelSyncSwitchOnOff(boolean onOff) {
        this.levelSyncSwitchOnOff = onOff;
    }

    /**
     * Get volume sync on off status
     * @return volume sync on off status
     */
    public final boolean getVolumeSyncSwitchOnOff() {return this.volumeSyncSwitchOnOff;}

    /**
     * Set volume sync on off status
     * @param onOff The volume sync on off status
     */
    public final void setVolumeSyncSwitchOnOff(boolean onOff) {
        this.volumeSyncSwitchOnOff = onOff;
    }

    /**
     * Get left volume index
     * @return left volume index
     */
    public final int getLeftVolumeIndex() {return this.leftVolumeIndex;}

    /**
     * Get right volume index
     * @return right volume index
     */
    public final int getRightVolumeIndex() {return this.rightVolumeIndex;}

    /**
     * Set left/right volume index
     * @param left The left volume index
     * @param right The right volume index
     */
    public final void setVolumeIndex(int left, int right) {
        // Both sides are set together with no check against volumeMaxCount.
        this.leftVolumeIndex = left;
        this.rightVolumeIndex = right;
    }


    /**
     * Get maximal level count
     * @return maximal level count
     */
    public final int getLevelMaxCount() { return this.levelMaxCount; }

    /**
     * Get maximal mode count
     * @return maximal mode count
     */
    public final int getModeMaxCount() { return this.modeMaxCount; }

    /**
     * Get maximal volume count
     * @return maximal volume count
     */
    public final int getVolumeMaxCount() { return this.volumeMaxCount; }
}
