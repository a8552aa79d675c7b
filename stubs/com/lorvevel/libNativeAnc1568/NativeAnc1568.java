package com.lorvevel.libNativeAnc1568;

/**
 * Stand-in for the chip maker's native ANC calculation library (JNI; no native library is
 * shipped or can be had here). Only the members the ANC user-trigger code calls. Nothing is
 * calculated: every call answers "no result" (-1 or null), which the callers treat as a failed
 * calculation.
 */
public final class NativeAnc1568 {
    private NativeAnc1568() {
    }

    public static int checkInputFile(String paraFile) {
        return -1;
    }

    public static int getPzHeadbit() {
        return -1;
    }

    public static int getMobileStereoRestoreOn() {
        return -1;
    }

    public static int getLibVersion() {
        return -1;
    }

    public static int getPointCntToSkip() {
        return -1;
    }

    public static Object[] getPzStatus(int icType, int band24k, String pzFirFile, String pzWavFile) {
        return null;
    }

    public static int getWearingStatus(int icType, String pzFirFile, int channelIndex) {
        return -1;
    }

    public static Object[] getAncCoef(int icType, int ancType, int wavMode, int mode, int wearingStatus,
            int alignCase, float moveValue, float fitPz, short channelIndex, String paraFile,
            String szNewFilterFile, String szOldFilterFile, String pzWavFile, String pzFirFile,
            String szDeltaFile, String pzDeltaFile, String lossWeightFile, String lossPenaltyFile,
            String lossFilterGainLimitFile, String lossLimitFile, String bqRangeFile, String fbFilterFile,
            String otherFile, String bqCoefFile, int pointCount, String freqRespFile,
            String performanceNewFile, String performanceOldFile, String logFile) {
        return null;
    }

    public static Object[] getDefaultAncCoef(int icType, int ancType, int wavMode, String bqRangeFile,
            String bqCoefFile, int pointCount, String freqRespFile) {
        return null;
    }
}
