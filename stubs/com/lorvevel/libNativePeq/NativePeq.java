package com.lorvevel.libNativePeq;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chip maker's native PEQ filter library (JNI; no native library is shipped or
 * can be had here). Only the members LorvevelPeqMgr calls, done in plain Java: each band becomes
 * one biquad (the audio EQ cookbook forms: peaking, low / high shelf, low-pass for pass filter
 * kind 1, high-pass for kind 2), normalised to a0 = 1 and given as b0, b1, b2, a1, a2 in signed
 * 4.12 fixed point. The master gain (0.01 dB) scales the first biquad; with rescaling on, the
 * gain is lowered so that the response peak is at most 0 dB. Each eq type keeps its own filter.
 */
public final class NativePeq {
    private static final int FIXED_POINT_ONE = 1 << 12;
    private static final int RESPONSE_POINTS = 128;
    private static final Map<Integer, Filter> sFilters = new HashMap<>();
    private static final Map<Double, double[]> sResponseFreqs = new HashMap<>();

    private static final class Filter {
        double fs;
        boolean rescale;
        double[][] bands; // per band: kind (0 peaking, 1 low shelf, 2 high shelf, 3 LPF, 4 HPF), f0, gain, q
        double[][] coefs;
    }

    private NativePeq() {
    }

    /** Works out the response frequencies of a sample rate ahead of the first calculation. */
    public static synchronized void calcZ(double fs) {
        responseFreqs(fs);
    }

    public static synchronized void setParam(int eqType, double fs, int peqNum, int bypassPeqNumScale,
            int volLevel, int reserved) {
        Filter filter = new Filter();
        filter.fs = fs;
        filter.rescale = bypassPeqNumScale == 0;
        filter.bands = new double[peqNum][];
        sFilters.put(eqType, filter);
    }

    public static synchronized void setXpfPoint(int eqType, int index, double f0, double q, int kind) {
        setBand(eqType, index, kind == 1 ? 3 : 4, f0, 0, q);
    }

    public static synchronized void setPeqPoint(int eqType, int index, double f0, double gain, double q) {
        setBand(eqType, index, 0, f0, gain, q);
    }

    public static synchronized void setLsfPoint(int eqType, int index, double f0, double gain, double q) {
        setBand(eqType, index, 1, f0, gain, q);
    }

    public static synchronized void setHsfPoint(int eqType, int index, double f0, double gain, double q) {
        setBand(eqType, index, 2, f0, gain, q);
    }

    /** 0 when every band is set and lies below half the sample rate, else -1. */
    public static synchronized int generateCofe(int eqType) {
        Filter filter = sFilters.get(eqType);
        if (filter == null || filter.fs <= 0) {
            return -1;
        }
        filter.coefs = new double[filter.bands.length][];
        for (int i = 0; i < filter.bands.length; i++) {
            double[] band = filter.bands[i];
            if (band == null || band[1] <= 0 || band[1] >= filter.fs / 2) {
                filter.coefs = null;
                return -1;
            }
            filter.coefs[i] = biquad(filter.fs, (int) band[0], band[1], band[2], band[3]);
        }
        return 0;
    }

    public static synchronized int changeRescaleCofe(int eqType, int masterGain) {
        Filter filter = sFilters.get(eqType);
        if (filter == null || filter.coefs == null || filter.coefs.length == 0) {
            return -1;
        }
        double gainDb = masterGain / 100.0;
        if (filter.rescale) {
            gainDb = Math.min(gainDb, -peakDb(filter));
        }
        double scale = Math.pow(10, gainDb / 20);
        for (int i = 0; i < 3; i++) {
            filter.coefs[0][i] *= scale;
        }
        return 0;
    }

    public static synchronized int getCofeCount(int eqType) {
        Filter filter = sFilters.get(eqType);
        return filter == null || filter.coefs == null ? 0 : filter.coefs.length * 5;
    }

    public static synchronized short[] getCofeParam(int eqType) {
        Filter filter = sFilters.get(eqType);
        short[] params = new short[getCofeCount(eqType)];
        for (int i = 0; i < params.length; i++) {
            long fixed = Math.round(filter.coefs[i / 5][i % 5] * FIXED_POINT_ONE);
            params[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, fixed));
        }
        return params;
    }

    /** Magnitude response in dB at log-spaced frequencies from 20 Hz to 20 kHz (or fs / 2). */
    public static synchronized double[] getRespY(int eqType) {
        Filter filter = sFilters.get(eqType);
        if (filter == null || filter.coefs == null) {
            return new double[0];
        }
        double[] freqs = responseFreqs(filter.fs);
        double[] resp = new double[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            resp[i] = responseDb(filter, freqs[i]);
        }
        return resp;
    }

    public static synchronized void destroy(int eqType) {
        sFilters.remove(eqType);
    }

    private static void setBand(int eqType, int index, int kind, double f0, double gain, double q) {
        Filter filter = sFilters.get(eqType);
        if (filter != null && index >= 0 && index < filter.bands.length) {
            filter.bands[index] = new double[]{kind, f0, gain, q > 0 ? q : Math.sqrt(0.5)};
        }
    }

    // b0, b1, b2, a1, a2 with a0 = 1
    private static double[] biquad(double fs, int kind, double f0, double gainDb, double q) {
        double a = Math.pow(10, gainDb / 40);
        double w0 = 2 * Math.PI * f0 / fs;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * q);
        double sqrtA2Alpha = 2 * Math.sqrt(a) * alpha;
        double b0, b1, b2, a0, a1, a2;
        switch (kind) {
            case 1: // low shelf
                b0 = a * ((a + 1) - (a - 1) * cos + sqrtA2Alpha);
                b1 = 2 * a * ((a - 1) - (a + 1) * cos);
                b2 = a * ((a + 1) - (a - 1) * cos - sqrtA2Alpha);
                a0 = (a + 1) + (a - 1) * cos + sqrtA2Alpha;
                a1 = -2 * ((a - 1) + (a + 1) * cos);
                a2 = (a + 1) + (a - 1) * cos - sqrtA2Alpha;
                break;
            case 2: // high shelf
                b0 = a * ((a + 1) + (a - 1) * cos + sqrtA2Alpha);
                b1 = -2 * a * ((a - 1) + (a + 1) * cos);
                b2 = a * ((a + 1) + (a - 1) * cos - sqrtA2Alpha);
                a0 = (a + 1) - (a - 1) * cos + sqrtA2Alpha;
                a1 = 2 * ((a - 1) - (a + 1) * cos);
                a2 = (a + 1) - (a - 1) * cos - sqrtA2Alpha;
                break;
            case 3: // low-pass
            case 4: // high-pass
                double sign = kind == 3 ? -1 : 1;
                b0 = (1 + sign * cos) / 2;
                b1 = -sign * (1 + sign * cos);
                b2 = b0;
                a0 = 1 + alpha;
                a1 = -2 * cos;
                a2 = 1 - alpha;
                break;
            default: // peaking
                b0 = 1 + alpha * a;
                b1 = -2 * cos;
                b2 = 1 - alpha * a;
                a0 = 1 + alpha / a;
                a1 = -2 * cos;
                a2 = 1 - alpha / a;
                break;
        }
        return new double[]{b0 / a0, b1 / a0, b2 / a0, a1 / a0, a2 / a0};
    }

    private static double[] responseFreqs(double fs) {
        double[] freqs = sResponseFreqs.get(fs);
        if (freqs == null) {
            double top = Math.min(20000, fs / 2 * 0.99);
            freqs = new double[RESPONSE_POINTS];
            for (int i = 0; i < RESPONSE_POINTS; i++) {
                freqs[i] = 20 * Math.pow(top / 20, i / (double) (RESPONSE_POINTS - 1));
            }
            sResponseFreqs.put(fs, freqs);
        }
        return freqs;
    }

    private static double peakDb(Filter filter) {
        double peak = Double.NEGATIVE_INFINITY;
        for (double freq : responseFreqs(filter.fs)) {
            peak = Math.max(peak, responseDb(filter, freq));
        }
        return peak;
    }

    // |H(e^jw)| of the cascade, in dB
    private static double responseDb(Filter filter, double freq) {
        double w = 2 * Math.PI * freq / filter.fs;
        double c1 = Math.cos(w), s1 = Math.sin(w), c2 = Math.cos(2 * w), s2 = Math.sin(2 * w);
        double db = 0;
        for (double[] k : filter.coefs) {
            double numRe = k[0] + k[1] * c1 + k[2] * c2, numIm = -(k[1] * s1 + k[2] * s2);
            double denRe = 1 + k[3] * c1 + k[4] * c2, denIm = -(k[3] * s1 + k[4] * s2);
            db += 10 * Math.log10((numRe * numRe + numIm * numIm) / (denRe * denRe + denIm * denIm));
        }
        return db;
    }
}
