package com.lorvevel.libfota1568.fota.fotaSetting;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;

/**
 * The single-device counterpart of FotaDualSettings: public, mutable fields with the same defaults.
 */
public class FotaSingleSettings {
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
