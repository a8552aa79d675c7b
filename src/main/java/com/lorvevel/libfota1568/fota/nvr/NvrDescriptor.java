package com.lorvevel.libfota1568.fota.nvr;

import com.lorvevel.libutils.Converter;

public class NvrDescriptor {
    private String mNvKey;

    private int mIntNvKey;

    private String mNvValue;

    private byte[] mBytesNvValue;

    /**
     * Describes an NV key and its value.
     * Both the key and the value are given as hex strings.
     */
    public NvrDescriptor(String nvKey, String nvValue) {
        this.mNvKey = nvKey;
        this.mNvValue = nvValue;
    }


    /**
     * Parses the hex string again on every call, so "F201" gives 61953. Null, non-hex text, or
     * values above 7FFFFFFF throw NumberFormatException.
     */
    public final int getNvKey() {
        return Integer.valueOf(mNvKey, 16);
    }

    /**
     * Converts the stored hex string on each call.
     */
    public final byte[] getNvValue() {
        return Converter.hexStrToBytes(mNvValue);
    }
}
