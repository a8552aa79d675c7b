/*
 * Builds and parses fixed-layout byte packets. A packet is a text marker, four single-byte fields
 * (command, reply command, ack type, data type), two little-endian int sizes, then optional
 * payload and extended data. GetByteArray assembles the whole frame. The byte-array constructor
 * reads back only the 12 bytes that follow the marker, so a reader must strip the marker first.
 * The public fields are shared state that callers set directly, and the two size fields must be
 * set by hand to match the arrays given to AppendSendData and AppendExtendData.
 */
package com.teltario.rog.librogaccore.connection.cmds;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ROGPackage {
    public static final byte ROGCommand_NA = 0; //nothing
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
     * As a signed Java byte this is sent as 0xF7; the negative commands below go out as 0xFA, 0xFB
     * and so on up to 0xFF for -1.
     */
    public static final byte ROGCommand_UserCenter = -9; //-9

    public static final byte ROGCommand_Disconnect = -6; //--0110
    public static final byte ROGCommand_FreeMemory = -5; //--0101
    public static final byte ROGCommand_DeviceName = -4; //--0100

    public static final byte ROGCommand_OperatingMode = -3; //--0011
    public static final byte ROGCommand_Monitor = -2; //--0010
    public static final byte ROGCommand_DeviceInformation = -1; //--0001

    /**
     * These two go out as 0x82 and 0x83 once read as unsigned bytes.
     */
    public static final byte ROGCommand_Ack = -126;
    public static final byte ROGCommand_InitializationFinish = -125;

    /**
     * Marker annotation with no members and source retention only, so it groups the byte constants
     * for readers but nothing checks it at run time; ROGAckType and ROGDataType below work the
     * same way.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGCommand {
    }

    public static final byte ROGAckType_NA = 0;
    public static final byte ROGAckType_Success = 1;
    public static final byte ROGAckType_Failure = 2;
    public static final byte ROGAckType_Unknow = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGAckType {
    }


    /**
     * Full header size: the 22-character marker in UTF-16LE takes 44 bytes, then four single bytes
     * and two 4-byte ints, so 44 + 4 + 8 = 56.
     */
    public static final int packageHeaderLength = 56;
    /**
     * Written as UTF-16LE, two bytes per character, not one byte per character.
     */
    public static final String header = "ASUS_ROG_GAMING_CENTER";
    public static final byte ROGDataType_WithoutData = 0;
    public static final byte ROGDataType_Integer = 1;
    public static final byte ROGDataType_String = 2;
    public static final byte ROGDataType_XML = 3;
    public static final byte ROGDataType_IntegerArray = 4;
    public static final byte ROGDataType_XMLWithData = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROGDataType {
    }

    public byte command = ROGCommand_NA;
    public byte replyCommand = ROGCommand_NA;
    public byte ackType = ROGAckType_NA;
    public byte dataType = ROGDataType_WithoutData;
    /**
     * Neither size is computed from the arrays. GetByteArray writes a nonzero size's array whole,
     * so the caller keeps each size equal to its array's length.
     */
    public int length = 0;
    public int extendDataSize = 0;
    // 0 - command
    // 1 - reply command
    // 2 - ack type
    // 3 - data type
    // 4~7 - length
    // 8~11 - extend data size
    public byte[] sendData = null;
    public byte[] extendData = null;

    /**
     * Reads b[0..3] as a little-endian int. Masking with 0xFF stops negative bytes from
     * sign-extending, so {0x10, 0, 0, 0} gives 16 and four 0xFF bytes give -1; the array needs at
     * least 4 elements.
     */
    public static int byteArrayToInt(byte[] b) {
        return b[0] & 0xFF
                | (b[1] & 0xFF) << 8
                | (b[2] & 0xFF) << 16
                | (b[3] & 0xFF) << 24;
    }

    /**
     * Inverse of byteArrayToInt, lowest byte first: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    public static byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)
        };
    }

    public ROGPackage() {
    }

    /**
     * Expects the 12 bytes after the marker, not the full 56-byte header: offsets 0 to 3 are the
     * single-byte fields, 4 to 7 and 8 to 11 the sizes. The parameter hides the static header
     * field, and the payload arrays stay null until appended.
     */
    public ROGPackage(byte[] header) {
        command = header[0];
        replyCommand = header[1];
        ackType = header[2];
        dataType = header[3];
        length = byteArrayToInt(Arrays.copyOfRange(header, 4, 8));
        extendDataSize = byteArrayToInt(Arrays.copyOfRange(header, 8, 12));
    }

    /**
     * Stores a copy, so later edits to the caller's array don't reach the packet; length is not
     * updated here.
     */
    public void AppendSendData(byte[] sendData) {
        this.sendData = Arrays.copyOf(sendData, sendData.length);
    }

    public void AppendExtendData(byte[] extendData) {
        this.extendData = Arrays.copyOf(extendData, extendData.length);
    }

    /**
     * Writes marker, the four bytes, length, extendDataSize, then the payloads; with both sizes
     * zero the result is exactly 56 bytes.
     */
    public byte[] GetByteArray() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] dataFrame;
        dataFrame = header.getBytes(StandardCharsets.UTF_16LE);
        outputStream.write(dataFrame, 0, dataFrame.length);
        outputStream.write(command);
        outputStream.write(replyCommand);
        outputStream.write(ackType);
        outputStream.write(dataType);

        dataFrame = intToByteArray(length);
        outputStream.write(dataFrame, 0, dataFrame.length);
        dataFrame = intToByteArray(extendDataSize);
        outputStream.write(dataFrame, 0, dataFrame.length);

        // The check is on the size field, not the array. With length 0 any sendData is left out,
        // and with length nonzero sendData must already be set.
        if (length != 0) {
            outputStream.write(sendData, 0, sendData.length);
        }
        if (extendDataSize != 0) {
            outputStream.write(extendData, 0, extendData.length);
        }

        return outputStream.toByteArray();
    }
}
