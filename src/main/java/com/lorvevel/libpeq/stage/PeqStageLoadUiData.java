/*
 * Reads the NV key given by the caller through race 0x0A00 and decodes the content. The layout is
 * a length at payload offsets 6 and 7 and the data from offset 8. The data holds a band count,
 * 14-byte band records, a 4-byte master gain and an auto-rescale byte. Any parse failure is caught
 * and reported as null, and the stage completes either way.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * Reads a PEQ UI data NV key and hands the PEQ to the listeners (null when the key holds none),
 * in the form PeqUiDataStru.getRaw saves it.
 */
public class PeqStageLoadUiData extends PeqStage {
    private final byte[] mQueryId;

    public PeqStageLoadUiData(LorvevelPeqMgr mgr, byte[] queryId) {
        super(mgr);
        mQueryId = queryId;
        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    protected final RacePacket genCmd() {
        return genReadNvKeyPacket(mQueryId);
    }

    @Override
    final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        PeqUiDataStru stru = null;
        try {
            // bytesToU16 takes the high byte first, so passing payload[7] before payload[6] reads
            // a little-endian length: bytes 0x2A then 0x00 give 42.
            int length = Converter.bytesToU16(payload[7], payload[6]);
            // Arrays.copyOfRange pads with zeros when the reply holds fewer than length bytes
            // after offset 8, so a short reply yields zeros rather than an exception here.
            byte[] raw = Arrays.copyOfRange(payload, 8, 8 + length);
            int bandCount = Converter.bytesToU16(raw[1], raw[0]);
            PeqBandInfo[] bands = new PeqBandInfo[bandCount];
            int offset = 2;
            // Each record is 14 bytes: byte +1 is the first constructor argument and byte +0 the
            // last, with hundredths values at +2, +6 and +10. After two bands offset is 2 + 28 =
            // 30, where the master gain starts.
            for (int i = 0; i < bandCount; i++, offset += 14) {
                bands[i] = new PeqBandInfo(raw[offset + 1],
                        readHundredths(raw, offset + 2),
                        readHundredths(raw, offset + 6),
                        readHundredths(raw, offset + 10),
                        raw[offset]);
            }
            PeqUiDataStru parsed = new PeqUiDataStru(bands);
            // offset now points just past the last band; the gain takes 4 bytes and the flag sits
            // at offset + 4.
            parsed.setMasterGain(readHundredths(raw, offset));
            parsed.setAutoRescale(raw[offset + 4] != 0);
            stru = parsed;
        } catch (Exception e) {
            gLogger.d(TAG, "no PEQ UI data: " + e);
        }
        gLorvevelPeqListenerMgr.OnLoadPeqUiData(stru);
        mIsCompleted = true;
    }

    /**
     * Reads 4 little-endian bytes as a signed int and divides by 100, so 2C 01 00 00 gives 300,
     * that is 3.0, and 9C FF FF FF gives -1.0.
     */
    private static float readHundredths(byte[] raw, int offset) {
        return Converter.bytesToInt32(Arrays.copyOfRange(raw, offset, offset + 4)) / 100f;
    }
}
