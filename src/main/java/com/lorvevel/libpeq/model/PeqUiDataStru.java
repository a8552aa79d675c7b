/*
 * The bands are fixed at construction, while master gain and auto rescale come later through
 * setters. getRaw serialises the current state on each call. Each band takes 14 bytes, so two
 * bands give 2 + 2 * 14 + 4 + 1 = 35 bytes. Float values are scaled by 100 and rounded, so
 * precision beyond 0.01 is lost.
 */
package com.lorvevel.libpeq.model;

import com.lorvevel.libutils.Converter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The PEQ as the UI sets it: its bands, master gain and auto rescale. getRaw is the form saved to
 * the UI data NV key, which PeqStageLoadUiData reads back: band count (2 bytes), per band enable
 * (1), type (1), frequency, bandwidth and gain (4 each, * 100), then master gain (4, * 100) and
 * auto rescale (1). Multi-byte values are little-endian.
 */
public class PeqUiDataStru {
    private final List<PeqBandInfo> mPeqBandInfoList;
    private int mMasterGain = 0; // stored as gain * 100
    private boolean mAutoRescale = false;

    public PeqUiDataStru(PeqBandInfo[] bands) {
        // Copies the array into a new ArrayList, so later changes to the caller's array do not
        // reach this list. getPeqBandInfoList returns this list itself, so callers can still add
        // or remove bands.
        mPeqBandInfoList = new ArrayList<>(Arrays.asList(bands));
    }

    public final List<PeqBandInfo> getPeqBandInfoList() {
        return mPeqBandInfoList;
    }

    /** Master gain in 0.01 dB. */
    public final int getMasterGain() {
        return mMasterGain;
    }

    public final void setMasterGain(float masterGain) {
        // Rounded to the nearest 0.01 dB. For example, -3.456 gives Math.round(-345.6f) = -346.
        mMasterGain = Math.round(masterGain * 100);
    }

    public final boolean getAutoRescale() {
        return mAutoRescale;
    }

    public final void setAutoRescale(boolean autoRescale) {
        mAutoRescale = autoRescale;
    }

    public final byte[] getRaw() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The count comes first, so a reader knows how many 14-byte band records follow.
        out.write(Converter.shortToBytes((short) mPeqBandInfoList.size()), 0, 2);
        for (PeqBandInfo band : mPeqBandInfoList) {
            out.write(band.isEnable() ? 1 : 0);
            out.write(band.getBandType());
            // For example, 1000.5 Hz becomes 100050, and a gain of -2.5 dB becomes -250, held as a
            // two's-complement int.
            out.write(Converter.intToByteArray(Math.round(band.getFreq() * 100)), 0, 4);
            out.write(Converter.intToByteArray(Math.round(band.getBw() * 100)), 0, 4);
            out.write(Converter.intToByteArray(Math.round(band.getGain() * 100)), 0, 4);
        }
        out.write(Converter.intToByteArray(mMasterGain), 0, 4);
        // One byte, 1 or 0, closes the record.
        out.write(mAutoRescale ? 1 : 0);
        return out.toByteArray();
    }
}
