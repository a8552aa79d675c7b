/*
 * actionEnum has no default and starts null, while the other fields carry defaults.
 */
package com.lorvevel.libfota1562.model;

import com.lorvevel.libfota1562.constant.FotaDualActionEnum;

/**
 * Settings of a FOTA run on both earbuds, with the same defaults as FotaSingleSettings.
 */
public class FotaDualSettings {
    public FotaDualActionEnum actionEnum;

    public int slidingWindow = 4;

    public boolean enableActiveFota = false;

    public int batteryThreshold = 20;

    public int programInterval = 200;
}
