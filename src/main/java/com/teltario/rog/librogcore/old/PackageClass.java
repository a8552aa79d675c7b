/*
 * Builds and parses the binary packets of a command protocol. A packet is a fixed UTF-16LE
 * signature string, four one-byte fields (command, reply command, ack type, data type) and two
 * little-endian 32-bit sizes, followed by the optional send data and extend data. Callers set the
 * public fields and attach payloads with the Append methods before calling GetByteArray. The
 * byte-array constructor reads the fields back but not the payloads.
 */
package com.teltario.rog.librogcore.old;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PackageClass {
    /// Signature
    public final static String header = "ASUS_ROG_GAMING_CENTER";

    /**
     * 44 signature bytes (22 characters at 2 bytes each in UTF-16LE), plus four one-byte fields,
     * plus two 4-byte sizes, give 56.
     */
    public final static int packageHeaderLength = 56;

    /// Command Type
    public static final byte ROGCommand_NA = 0x0;
    public static final byte ROGCommand_ROGKey = 0x01;
    public static final byte ROGCommand_WinKey = 0x02;
    public static final byte ROGCommand_TouchPad = 0x03;
    public static final byte ROGCommand_ESSAmplifier = 0x4;
    public static final byte ROGCommand_GameFirst = 0x5;
    public static final byte ROGCommand_GameVisual = 0x6;
    public static final byte ROGCommand_SonicStudio = 0x7;
    public static final byte ROGCommand_SonicRadar = 0x8;
    public static final byte ROGCommand_ODControl = 0x9;


    // Device Type
    public static final byte ROGCommand_DeviceInformation = (byte) 0xff;
    public static final byte ROGCommand_Monitor = (byte) 0xfe;
    public static final byte ROGCommand_OperatingMode = (byte) 0xfd;
    public static final byte ROGCommand_DeviceName = (byte) 0xfc;
    public static final byte ROGCommand_FreeMemory = (byte) 0xfb;
    public static final byte ROGCommand_Disconnect = (byte) 0xfa;

    public static final byte ROGCommand_UserCenter = (byte) 0xf7;
    public static final byte ROGCommand_Ack = (byte) 0x82;
    public static final byte ROGCommand_InitializationFinish = (byte) 0x83;


    /////// ACKType
    public final static byte ROGAckType_NA = 0x0;
    public final static byte ROGAckType_Success = 0x1;
    public final static byte ROGAckType_Failure = 0x2;
    public final static byte ROGAckType_Unknow = 0x3;

    /////// DataType
    public static final byte ROGDataType_WithoutData = 0x0;
    public static final byte ROGDataType_Integer = 0x1;
    public static final byte ROGDataType_String = 0x2;
    public static final byte ROGDataType_XML = 0x3;
    public static final byte ROGDataType_IntegerArray = 0x4;
    public static final byte ROGDataType_XMLWithData = 0x5;

    public byte command = ROGCommand_NA;
    public byte replyCommand = ROGCommand_NA;
    public byte ackType = ROGAckType_NA;
    public byte dataType = ROGDataType_WithoutData;

    /**
     * Declared size of sendData in bytes, written into the header; GetByteArray writes sendData
     * only when this is nonzero.
     */
    public int length = 0;

    public int extendDataSize = 0;
    public byte[] sendData = null;
    public byte[] extendData = null;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGCommand {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGAckType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGDataType {
    }

    public PackageClass() {
    }

    /**
     * Expects data to begin at the command byte, after the signature, and to hold at least 12
     * bytes; payloads are not read, only their sizes go into length and extendDataSize.
     */
    public PackageClass(byte[] data) {
        command = data[0];
        replyCommand = data[1];
        ackType = data[2];
        dataType = data[3];
        length = byteArrayToInt(Arrays.copyOfRange(data, 4, 8));
        extendDataSize = byteArrayToInt(Arrays.copyOfRange(data, 8, 12));
    }

    public void AppendSendData(byte[] data) {
        // Only the bytes are stored and length is not updated, so the caller must set it to match;
        // while length is 0, GetByteArray leaves this payload out.
        sendData = Arrays.copyOf(data, data.length);
    }

    public void AppendExtendData(byte[] data) {
        extendData = Arrays.copyOf(data, data.length);
    }

    public byte[] GetByteArray() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = PackageClass.header.getBytes(StandardCharsets.UTF_16LE);
        outputStream.write(bytes, 0, bytes.length);

        // Write Command
        outputStream.write(command);
        outputStream.write(replyCommand);
        outputStream.write(ackType);
        outputStream.write(dataType);
        byte[] lengthByte = intToByteArray(length);
        outputStream.write(lengthByte, 0, lengthByte.length);
        byte[] extendDataSizeByte = intToByteArray(extendDataSize);
        outputStream.write(extendDataSizeByte, 0, extendDataSizeByte.length);

        // Write Data
        if (length != 0)
            outputStream.write(sendData, 0, sendData.length);

        // As with sendData above, each payload is gated on its size field rather than on the
        // array: a nonzero size with a null array throws, and the array is written whole whatever
        // size was declared.
        if (extendDataSize != 0)
            outputStream.write(extendData, 0, extendData.length);

        return outputStream.toByteArray();
    }

    /**
     * Reads four bytes as a little-endian int; masking each with 0xFF stops sign extension, so
     * {0x2C, 0x01, 0x00, 0x00} gives 300. Needs at least four bytes.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[0] & 0xFF |
                (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 16 |
                (b[3] & 0xFF) << 24;
    }

    /**
     * Inverse of byteArrayToInt: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}, and negative values
     * keep their two's-complement bytes.
     */
    public static byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)
        };
    }
}
