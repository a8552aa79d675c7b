/*
 * Shared single instance that gathers Bluetooth settings from three separate packets and renders
 * them as a sectioned text report. Each parse method reads fixed offsets into its own fields. On
 * any exception, such as a too-short array, it logs the exception and returns false, keeping
 * whatever fields it had already written. getReport can be called at any time, and sections not
 * yet parsed show false or zero defaults.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

public class FieldTrialRelatedNV
{
    boolean IsAACSupport;
    boolean IsSBCSupport;

    short SBC_min_bit_pool;
    short SBC_max_bit_pool;
    long AAC_bit_rate;
    boolean IsCustomizedLatencyEnabled;
    int A2dpSinkLatency;
    int A2dpExtendedSinkLatency;
    int A2dpGameModeSinkLatency;
    int A2dpExtendedGameModeSinkLatency;
    boolean Is2MSupport;
    boolean Is3MSupport;

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Created eagerly when the class loads; the private constructor makes getInst the only way to
     * reach it.
     */
    private static FieldTrialRelatedNV gSingletonInstance = new FieldTrialRelatedNV();

    public static FieldTrialRelatedNV getInst()
    {
        return gSingletonInstance;
    }

    private FieldTrialRelatedNV() { }

    /**
     * A later parseA2dpParamPacket call overwrites this flag from the packet.
     */
    public final void setIsAACEnabled(boolean isEnabled)
    {
        this.IsAACSupport = isEnabled;
    }

    public final boolean parseA2dpParamPacket(byte[] pkt)
    {
        try {
            byte feature = pkt[10];

            // Bit 0 of byte 10 marks AAC support and bit 1 marks SBC support.
            IsAACSupport = ((feature & 0x01) != 0);
            IsSBCSupport = ((feature & 0x02) != 0);

            SBC_min_bit_pool = getShortValue(pkt[27]);
            SBC_max_bit_pool = getShortValue(pkt[28]);

            // Bytes 42 to 44 form a big-endian 23-bit value with the top bit of byte 42 dropped:
            // 0x84, 0x00, 0x00 gives 0x040000 = 262144, shown in the report as 256 kbps.
            AAC_bit_rate = getLongValue(pkt[44], pkt[43],
                    (byte)(pkt[42] & 0x7F), (byte)0x00);
        }
        catch (Exception e) {
            gLogger.e(e);

            return false;
        }

        return true;
    }

    public final boolean parseLmpFeaturePage0(byte[] pkt)
    {
        try {
            byte feature = pkt[13];

            // Bits 5 and 6 of byte 13 mark 2M and 3M support.
            Is2MSupport = ((feature & 0x20) != 0);
            Is3MSupport = ((feature & 0x40) != 0);
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
        return true;
    }

    public final boolean parseA2dpSinkLatencyPacket(byte[] pkt)
    {
        try {
            // Only the exact value 1 counts as enabled; each latency below comes from a byte pair
            // passed with the higher index first.
            IsCustomizedLatencyEnabled = (pkt[8] == 1);

            // Parse normal sink latency
            A2dpSinkLatency = Converter.bytesToU16(pkt[10], pkt[9]);
            A2dpExtendedSinkLatency = Converter.bytesToU16(pkt[12], pkt[11]);

            // Parse game mode sink latency
            A2dpGameModeSinkLatency = Converter.bytesToU16(pkt[14], pkt[13]);
            A2dpExtendedGameModeSinkLatency = Converter.bytesToU16(pkt[16], pkt[15]);
        } catch (Exception e) {
            gLogger.e(e);

            return false;
        }

        return true;
    }

    public final String getReport()
    {
        String ret = "";

        ret += "[LMP_FEATURES_PAGE0]" + "\n";
        ret += "-2M Support= " + ((Is2MSupport) ? "Enabled" : "Disabled") + "\n";
        ret += "-3M Support= " + ((Is3MSupport) ? "Enabled" : "Disabled") + "\n\n";
        ret += "[A2DP_Profile_Feature]" + "\n";
        ret += "-AAC Support= " + ((IsAACSupport) ? "Enabled" : "Disabled") + "\n";
        ret += "-SBC Support= " + ((IsSBCSupport) ? "Enabled" : "Disabled") + "\n";
        // Integer division truncates, so 262143 shows as 255 kbps.
        ret += "-AAC Bit Rate= " + (AAC_bit_rate / 1024) + " kbps" + "\n";
        ret += "-SBC Min bitpool= " + SBC_min_bit_pool + "\n";
        ret += "-SBC Max bitpool= " + SBC_max_bit_pool + "\n\n";
        ret += "[A2DP_Latency]" + "\n";
        ret += "-Customized Latency= " + ((IsCustomizedLatencyEnabled) ? "Enabled" : "Disabled") + "\n";
        ret += "-Normal Mode(ms)= " + A2dpSinkLatency + " ~ " + A2dpExtendedSinkLatency + "\n";
        ret += "-Gaming Mode(ms)= " + A2dpGameModeSinkLatency + " ~ " + A2dpExtendedGameModeSinkLatency + "\n";

        return ret;
    }

    private long getLongValue(byte a, byte b, byte c, byte d)
    {
        return ((long)a & 0xFF) + (((long)b & 0xFF) << 8) +
                (((long)c & 0xFF) << 16) + (((long)d & 0xFF) << 24);
    }

    private short getShortValue(byte a)
    {
        return (short)(((short)a) & 0xFF);
    }
}
