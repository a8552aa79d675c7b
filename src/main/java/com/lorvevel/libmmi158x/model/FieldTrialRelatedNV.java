/*
 * Keeps one shared record of device settings decoded from raw packets and renders it as a text
 * report. Each parse method reads fixed byte offsets into package-private fields, and on any
 * failure logs the exception and returns false; the two setters store flags directly. getReport
 * reads whatever the fields hold at that moment, showing zero defaults for anything never parsed.
 */
package com.lorvevel.libmmi158x.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.constant.AACBitRate;
import com.lorvevel.libmmi158x.constant.AACType;
import com.lorvevel.libutils.Converter;

public class FieldTrialRelatedNV {
    /**
     * Built when the class loads; the private constructor leaves getInst as the only way to reach
     * it.
     */
    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();
    LorvevelLogger gLogger =  LorvevelLogger.getInstance();
    private FieldTrialRelatedNV(){   }
    public static FieldTrialRelatedNV getInst(){
        return gSingletonInstance;
    }

    //AAC Related Setting
    boolean IsAACEnabled;
    short AAC_type;
    long AAC_bit_rate;
    public final void setIsAACEnabled(boolean enable){ this.IsAACEnabled = enable; }
    public final boolean parseAACSettingPacket(byte[] rawData){
        boolean result = true;
        try{
            // Each field is written as soon as it is read, so a 9- to 12-byte packet updates
            // AAC_type, then fails on the bit-rate bytes and keeps the old bit rate while
            // returning false.
            short aacType = getShortValue(rawData[8]);
            this.AAC_type = aacType;
            // Index 9 is the least significant byte: bytes 00 00 06 00 give 0x00060000, which
            // getReport shows as the 384 kpbs label.
            long aacBitRate = getLongValue(rawData[9],rawData[10],rawData[11],rawData[12]);
            this.AAC_bit_rate = aacBitRate;
        }
        catch (Exception ex){
            // Any exception, such as an index past the end or a null array, is logged and becomes
            // false instead of propagating.
            result = false;
            gLogger.e(ex);
        }
        return result;
    }

    //SBC Related Setting
    short SBC_min_bit_pool;
    short SBC_max_bit_pool;
    public final boolean parseSBCSettingPacket(byte[] rawData){
        boolean result = true;
        try {
            // A packet of exactly 9 bytes updates the minimum bitpool, then fails on index 9 and
            // leaves the maximum unchanged.
            short SBCMinBitPool = getShortValue(rawData[8]);
            this.SBC_min_bit_pool = SBCMinBitPool;
            short SBCMaxBitPool = getShortValue(rawData[9]);
            this.SBC_max_bit_pool = SBCMaxBitPool;
        }
        catch (Exception ex){
            result = false;
            gLogger.e(ex);
        }
        return result;
    }

    //3M Related Setting
    boolean Is3MEnabled;
    public final void setIs3MEnabled(boolean enable){ this.Is3MEnabled = enable; }

    //====================================================
    // A2DP Latency Setting
    //====================================================
    int A2dpSinkLatency;			//ms
    int A2dpExtendedSinkLatency;	//ms
    int A2dpGameModeSinkLatency; 	//ms
    int A2dpExtendedGameModeSinkLatency; // ms
    int A2dpVendorCodecSinkLatency; 	//ms
    int A2dpExtendedVendorCodecSinkLatency; //ms
    int A2dpVendorCodecGameModeSinkLatency;	//ms
    int A2dpExtendedVendorCodecGameModeSinkLatency;//ms
    int A2dpSpeakerLatency;	//ms
    int A2dpExtendedSpeakerLatency; //ms
    /**
     * Reads ten 16-bit values from consecutive byte pairs at indices 9 to 28, so the packet needs
     * at least 29 bytes; on a shorter one the fields before the failing index are already updated.
     */
    public final boolean parseA2dpSinkLatencyPacket(byte[] rawData){
        boolean result = true;
        try {
            // each value is a little-endian U16, starting at index 9
            this.A2dpSinkLatency = Converter.bytesToU16(rawData[10] , rawData[9]);
            this.A2dpExtendedSinkLatency = Converter.bytesToU16(rawData[12] , rawData[11]);
            this.A2dpGameModeSinkLatency = Converter.bytesToU16(rawData[14] , rawData[13]);
            this.A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(rawData[16] , rawData[15]);
            this.A2dpVendorCodecSinkLatency = Converter.bytesToU16(rawData[18] , rawData[17]);
            this.A2dpExtendedVendorCodecSinkLatency = Converter.bytesToU16(rawData[20] , rawData[19]);
            this.A2dpVendorCodecGameModeSinkLatency = Converter.bytesToU16(rawData[22] , rawData[21]);
            this.A2dpExtendedVendorCodecGameModeSinkLatency = Converter.bytesToU16(rawData[24] , rawData[23]);
            this.A2dpSpeakerLatency = Converter.bytesToU16(rawData[26] , rawData[25]);
            this.A2dpExtendedSpeakerLatency = Converter.bytesToU16(rawData[28] , rawData[27]);
        }
        catch (Exception ex){
            result = false;
            gLogger.e(ex);
        }
        return result;
    }
    public final String getReport(){
        String content = "[Basic]\n";
        content += "-AAC= " + (IsAACEnabled? "Enabled" : "Disabled") + "\n";
        content += "-3M= " + ( Is3MEnabled? "Enabled" : "Disabled") + "\n\n";
        content += "[AAC_SBC_Settings]\n";
        // Values are looked up as stored: before any parse, AAC type 0 prints
        // A2DP_MPEG_2_AND_4_LC, bit rate 0 prints UNKNOWN and each latency line reads 0 ~ 0.
        content += "-AAC Type= " + (AACType.getAACType(this.AAC_type).getName()) + "\n";
        content += "-AAC Bit Rate= " + (AACBitRate.getAACBitRate(this.AAC_bit_rate).getName()) + "\n";
        content += "-SBC Min bitpool= "+ this.SBC_min_bit_pool + "\n";
        content += "-SBC Max bitpool= "+ this.SBC_max_bit_pool + "\n\n";
        content += "[A2DP_Latency]\n";
        content += "-Normal Mode(ms)= "+ this.A2dpSinkLatency + " ~ " + this.A2dpExtendedSinkLatency + "\n";
        content += "-Gaming Mode(ms)= " + this.A2dpGameModeSinkLatency + " ~ " + this.A2dpExtendedGameModeSinkLatency + "\n";
        content += "-Vendor Normal Mode(ms)= " + this.A2dpVendorCodecSinkLatency + " ~ " + this.A2dpExtendedVendorCodecSinkLatency + "\n";
        content += "-Vendor Gaming Mode(ms)= " + this.A2dpVendorCodecGameModeSinkLatency + " ~ " + this.A2dpExtendedVendorCodecGameModeSinkLatency + "\n";
        content += "-Speaker Mode(ms)= " + this.A2dpSpeakerLatency + " ~ " + this.A2dpExtendedSpeakerLatency;

        return content;
    }

    private long getLongValue(byte LSB, byte byte1, byte byte2, byte MSB){
        long result = 0;
        // Masking with 0xFF keeps each byte unsigned, so a byte 0xFF adds 255 instead of
        // sign-extending to -1.
        long ui8LSB = ((long)LSB & 0x00000000000000FFL);
        long ui8Byte1 = ((long)byte1 & 0x00000000000000FFL);
        long ui8Byte2 = ((long)byte2 & 0x00000000000000FFL);
        long ui8MSB = ((long)MSB & 0x00000000000000FFL);

        result = ui8LSB + (ui8Byte1 << 8) + (ui8Byte2 << 16) + (ui8MSB << 24);
        return result;
    }

    private short getShortValue(byte data){
        short result = 0;
        // The mask turns a byte such as 0x80 into 128 rather than -128.
        short ui8LSB = (short) ((short)data & 0x00FF);

        result = ui8LSB;
        return result;
    }
}
