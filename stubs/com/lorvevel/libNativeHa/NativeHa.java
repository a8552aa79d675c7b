package com.lorvevel.libNativeHa;

/**
 * Stand-in for the chip maker's native hearing-aid EQ library (JNI; no native library is shipped
 * or can be had here). Only the members LorvevelHaMgr calls. The gain conversions are done here in
 * plain Java: gains given at the hearing-test (7) or coarse (16) frequencies are linearly
 * interpolated onto the fine bands (one every 250 Hz from 0 Hz), or back, and clamped to the gain
 * range given to initialWithType. The hearing-loss compensation (HLC) prescription tables are the
 * library's own model and are not rebuilt: those calls answer false, which the callers treat as a
 * failed calculation.
 */
public final class NativeHa {
    private static final int FINE_BAND_STEP_HZ = 250;
    private static int[] sCoarseFreqs;
    private static int[] sHearingTestFreqs;
    private static int sMinGain;
    private static int sMaxGain;

    private NativeHa() {
    }

    public static boolean initialWithType(int handle, int[] coarseFreqs, int coarseCount, int[] hearingTestFreqs,
            int hearingTestCount, int minGain, int maxGain, int type) {
        if (coarseFreqs == null || hearingTestFreqs == null || coarseFreqs.length < coarseCount
                || hearingTestFreqs.length < hearingTestCount || minGain > maxGain) {
            return false;
        }
        sCoarseFreqs = java.util.Arrays.copyOf(coarseFreqs, coarseCount);
        sHearingTestFreqs = java.util.Arrays.copyOf(hearingTestFreqs, hearingTestCount);
        sMinGain = minGain;
        sMaxGain = maxGain;
        return true;
    }

    public static void destroy(int handle) {
        sCoarseFreqs = null;
        sHearingTestFreqs = null;
    }

    public static int convertGain7to50(int handle, double[] gains, int gainCount, int[] bandGains, int bandCount) {
        return toFineBands(sHearingTestFreqs, gains, gainCount, bandGains, bandCount);
    }

    public static int convertGain16to50(int handle, double[] gains, int gainCount, int[] bandGains, int bandCount) {
        return toFineBands(sCoarseFreqs, gains, gainCount, bandGains, bandCount);
    }

    public static int convertGain50to16(int handle, int[] bandGains, int bandCount, double[] coarseGains, int coarseCount) {
        if (sCoarseFreqs == null || coarseCount > sCoarseFreqs.length || bandCount < 1) {
            return -1;
        }
        double[] bandFreqs = new double[bandCount];
        double[] gains = new double[bandCount];
        for (int i = 0; i < bandCount; i++) {
            bandFreqs[i] = i * FINE_BAND_STEP_HZ;
            gains[i] = bandGains[i];
        }
        for (int i = 0; i < coarseCount; i++) {
            coarseGains[i] = clamp(interpolate(bandFreqs, gains, sCoarseFreqs[i]));
        }
        return 0;
    }

    public static boolean setHearingTestAudiogram(int[] orderSetting, int orderCount, double[] filterSetting,
            int[] mhlcSize, int[] hlcxSize) {
        return false;
    }

    public static boolean getHearingTestHLCTable(int[] mhlc, int mhlcCount, int[] hlcx, int hlcxCount) {
        return false;
    }

    public static boolean convertToSettingHLCTable(int[] hlcTable, int hlcCount, int[] hearingTestHlcTable, int[] nvKeyData) {
        return false;
    }

    private static int toFineBands(int[] freqs, double[] gains, int gainCount, int[] bandGains, int bandCount) {
        if (freqs == null || gainCount > freqs.length || gainCount < 1) {
            return -1;
        }
        double[] from = new double[gainCount];
        for (int i = 0; i < gainCount; i++) {
            from[i] = freqs[i];
        }
        for (int i = 0; i < bandCount; i++) {
            bandGains[i] = (int) Math.round(clamp(interpolate(from, gains, i * FINE_BAND_STEP_HZ)));
        }
        return 0;
    }

    // linear between the two neighbouring points, flat beyond the first and the last
    private static double interpolate(double[] freqs, double[] gains, double freq) {
        int n = freqs.length;
        if (freq <= freqs[0]) {
            return gains[0];
        }
        for (int i = 1; i < n; i++) {
            if (freq <= freqs[i]) {
                double ratio = (freq - freqs[i - 1]) / (freqs[i] - freqs[i - 1]);
                return gains[i - 1] + ratio * (gains[i] - gains[i - 1]);
            }
        }
        return gains[n - 1];
    }

    private static double clamp(double gain) {
        return Math.max(sMinGain, Math.min(sMaxGain, gain));
    }
}
