/*
 * Keeps one shared record of headset settings and formats it as a multi-section text report. The
 * AAC and 3M enable flags are set by callers. The AAC type and bit rate, the SBC bitpools and the
 * A2DP latency pairs are filled by the parse methods from fixed offsets in response packets. Each
 * parse overwrites only its own fields, so getReport shows the latest values from whichever calls
 * have run, and 0 for fields that were never set.
 */
package com.lorvevel.libmmi.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.constant.AACBitRate;
import com.lorvevel.libmmi.constant.AACType;
import com.lorvevel.libutils.Converter;

/**
 * gSingletonInstance.
 *
 *
 * getInst() to get the gSingletonInstance
 *
 */
public class FieldTrialRelatedNV {

    /**
     * The instance is created once when the class loads. Every caller of getInst shares it, so
     * values written by one caller are seen by all the others.
     */
    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();
    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Neither flag is read from a packet, and each keeps its value until its setter is called
     * again.
     */
    boolean IsAACEnabled;

    boolean Is3MEnabled;

    short AAC_type;

    long AAC_bit_rate;

    short SBC_min_bit_pool;

    short SBC_max_bit_pool;

    int A2dpSinkLatency;
    int A2dpExtendedSinkLatency;
    int A2dpGameModeSinkLatency;
    int A2dpExtendedGameModeSinkLatency;
    int A2dpVendorCodecSinkLatency;
    int A2dpExtendedVendorCodecSinkLatency;
    int A2dpVendorCodecGameModeSinkLatency;
    int A2dpExtendedVendorCodecGameModeSinkLatency;
    int A2dpSpeakerLatency;
    int A2dpExtendedSpeakerLatency;

    private FieldTrialRelatedNV() {

    }

    /**
     * To get the only one gSingletonInstance
     *
     * @return The only One
     */
    public static FieldTrialRelatedNV getInst() {
        return gSingletonInstance;
    }

    public final void setIsAACEnabled(boolean isAACEnabled) {
        IsAACEnabled = isAACEnabled;
    }

    /**
     * Byte 8 is the type, and bytes 9 to 12 form the little-endian bit rate. A null or short array
     * throws inside the try, which logs the error and returns false. A 10-byte array, for example,
     * still updates AAC_type before the failure, so the fields can be left half-updated.
     */
    public final boolean parseAACSettingPacket(byte[] response) {
        try {
            AAC_type = getShortValue(response[8]);
            AAC_bit_rate = getLongValue(response[9], response[10], response[11], response[12]);
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
        return true;
    }

    /**
     * Set SBC min/max bitpool.
     */
    public final boolean parseSBCSettingPacket(byte[] response) {
        try {
            // Bytes 8 and 9 are the minimum and maximum bitpool, each unsigned. An array of
            // exactly 9 bytes updates the minimum and then fails on the maximum, returning false.
            SBC_min_bit_pool = getShortValue(response[8]);
            SBC_max_bit_pool = getShortValue(response[9]);
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
        return true;
    }

    public final void setIs3MEnabled(boolean isEnabled) {
        Is3MEnabled = isEnabled;
    }

    public final boolean parseA2dpSinkLatencyPacket(byte[] response) {
        try {
            // The ten latencies come from consecutive byte pairs, from bytes 9 and 10 through
            // bytes 27 and 28, so the array needs at least 29 bytes. Each call passes the
            // higher-index byte first. A shorter array keeps every field assigned before the
            // failing index and then returns false.
            A2dpSinkLatency = Converter.bytesToU16(response[10], response[9]);
            A2dpExtendedSinkLatency = Converter.bytesToU16(response[12], response[11]);
            A2dpGameModeSinkLatency = Converter.bytesToU16(response[14], response[13]);
            A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(response[16], response[15]);
            A2dpVendorCodecSinkLatency = Converter.bytesToU16(response[18], response[17]);
            A2dpExtendedVendorCodecSinkLatency = Converter.bytesToU16(response[20], response[19]);
            A2dpVendorCodecGameModeSinkLatency = Converter.bytesToU16(response[22], response[21]);
            A2dpExtendedVendorCodecGameModeSinkLatency = Converter.bytesToU16(response[24], response[23]);
            A2dpSpeakerLatency = Converter.bytesToU16(response[26], response[25]);
            A2dpExtendedSpeakerLatency = Converter.bytesToU16(response[28], response[27]);
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
        return true;
    }

    /**
     * The report reads the current fields whether or not any parse succeeded. With all fields left
     * at 0, AAC type 0 shows as A2DP_MPEG_2_AND_4_LC and bit rate 0 shows as UNKNOWN.
     */
    public final String getReport() {
        StringBuilder strBuilder = new StringBuilder();
        /*[Basic]*/
        strBuilder.append("[Basic]\n");
        strBuilder.append("-AAC= ");
        if (IsAACEnabled) {
            strBuilder.append("Enabled");
        } else {
            strBuilder.append("Disabled");
        }
        strBuilder.append("\n");
        strBuilder.append("-3M= ");
        if (Is3MEnabled) {
            strBuilder.append("Enabled");
        } else {
            strBuilder.append("Disabled");
        }
        /*[AAC_SBC_Settings]*/
        strBuilder.append("\n\n");
        strBuilder.append("[AAC_SBC_Settings]\n");
        strBuilder.append("-AAC Type= " + AACType.getAACType(AAC_type).getName() + "\n");
        // A raw bit rate with no matching constant prints as UNKNOWN rather than as its number.
        strBuilder.append("-AAC Bit Rate= " + AACBitRate.getAACBitRate(AAC_bit_rate).getName() + "\n");
        strBuilder.append("-SBC Min bitpool= " + SBC_min_bit_pool + "\n");
        strBuilder.append("-SBC Max bitpool= " + SBC_max_bit_pool + "\n");
        /*[A2DP_Latency]*/
        strBuilder.append("\n");
        strBuilder.append("[A2DP_Latency]\n");
        // Each latency line prints the base value and its extended counterpart as a range. For
        // example, the values 150 and 250 print as "150 ~ 250".
        strBuilder.append("-Normal Mode(ms)= " + A2dpSinkLatency + " ~ " + A2dpExtendedSinkLatency + "\n");
        strBuilder.append("-Gaming Mode(ms)= " + A2dpGameModeSinkLatency + " ~ " + A2dpExtendedGameModeSinkLatency + "\n");
        strBuilder.append("-Vendor Normal Mode(ms)= " + A2dpVendorCodecSinkLatency + " ~ " + A2dpExtendedVendorCodecSinkLatency + "\n");
        strBuilder.append("-Vendor Gaming Mode(ms)= " + A2dpVendorCodecGameModeSinkLatency + " ~ " + A2dpExtendedVendorCodecGameModeSinkLatency + "\n");
        strBuilder.append("-Speaker Mode(ms)= " + A2dpSpeakerLatency + " ~ " + A2dpExtendedSpeakerLatency);
        return strBuilder.toString();
    }

    // Little-endian unsigned 32-bit value
    private long getLongValue(byte data1, byte data2, byte data3, byte data4) {
        // The bytes are read lowest first. For example, the bytes 0x00, 0x00, 0x06, 0x00 give
        // 0x60000, which the AAC bit-rate lookup maps to 384 kpbs.
        long result = (data1) & 0x000000FF;
        result += ((data2) & 0xFFL) << 8;
        result += ((data3) & 0xFFL) << 16;
        result += ((data4) & 0xFFL) << 24;
        return result;
    }

    private short getShortValue(byte data) {
        // A raw byte of 0x80 becomes 128, not -128.
        return (short) ((short) data & 0x00FF);
    }
}
