/*
 * Represents one framed message. Its fixed header is a UTF-16LE marker string, four single-byte
 * fields and two little-endian int sizes; length payload bytes and extendDataSize extended bytes
 * follow. The byte-array constructor decodes the 12 bytes after the marker, the Append methods
 * attach copies of the payloads, and GetByteArray serializes the whole frame in the same order.
 * The @IntDef annotations only document the allowed byte values at compile time and are gone at
 * runtime.
 */
package com.teltario.rog.roggamingcenter3library;

import androidx.annotation.IntDef;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PackageClass {
    @IntDef({
            ROGCommand_NA,
            ROGCommand_ROGKey,
            ROGCommand_WinKey,
            ROGCommand_TouchPad,
            ROGCommand_ESSAmplifier,
            ROGCommand_GameFirst,
            ROGCommand_GameVisual,
            ROGCommand_SonicStudio,
            ROGCommand_SonicRadar,
            ROGCommand_ODControl,
            ROGCommand_DeviceInformation,
            ROGCommand_Monitor,
            ROGCommand_ThrottleGear,
            ROGCommand_DeviceName,
            ROGCommand_FreeMemory,
            ROGCommand_Disconnect,
            ROGCommand_GameProfile,
            ROGCommand_GameProfileSelected,
            ROGCommand_UserCenter,
            ROGCommand_Ack,
            ROGCommand_InitializationFinish
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGCommand {}
    public static final byte ROGCommand_NA = 0;
    public static final byte ROGCommand_ROGKey = 1;
    public static final byte ROGCommand_WinKey = 2;
    public static final byte ROGCommand_TouchPad = 3;
    public static final byte ROGCommand_ESSAmplifier = 4;
    public static final byte ROGCommand_GameFirst = 5;
    public static final byte ROGCommand_GameVisual = 6;
    public static final byte ROGCommand_SonicStudio = 7;
    public static final byte ROGCommand_SonicRadar = 8;
    public static final byte ROGCommand_ODControl = 9;
    /**
     * Codes past 9 are negative because Java bytes are signed, so -1 is the byte 0xFF on the wire.
     */
    public static final byte ROGCommand_DeviceInformation = -1;
    public static final byte ROGCommand_Monitor = -2;
    public static final byte ROGCommand_ThrottleGear = -3;
    public static final byte ROGCommand_DeviceName = -4;
    public static final byte ROGCommand_FreeMemory = -5;
    public static final byte ROGCommand_Disconnect = -6;
    public static final byte ROGCommand_GameProfile = -7;
    public static final byte ROGCommand_GameProfileSelected = -8;
    public static final byte ROGCommand_UserCenter = -9;
    /**
     * These values are the bytes 0x82 and 0x83 on the wire.
     */
    public static final byte ROGCommand_Ack = -126;
    public static final byte ROGCommand_InitializationFinish = -125;

    @IntDef({
            ROGDataType_WithoutData,
            ROGDataType_Integer,
            ROGDataType_String,
            ROGDataType_XML,
            ROGDataType_IntegerArray,
            ROGDataType_XMLWithData
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGDataType {}
    public static final byte ROGDataType_WithoutData = 0;
    public static final byte ROGDataType_Integer = 1;
    public static final byte ROGDataType_String = 2;
    public static final byte ROGDataType_XML = 3;
    public static final byte ROGDataType_IntegerArray = 4;
    public static final byte ROGDataType_XMLWithData = 5;

    @IntDef({
            ROGAckType_NA,
            ROGAckType_Success,
            ROGAckType_Failure,
            ROGAckType_Unknow
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGAckType {}
    public static final byte ROGAckType_NA = 0;
    public static final byte ROGAckType_Success = 1;
    public static final byte ROGAckType_Failure = 2;
    public static final byte ROGAckType_Unknow = 3;

    public static final String header = "ASUS_ROG_GAMING_CENTER";
    /**
     * 56 is the 44 bytes of the UTF-16LE marker, plus 4 single-byte fields, plus two 4-byte ints.
     */
    public static final int packageHeaderLength = 56;
    public @ROGCommand byte command = ROGCommand_NA;
    public @ROGCommand byte replyCommand = ROGCommand_NA;
    public @ROGAckType byte ackType = ROGAckType_NA;
    public @ROGDataType byte dataType = ROGDataType_WithoutData;
    /**
     * GetByteArray writes this value as given and, when it is nonzero, writes all of sendData, so
     * the two should agree for a receiver that reads length bytes.
     */
    public int length = 0;
    public int extendDataSize = 0;
    public byte[] sendData = null;
    public byte[] extendData = null;

    public PackageClass() {

    }

    /**
     * Reads command, replyCommand, ackType and dataType from bytes 0 to 3, then length and
     * extendDataSize as little-endian ints from offsets 4 and 8.
     */
    public PackageClass(final byte[] byteArray) {
        command = byteArray[0];
        replyCommand = byteArray[1];
        ackType = byteArray[2];
        dataType = byteArray[3];
        length = byteArrayToInt(Arrays.copyOfRange(byteArray, 4, 8));
        extendDataSize = byteArrayToInt(Arrays.copyOfRange(byteArray, 8, 12));
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect the package.
     */
    public void AppendSendData(byte[] data) {
        sendData = Arrays.copyOf(data, data.length);
    }

    public void AppendExtendData(byte[] data) {
        extendData = Arrays.copyOf(data, data.length);
    }

    /**
     * Fields are written in the order the receive loop reads them. sendData must be non-null when
     * length is nonzero, and extendData must be non-null when extendDataSize is nonzero.
     */
    public byte[] GetByteArray() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] header = PackageClass.header.getBytes(StandardCharsets.UTF_16LE);
        outputStream.write(header, 0, header.length);

        // ByteArrayOutputStream.write(int) keeps the low 8 bits, so negative command bytes go out
        // as 0x80 to 0xFF.
        outputStream.write(command);
        outputStream.write(replyCommand);
        outputStream.write(ackType);
        outputStream.write(dataType);

        byte[] intArray = intToByteArray(length);
        outputStream.write(intArray, 0, intArray.length);

        intArray = intToByteArray(extendDataSize);
        outputStream.write(intArray, 0, intArray.length);

        if (length != 0) {
            outputStream.write(sendData, 0, sendData.length);
        }

        // Extended bytes are written whenever the size is nonzero, whatever the dataType.
        if (extendDataSize != 0) {
            outputStream.write(extendData, 0, extendData.length);
        }

        return outputStream.toByteArray();
    }

    /**
     * Decodes four bytes least significant first, and masking with 0xFF stops sign extension. For
     * example, 0x10,0,0,0 gives 16 and four 0xFF bytes give -1. The array needs at least 4 bytes.
     */
    public static int byteArrayToInt(byte[] b)
    {
        return   b[0] & 0xFF |
                (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 16 |
                (b[3] & 0xFF) << 24;
    }

    /**
     * Inverse of byteArrayToInt, writing the least significant byte first. For example, 300
     * (0x12C) gives 0x2C, 0x01, 0x00, 0x00.
     */
    public static byte[] intToByteArray(int value)
    {
        return new byte[] {
                (byte)(value & 0xFF),
                (byte)((value >> 8) & 0xFF),
                (byte)((value >> 16) & 0xFF),
                (byte)((value >> 24) & 0xFF) };
    }
}
