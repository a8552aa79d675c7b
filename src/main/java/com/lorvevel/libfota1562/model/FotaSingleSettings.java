/*
 * Options for a single FOTA run, kept as public fields with defaults: FOTA partition, sliding
 * window 4, normal power mode on, active FOTA off, battery threshold 20 and program interval 200.
 * actionEnum starts as null.
 */
package com.lorvevel.libfota1562.model;

import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.PartitionType;

public class FotaSingleSettings {
    public FotaSingleActionEnum actionEnum;

    public PartitionType partitionType = PartitionType.Fota;

    public int slidingWindow = 4;

    public boolean enableNormalPowerMode = true;

    public boolean enableActiveFota = false;

    public int batteryThreshold = 20;

    public int programInterval = 200;
}
