/*
 * Reads the whole file into memory and walks its records front to back. The resulting list is
 * stored only when every byte was consumed by whole records; any failure keeps the previous list,
 * which is null before the first success.
 */
package com.lorvevel.libmmi.parser;

import com.lorvevel.libmmi.model.NvrDescriptor;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads an NVR bin file: a run of records, each a 2-byte little-endian NV key, a 2-byte
 * little-endian value length and the value, into NvrDescriptors (key and value as hex strings).
 */
public class NvrBinParser {
    private final String mFilePath;
    private List<NvrDescriptor> mListNvrDescriptor;

    public NvrBinParser(String filePath) {
        mFilePath = filePath;
    }

    /** @return false when the file can't be read or a record runs past its end */
    public final boolean startParse() {
        byte[] content;
        try {
            content = Files.readAllBytes(new File(mFilePath).toPath());
        } catch (IOException | RuntimeException e) {
            return false;
        }
        List<NvrDescriptor> list = new ArrayList<>();
        int i = 0;
        while (i + 4 <= content.length) {
            // Example: bytes 01 F0 02 00 AA BB give key 0xF001, formatted as "F001", then length 2
            // and value AA BB, after which i is 6.
            int key = (content[i] & 0xFF) | (content[i + 1] & 0xFF) << 8;
            int len = (content[i + 2] & 0xFF) | (content[i + 3] & 0xFF) << 8;
            i += 4;
            if (i + len > content.length) {
                return false;
            }
            byte[] value = new byte[len];
            System.arraycopy(content, i, value, 0, len);
            i += len;
            list.add(new NvrDescriptor(String.format(Locale.US, "%04X", key), Converter.byte2HexStr(value)));
        }
        // One to three trailing bytes, too few for a header, end the loop early and fail here; an
        // empty file yields an empty list and true.
        if (i != content.length) {
            return false;
        }
        mListNvrDescriptor = list;
        return true;
    }

    public final List<NvrDescriptor> getListNvrDescriptor() {
        return mListNvrDescriptor;
    }
}
