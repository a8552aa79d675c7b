/*
 * Converts between raw byte buffers and typed hearing aid data: fixed-size program name records, a
 * counted key/value list, and a gain block that becomes a GraphicEqConfiguration. Multi-byte
 * fields are little-endian, and each method returns null for null or empty input.
 */
package com.realsil.sdk.audioconnect.hearingaid.internal;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.realsil.sdk.audioconnect.hearingaid.HearingAidConstants;
import com.realsil.sdk.audioconnect.hearingaid.algorithm.GraphicEqConfiguration;
import com.realsil.sdk.core.logger.ZLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HearingAidInfoCodec {

    public static SparseArray<String> decodeProgramNames(byte[] programNames) {
        if (programNames == null || programNames.length == 0) {
            return null;
        }
        // Only whole records are read. Trailing bytes that fall short of a full
        // SINGLE_PROGRAM_NAME_BUFF_SIZE record are ignored.
        final int recordCount = programNames.length / HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE;

        ByteBuffer buffer = ByteBuffer.wrap(programNames);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        SparseArray<String> names = new SparseArray<>();
        for (int index = 0; index < recordCount; index++) {
            int offset = index * HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE;
            // Each record begins with a 2-byte unsigned length, capped at the record size minus
            // those 2 bytes so the copy never runs past the record. The name bytes follow it.
            final int nameLength = Math.min(buffer.getShort(offset) & 0xFFFF, HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE - 2);
            if(nameLength == 0){
                // A zero length stores a null entry at that index, which keeps indexes aligned
                // with record positions.
                names.put(index, null);
            }else {
                byte[] nameBytes = new byte[nameLength];
                offset+=2;
                System.arraycopy(programNames, offset, nameBytes, 0, nameBytes.length);
                names.put(index, new String(nameBytes, HearingAidConstants.PROGRAM_NAME_DEFAULT_CHARSET));
            }
        }
        return names;
    }

    public static byte[] encodeProgramNames(SparseArray<String> programNames) {
        if (programNames == null || programNames.size() == 0) {
            return null;
        }
        byte[] bytes = new byte[programNames.size() * HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int index = 0; index < programNames.size(); index++) {
            int offset = index * HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE;
            // Looks up keys 0 to size-1. A key absent from the array yields null and is written as
            // a zero-length record.
            String name = programNames.get(index);
            if (TextUtils.isEmpty(name)) {
                buffer.putShort(offset, (short) 0);
                continue;
            }
            byte[] nameBytes = name.getBytes(HearingAidConstants.PROGRAM_NAME_DEFAULT_CHARSET);
            // Names longer than the record minus its 2-byte length are cut to fit.
            final int nameLength = Math.min(nameBytes.length, HearingAidConstants.SINGLE_PROGRAM_NAME_BUFF_SIZE - 2);
            buffer.putShort(offset, (short) nameLength);
            offset += 2;
            System.arraycopy(nameBytes, 0, bytes, offset, nameLength);
        }
        return bytes;
    }

    public static SparseIntArray decodeSparseIntArray(byte[] value) {
        if (value == null || value.length < 2) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        SparseIntArray array = new SparseIntArray();

        // Bytes 0-1 hold the entry count. Entries start at offset 4, each a 2-byte unsigned key
        // followed by a 1-byte value, so bytes 2-3 are not read.
        short size = buffer.getShort();
        int offset = 4;
        // The loop also stops when fewer than 3 bytes remain. For example, a count of 2 with 9
        // bytes decodes only the entry at offset 4, since 7 + 3 > 9.
        for (short i = 0; i < size && offset + 3 <= value.length; i++) {
            int key = buffer.getShort(offset) & 0xFFFF;
            int v = buffer.get(offset + 2) & 0xFF;
            array.put(key, v);
            offset += 3;
        }
        return array;
    }

    public static GraphicEqConfiguration parseGainInfo(byte[] uiGainInfo) {
        if (uiGainInfo == null || uiGainInfo.length == 0) {
            ZLogger.e("parsing ui gain info failed, info is null or length = 0");
            return null;
        }
        // Requires byte 3, the band count, and then at least 100 + band count bytes, which reaches
        // the end of the lower-gain section. For example, 4 bands need 104 bytes.
        if (uiGainInfo.length < 4 || uiGainInfo.length < 100 + (uiGainInfo[3] & 0xFF)) {
            ZLogger.e("parsing ui gain info failed, info length = " + uiGainInfo.length);
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(uiGainInfo);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte maxVolumeGain = buffer.get(0);
        byte minVolumeGain = buffer.get(1);
        byte balanceGain = buffer.get(2);
        int eqBandNum = buffer.get(3) & 0xFF;

        int offset = 4;
        double[] centralFreqs = new double[eqBandNum];
        for (int i = 0; i < centralFreqs.length; i++) {
            // Frequencies are unsigned 16-bit values starting at offset 4, so 32 bands fill bytes
            // 4 to 67.
            centralFreqs[i] = buffer.getShort(offset) & 0xFFFF;
            offset += 2;
        }

        // Gain sections start at fixed offsets, each sized for 32 channels
        offset = 68;
        double[] maxEqLevelGains = new double[eqBandNum];
        for (int i = 0; i < maxEqLevelGains.length; i++) {
            // Upper gains are signed bytes at 68..99 and lower gains are at 100..131, one per
            // band.
            maxEqLevelGains[i] = buffer.get(offset);
            offset += 1;
        }

        offset = 100;
        double[] minEqLevelGains = new double[eqBandNum];
        for (int i = 0; i < minEqLevelGains.length; i++) {
            minEqLevelGains[i] = buffer.get(offset);
            offset += 1;
        }

        // The block carries no mode, so normal mode is used.
        int mode = 0;

        // A rejected array, such as one with a frequency above 12000 Hz, keeps the builder's
        // four-entry default. So with a valid band count other than 4, build returns null.
        return new GraphicEqConfiguration.Builder()
                .setMode(mode)
                .setMaxVolumeGain(maxVolumeGain)
                .setMinVolumeGain(minVolumeGain)
                .setBalanceGain(balanceGain)
                .setEqChannelNumber(eqBandNum)
                .setEqChannelCenterFrequency(centralFreqs)
                .setMaxEqLevelGain(maxEqLevelGains)
                .setMinEqLevelGain(minEqLevelGains)
                .build();
    }
}
