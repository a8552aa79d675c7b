/*
 * Parses a fixed 19-byte reply into A2DP link values and formats them as a one-line report. The
 * constructor reads bytes 6 to 18, widening single bytes to unsigned values and four-byte groups
 * to unsigned little-endian longs. getReport shows a byte 0xFF bit pool and an all-0xFF bit rate
 * as unknown.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi1562.constant.CodecType;

public class A2dpInfo {
    short Status;
    byte PreferredRate;
    long Latency;
    byte CodecTypeValue;
    short MinBitPool;
    short MaxBitPool;
    long BitRate;

    public final short getStatus()
    {
        return Status;
    }

    public final byte getPreferredRate() { return PreferredRate; }

    public final long getLatency() { return Latency; }

    public final CodecType getCodecType() {
        return CodecType.getCodecType(CodecTypeValue);
    }

    public final short getMinBitPool() { return MinBitPool; }

    public final short getMaxBitPool() { return MaxBitPool; }

    public final long getBitRate() { return BitRate; }

    public final String getReport()
    {
        String ret = "";

        // A preferred rate of zero is reported as an error instead of as a number.
        if (PreferredRate == 0) {
            ret = "Preferred_Rate: error";
        }
        else {
            ret = "Preferred_Rate: " + (int) PreferredRate + "M";
        }

        ret += ", Latency: " + Latency;

        ret += ", Codec_Type: " + CodecType.getCodecType(CodecTypeValue).getName();

        ret += ", Min_Bit_Pool: " +
                ((MinBitPool == getUnknownShortValue()) ? "unknown" : MinBitPool);

        ret += ", Max_Bit_Pool: " +
                ((MaxBitPool == getUnknownShortValue()) ? "unknown" : MaxBitPool);

        ret += ", Bit_Rate: " +
                ((BitRate == getUnknownLongValue()) ? "unknown" : BitRate);

        return ret;
    }

    /**
     * Any other length sets Status to -1 and leaves every other field zero, so the codec reads as
     * SBC and the rate as an error.
     */
    public A2dpInfo(byte[] raw)
    {
        if (raw.length != 19) {
            Status = -1;
            return;
        }

        Status          = getShortValue(raw[6]);
        PreferredRate   = raw[7];
        Latency         = getLongValue(raw[8], raw[9], raw[10], raw[11]);
        CodecTypeValue  = raw[12];
        MinBitPool      = getShortValue(raw[13]);
        MaxBitPool      = getShortValue(raw[14]);
        BitRate         = getLongValue(raw[15], raw[16], raw[17], raw[18]);
    }

    /**
     * Little-endian unsigned 32-bit read: bytes 0x10, 0x27, 0x00, 0x00 give 10000.
     */
    private long getLongValue(byte a, byte b, byte c, byte d)
    {
        return ((long)a & 0xFF) + (((long)b & 0xFF) << 8) +
                (((long)c & 0xFF) << 16) + (((long)d & 0xFF) << 24);
    }

    private short getShortValue(byte a)
    {
        return (short)(((short)a) & 0xFF);
    }

    /**
     * Equals 0xFFFFFFFF (4294967295), the value that four 0xFF bytes decode to.
     */
    private long getUnknownLongValue()
    {
        return Long.MAX_VALUE & 0xFFFFFFFFL;
    }

    /**
     * 0x7FFF masked to 0xFF gives 255, the unsigned value of byte 0xFF.
     */
    private short getUnknownShortValue()
    {
        return Short.MAX_VALUE & 0xFF;
    }
}
