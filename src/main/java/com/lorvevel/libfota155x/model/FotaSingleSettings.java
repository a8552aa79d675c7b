package com.lorvevel.libfota155x.model;

/** Settings of a single-device FOTA run: public, mutable fields with the defaults noted. */
public class FotaSingleSettings {
    /** Battery level (%) below which FOTA stops. Default: 70 */
    public int batteryThreshold = 70;

    /** Milliseconds between program commands. Default: 200 */
    public int programInterval = 200;

    /** Erase commands sent before an answer is needed. Default: 4 */
    public int eraseSlidingWindow = 4;
}
