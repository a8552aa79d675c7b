/*
 * Decodes a fixed 19-byte A2DP status response into typed fields and formats them as a one-line
 * report. Single bytes are read as unsigned values from 0 to 255, and four-byte groups are read as
 * little-endian unsigned 32-bit values. Any byte read as 0xFF, or any group read as 0xFFFFFFFF, is
 * shown in the report as "unknown".
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.libmmi.constant.CodecType;

public class A2dpInfo {
    /*Status*/
    short Status;
    /*Preferred_Rate*/
    byte PreferredRate;
    /*Latency*/
    long Latency;
    /*Codec_Type*/
    byte CodecTypeValue;
    /*Min_Bit_Pool*/
    short MinBitPool;
    /*Max_Bit_Pool*/
    short MaxBitPool;
    /*Bit_Rate*/
    long BitRate;

    /**
     * Any length other than 19 sets Status to -1 and leaves every other field at 0. Bytes 0 to 5
     * are never read.
     */
    public A2dpInfo(byte[] rawData) {
        if (rawData.length != 19) {
            this.Status = -1;
            return;
        }

        this.Status = getShortValue(rawData[6]);
        this.PreferredRate = rawData[7];
        // Bytes 8 to 11 form the latency, lowest byte first. For example, the bytes 0x10, 0x27,
        // 0x00, 0x00 give 10000.
        this.Latency = getLongValue(rawData[8], rawData[9], rawData[10], rawData[11]);
        this.CodecTypeValue = rawData[12];
        this.MinBitPool = getShortValue(rawData[13]);
        this.MaxBitPool = getShortValue(rawData[14]);
        this.BitRate = getLongValue(rawData[15], rawData[16], rawData[17], rawData[18]);
    }

    public final short getStatus() {
        return Status;
    }

    public final byte getPreferredRate() {
        return PreferredRate;
    }

    public final long getLatency() {
        return Latency;
    }

    public final CodecType getCodecType() {
        return CodecType.getCodecType(CodecTypeValue);
    }

    public final short getMinBitPool() {
        return MinBitPool;
    }

    public final short getMaxBitPool() {
        return MaxBitPool;
    }

    public final long getBitRate() {
        return BitRate;
    }

    /**
     * Status is not part of the report. A preferred rate of 3 prints as "3M", and a rate of 0
     * prints as "error".
     */
    public final String getReport() {
        StringBuffer strbuf = new StringBuffer("");
        strbuf.append("Preferred_Rate: ");
        if (PreferredRate == 0) {
            strbuf.append("error");
        } else {
            strbuf.append((int) PreferredRate + "M");
        }
        strbuf.append(", Latency: " + Latency);
        strbuf.append(", Codec_Type: " + CodecType.getCodecType(CodecTypeValue).getName());
        strbuf.append(", Min_Bit_Pool: ");
        // Because getShortValue returns values from 0 to 255, the value 255 can only come from a
        // raw byte of 0xFF. That byte is the unknown marker.
        if (MinBitPool == getUnknownShortValue()) {
            strbuf.append("unknown");
        } else {
            strbuf.append(MinBitPool);
        }
        strbuf.append(", Max_Bit_Pool: ");
        if (MaxBitPool == getUnknownShortValue()) {
            strbuf.append("unknown");
        } else {
            strbuf.append(MaxBitPool);
        }
        strbuf.append(", Bit_Rate: ");
        // This value results only when all four bit-rate bytes are 0xFF.
        if (BitRate == getUnknownLongValue()) {
            strbuf.append("unknown");
        } else {
            strbuf.append(BitRate);
        }
        return strbuf.toString();
    }

    private long getUnknownLongValue() {
        return 0x00000000FFFFFFFFL;
    }

    private short getUnknownShortValue() { return (short) 0x00FF; }

    // Little-endian unsigned 32-bit value
    private long getLongValue(byte data1, byte data2, byte data3, byte data4) {
        // Masking before the shift keeps sign extension from spreading. For example, the bytes
        // 0xFF, 0x00, 0x00, 0x80 give 0x800000FF, which is 2147483903 and stays positive.
        long result = (data1) & 0x000000FF;
        result += ((data2) & 0xFFL) << 8;
        result += ((data3) & 0xFFL) << 16;
        result += ((data4) & 0xFFL) << 24;
        return result;
    }

    private short getShortValue(byte data) {
        // The mask maps a negative byte to its unsigned value, so the byte -1 becomes 255.
        return (short) ((short) data & 0x00FF);
    }
}
