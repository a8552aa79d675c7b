/*
 * An immutable holder whose only job is serialising. The three values are fixed in the
 * constructor, and getRaw builds a fresh array on each call. For example, 8 coefficient bytes give
 * a 12-byte result: 2 for the rate, 2 for the count, then the 8 bytes.
 */
package com.lorvevel.libpeq.model;

import com.lorvevel.libutils.Converter;

/**
 * The PEQ coefficients for one sample rate: rate code (libpeq.constant.Rate), coefficient count
 * and the coefficients. getRaw: rate (2 bytes), count (2), then the coefficient bytes.
 */
public class CoefParamStruct {
    private final short mRate;
    private final short mCoefCount;
    /**
     * Stored as the caller's array, not copied, so later changes to that array show up in getRaw.
     */
    private final byte[] mParams;

    public CoefParamStruct(short rate, short coefCount, byte[] params) {
        mRate = rate;
        // Stored as given; it is not checked against mParams.length.
        mCoefCount = coefCount;
        mParams = params;
    }

    public final byte[] getRaw() {
        byte[] raw = new byte[4 + mParams.length];
        // Both shorts use Converter.shortToBytes byte order.
        System.arraycopy(Converter.shortToBytes(mRate), 0, raw, 0, 2);
        System.arraycopy(Converter.shortToBytes(mCoefCount), 0, raw, 2, 2);
        System.arraycopy(mParams, 0, raw, 4, mParams.length);
        return raw;
    }
}
