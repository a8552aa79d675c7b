package com.lorvevel.libfota1568.fota.fotaSetting;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;

/**
 * A holder of public, mutable fields. A new instance starts with the defaults noted on each field.
 * Nothing here checks ranges, so callers must supply sensible values.
 */
public class FotaDualSettings {
    /**
     * The partition slot the customer wants to choose for Fota process.
     * Default: PartitionType.Fota
     */
    public PartitionType partitionType = PartitionType.Fota;

    /**
     * Total write flash command for each page
     * Default: 1
     */
    public int pageCountOfWriteFlashCmd = 1;
    /**
     * total # of program flash commands can be received before it needs Rx acknowledgement from device
     * Default: 4
     */
    public int programSlidingWindow = 4;

    /**
     * total # of erase flash commands can be received before it needs Rx acknowledgement from device
     * Default: 4, refer programSlidingWindow
     */
    public int eraseSlidingWindow = 4;

    /**
     * True: support resume function
     * Default: true
     **/
    public boolean enableResumable = true;

    /**
     * True: normal mode
     * False: low power mode
     * Default: true
     */
    public boolean enableNormalPowerMode = true;

    /**
     * Default: FotaModeId.Background
     */
    public FotaModeId fotaMode = FotaModeId.Background;

    /**
     * Customize the battery threshold for Fota
     * Default: 70%
     */
    public int batteryThreshold = 70;

    /**
     * The program command interval for throughput
     * Default: 200ms
     */
    public int programInterval = 200;

}
