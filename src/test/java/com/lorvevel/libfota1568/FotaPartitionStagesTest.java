/*
 * Runs the single-device and TWS partition stages of a 1568 FOTA manager directly, with no link.
 * Each test calls a stage's genRacePackets, reads the packets it would send through getData, and
 * feeds hand-built answers to parsePayloadAndCheckCompeted. The manager reads the image from
 * mFotaInputStream, which an instance initializer of an anonymous subclass sets. Stages are
 * separate objects, so what one learns reaches the next through state outside the stage objects.
 * FotaStage keeps static values such as gRealEraseCmdCount, the TWS chunk map and the part length
 * from setExtReadPartLen; the tests that set the part length reset it in finally.
 */
package com.lorvevel.libfota1568;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorageExt;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_14_ComparePartitionV2Storage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorageExt;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;
import com.lorvevel.standin.ListenerProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The single-device partition stages of a 1568 FOTA run on a three-chunk image: erase status of the
 * whole image, erase of what is not erased, compare by SHA256.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FotaPartitionStagesTest {
    /**
     * Flash address of the image's first byte; every address in the queries and answers below is
     * this plus a multiple of 4096.
     */
    private static final int START = 0x00100000;
    /**
     * 10000 bytes span three 4096-byte chunks, the last one partial: bytes 0 to 4095, 4096 to
     * 8191, and 8192 to 9999 (1808 bytes).
     */
    private final byte[] image = new byte[10000];
    private LorvevelFotaMgr1568 mgr;

    @Before
    public void setUp() {
        // Each byte holds its chunk number plus one (1, 2 or 3), so no two chunks have the same
        // content.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i / 4096 + 1);
        }
        // The instance initializer runs after the superclass constructor, so the stream it sets
        // replaces whatever the constructor left and the stages read this image.
        mgr = new LorvevelFotaMgr1568(new LorvevelLinker(ApplicationProvider.getApplicationContext())) {
            {
                mFotaInputStream = new ByteArrayInputStream(image);
            }
        };
        // Set before any stage is built, since the query and erase addresses asserted below are
        // counted from it.
        mgr.setFotaPartitionStartAddress(START);
    }

    @Test
    public void eraseStatusOfTheWholeImageLeavesOnlyTheChunksNotErasedToErase() {
        FotaStage_13_GetPartitionEraseStatusStorage status = new FotaStage_13_GetPartitionEraseStatusStorage(mgr);
        status.genRacePackets();
        // one query from the start address over the three 4 KB chunks
        byte[] query = nextPayload(status);
        // The payload's first two bytes are skipped; bytes 2 to 5 hold the address and bytes 6 to
        // 9 hold the length.
        assertArrayEquals(Converter.intToByteArray(START), Arrays.copyOfRange(query, 2, 6));
        // The 10000-byte image is queried as whole chunks, so the length is 3 × 4096 = 12288, not
        // 10000.
        assertArrayEquals(Converter.intToByteArray(3 * 4096), Arrays.copyOfRange(query, 6, 10));

        // the middle chunk is erased (bits are read most significant first)
        byte[] answer = answer(START, 3 * 4096, new byte[]{1, 0, 0x40});
        // 93 equals 0x5D, the value answer() writes into byte 1 of the packet. The first answer
        // completes the stage, so the call returns true.
        assertTrue(status.parsePayloadAndCheckCompeted(1075, answer, (byte) 0, 93));
        // Passing the same answer again returns false, so a duplicate is not taken as a second
        // completion.
        assertFalse(status.parsePayloadAndCheckCompeted(1075, answer, (byte) 0, 93));
        assertTrue(status.isCompleted());
        // One chunk is erased and two are not, so no stage is skipped.
        assertEquals(SKIP_TYPE.None, status.getSkipType());

        // This is a new stage object, so it can find chunks 0 and 2 to erase only through state
        // the status stage left, not through the object above.
        FotaStage_11_DiffFlashPartitionEraseStorage erase = new FotaStage_11_DiffFlashPartitionEraseStorage(mgr);
        erase.genRacePackets();
        // gRealEraseCmdCount is static on FotaStage: two erase commands, one for each chunk that
        // is not erased.
        assertEquals(2, FotaStage.gRealEraseCmdCount);
        // getData hands out the packets in order: chunk 0 at START, then chunk 2 at START + 8192;
        // chunk 1 at START + 4096 is left out. In erase payloads the address sits at bytes 5 to 8.
        assertArrayEquals(Converter.intToByteArray(START), Arrays.copyOfRange(nextPayload(erase), 5, 9));
        assertArrayEquals(Converter.intToByteArray(START + 2 * 4096), Arrays.copyOfRange(nextPayload(erase), 5, 9));
    }

    @Test
    public void allChunksErasedSkipsCompareAndErase() {
        FotaStage_13_GetPartitionEraseStatusStorage status = new FotaStage_13_GetPartitionEraseStatusStorage(mgr);
        status.genRacePackets();
        // 0xE0 is 1110 0000: the top three bits mark all three chunks as erased and the low five
        // bits are padding, so the skip type covers the compare and erase stages.
        status.parsePayloadAndCheckCompeted(1075, answer(START, 3 * 4096, new byte[]{1, 0, (byte) 0xE0}), (byte) 0, 93);
        assertTrue(status.isCompleted());
        assertEquals(SKIP_TYPE.CompareErase_stages, status.getSkipType());
    }

    @Test
    public void deviceHoldingTheSameImageSkipsAllWritingStages() {
        // Only the status stage's packet generation runs, with no answer. The compare stage then
        // works over the same image and start address.
        new FotaStage_13_GetPartitionEraseStatusStorage(mgr).genRacePackets();
        FotaStage_14_ComparePartitionV2Storage compare = new FotaStage_14_ComparePartitionV2Storage(mgr);
        compare.genRacePackets();
        // one digest over the chunks before the last, one over the last
        byte[] first = Arrays.copyOfRange(image, 0, 2 * 4096);
        byte[] last = Arrays.copyOfRange(image, 2 * 4096, image.length);
        // Each answer carries the address and length of the span it hashes, as built by shaAnswer.
        // The id here is 1073, where the status stage uses 1075.
        compare.parsePayloadAndCheckCompeted(1073, shaAnswer(START, first), (byte) 0, 0x5D);
        compare.parsePayloadAndCheckCompeted(1073, shaAnswer(START + 2 * 4096, last), (byte) 0, 0x5D);
        assertTrue(compare.isCompleted());
        // Both digests equal those of the image, so the device already holds it and every writing
        // stage is skipped.
        assertEquals(SKIP_TYPE.All_stages, compare.getSkipType());
    }

    @Test
    public void twsEraseStatusInPartsReadsEachAnswerForItsOwnChunks() {
        // Each role gets a 20480-byte image of zeros, which is five chunks.
        LorvevelFotaMgr1568 tws = new LorvevelFotaMgr1568(new LorvevelLinker(ApplicationProvider.getApplicationContext())) {
            {
                mFotaInputStream = new ByteArrayInputStream(new byte[5 * 4096]);
                mFotaInputStreamPartner = new ByteArrayInputStream(new byte[5 * 4096]);
            }
        };
        tws.setFotaPartitionStartAddress(START);
        // Both roles start at the same address, so their answers are told apart only by the role
        // byte and not by address.
        tws.setFotaPartitionStartAddressPartner(START);
        // Static: parts of 16384 bytes hold four chunks per query, so five chunks need two queries
        // per role.
        FotaStage.setExtReadPartLen(4 * 4096);
        try {
            FotaStage_23_TwsGetPartitionEraseStatusStorageExt status = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(tws);
            status.genRacePackets();
            // per role one query over chunks 0-3 (one byte: four bits and four padding bits) and one
            // over chunk 4; the agent's chunks 1 and 4 are erased, none of the partner's
            status.parsePayloadAndCheckCompeted(1075, answer(START, 4 * 4096, new byte[]{1, 0, 0x40}), (byte) 0, 93);
            // The first part's 0x40 is 0100 0000, which marks chunk 1. Here 0x80 sets the top bit,
            // the first and only chunk of this part, which is chunk 4 overall.
            status.parsePayloadAndCheckCompeted(1075, answer(START + 4 * 4096, 4096, new byte[]{1, 0, (byte) 0x80}), (byte) 0, 93);
            byte[] partnerFirst = answer(START, 4 * 4096, new byte[]{1, 0, 0});
            byte[] partnerLast = answer(START + 4 * 4096, 4096, new byte[]{1, 0, 0});
            // Byte 8 is answer()'s role byte, and setting it to 1 marks these as the partner's
            // answers. Their bitmaps are all zero, so no partner chunk is erased.
            partnerFirst[8] = 1;
            partnerLast[8] = 1;
            status.parsePayloadAndCheckCompeted(1075, partnerFirst, (byte) 0, 93);
            status.parsePayloadAndCheckCompeted(1075, partnerLast, (byte) 0, 93);
            assertTrue(status.isCompleted());

            // The agent's chunk map gives one letter per chunk in the map's order, with 'E' where
            // a chunk was found erased.
            StringBuilder erased = new StringBuilder();
            for (FotaStage.PARTITION_DATA chunk : FotaStage.getTwsLeftDeviceDiffPartitions().values()) {
                erased.append(chunk.mIsErased ? 'E' : '-');
            }
            assertEquals("-E--E", erased.toString());
        } finally {
            // Reset even when an assertion fails, so the static part length cannot reach later
            // tests.
            FotaStage.setExtReadPartLen(0);
        }
    }

    @Test
    public void anImageThatFailsToBeReadEndsTheEraseStatusStagesInAnError() {
        // the image's first 4 KB are read, the next read fails
        LorvevelFotaMgr1568 broken = new LorvevelFotaMgr1568(new LorvevelLinker(ApplicationProvider.getApplicationContext())) {
            {
                // The stream returns 0 for the first 4096 reads and then throws. mLeft keeps
                // falling below zero, so every later read throws too, including those of the
                // stages that follow on the same stream.
                mFotaInputStream = new InputStream() {
                    private int mLeft = 4096;

                    @Override
                    public int read() throws IOException {
                        if (mLeft-- > 0) {
                            return 0;
                        }
                        throw new IOException("read failed");
                    }
                };
                // The partner's stream holds 4096 readable bytes, so only the agent's image fails.
                mFotaInputStreamPartner = new ByteArrayInputStream(new byte[4096]);
            }
        };
        List<Object> failures = new ArrayList<>();
        // ListenerProxy passes each listener call as its method name and arguments. Only the first
        // argument of onFailed, the error code, is kept.
        broken.registerLorvevelOtaListener(ListenerProxy.of(LorvevelFotaListener.class, (name, args) -> {
            if (name.equals("onFailed")) {
                failures.add(args[0]);
            }
        }));
        FotaStage.setExtReadPartLen(4 * 4096);
        try {
            // Both stages read the failing agent stream and report EXCEPTION through the listener;
            // two failures in all are expected across them.
            new FotaStage_13_GetPartitionEraseStatusStorageExt(broken).genRacePackets();
            new FotaStage_23_TwsGetPartitionEraseStatusStorage(broken).genRacePackets();
            assertEquals(Arrays.asList(LorvevelFotaErrorEnum.EXCEPTION, LorvevelFotaErrorEnum.EXCEPTION), failures);

            // in parts, the partner's queries still go out: their first answer ends the run
            FotaStage_23_TwsGetPartitionEraseStatusStorageExt tws = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(broken);
            tws.genRacePackets();
            // The error is recorded on the stage itself and is read through isErrorOccurred and
            // getErrorCode rather than the listener list.
            assertTrue(tws.isErrorOccurred());
            assertEquals(LorvevelFotaErrorEnum.EXCEPTION, tws.getErrorCode());
        } finally {
            FotaStage.setExtReadPartLen(0);
        }
    }

    /** The payload of the next packet the stage hands the scheduler (after the 6-byte header). */
    private static byte[] nextPayload(FotaStage stage) {
        byte[] raw = stage.getData();
        return Arrays.copyOfRange(raw, 6, raw.length);
    }

    /** An answer: header, status 0, storage type, role 0, address, length, then the rest. */
    private static byte[] answer(int address, int length, byte[] rest) {
        // The 17 header bytes are laid out as follows: bytes 0 and 1 are set below, bytes 2 to 8
        // stay zero (status, storage type and role 0), bytes 9 to 12 hold the address and bytes 13
        // to 16 the length. rest starts at byte 17.
        byte[] packet = new byte[17 + rest.length];
        packet[0] = 0x15;
        packet[1] = 0x5D;
        System.arraycopy(Converter.intToByteArray(address), 0, packet, 9, 4);
        System.arraycopy(Converter.intToByteArray(length), 0, packet, 13, 4);
        System.arraycopy(rest, 0, packet, 17, rest.length);
        return packet;
    }

    private static byte[] shaAnswer(int address, byte[] data) {
        // The rest is the 32-byte SHA256 digest of data, and the length field is data.length, for
        // example 8192 for the first two chunks.
        return answer(address, data.length, SHA256.calculate(data));
    }
}
