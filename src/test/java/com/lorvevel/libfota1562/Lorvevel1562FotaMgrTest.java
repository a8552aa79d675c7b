/*
 * Tests Lorvevel1562FotaMgr in two ways. The first two tests connect a LorvevelLinker over a
 * Robolectric Bluetooth socket whose streams are served by R55ESEarbudsStandIn, then wait on the
 * Recorder listener's completed latch. The other two need no link: one checks that an unreadable
 * file starts nothing, and the other feeds hand-built answers straight into the erase status and
 * compare stages and reads the skip type each chooses. The static
 * FotaStage.gRespQueryPartitionInfos is set first, since it holds the partition (address 0x10000)
 * those answers refer to.
 */
package com.lorvevel.libfota1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.model.FotaSingleSettings;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_13_GetEraseStatus;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_14_ComparePartition;
import com.lorvevel.libfota1562.stage.forTws.RespQueryPartitionInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;
import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/** The 1562 FOTA manager runs its stages over SPP; the erase status and compare decide which stages are skipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Lorvevel1562FotaMgrTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void agentFileSystemVersionIsReadOverSpp() throws Exception {
        Recorder recorder = new Recorder();
        Lorvevel1562FotaMgr mgr = connect(recorder);

        // The wait is on notifyCompleted, while the version arrives through
        // onFileSystemVersionReceived and is kept in the volatile fsVersion.
        mgr.getRofsVersion(AgentPartnerEnum.AGENT);
        R55ESEarbudsLink.await(recorder.completed);

        // The stand-in has no file system partition: it answers the read with an error status.
        assertEquals("Empty", recorder.fsVersion);
    }

    @Test
    public void nvrFileIsWrittenToTheAgentKeyByKey() throws Exception {
        Recorder recorder = new Recorder();
        Lorvevel1562FotaMgr mgr = connect(recorder);
        File nvr = File.createTempFile("update", ".nvr");
        nvr.deleteOnExit();
        // Records of key (2 bytes LE), length (2 bytes LE), value.
        Files.write(nvr.toPath(), new byte[]{0x01, (byte) 0xF2, 0x02, 0x00, 0x11, 0x22, 0x02, (byte) 0xF2, 0x01, 0x00, 0x33});
        FotaSingleSettings settings = new FotaSingleSettings();
        settings.actionEnum = FotaSingleActionEnum.UpdateNvr;

        mgr.setBackgroundMode(true);
        // Returns true once the file is read and the run starts; the outcome of the run comes
        // later through the Recorder.
        assertTrue(mgr.startSingleFota(nvr.getPath(), settings, AgentPartnerEnum.AGENT.getId()));
        R55ESEarbudsLink.await(recorder.completed);

        // Each key's reclaim and write were answered with success, then the agent was reset.
        assertEquals("Completed:FotaStage_05_DetachReset", recorder.completedMsg);
        // Counts notifyError calls over the whole run, so any refused stage fails the test even
        // though completion was reached.
        assertEquals(0, recorder.errors);
    }

    @Test
    public void nvrFileThatCannotBeReadStartsNothing() {
        Lorvevel1562FotaMgr mgr = new Lorvevel1562FotaMgr(ApplicationProvider.getApplicationContext());
        FotaSingleSettings settings = new FotaSingleSettings();
        settings.actionEnum = FotaSingleActionEnum.UpdateNvr;

        // The manager is built from a context alone with no link. This checks only that a path
        // that cannot be opened makes startSingleFota return false.
        assertFalse(mgr.startSingleFota(new File("missing.nvr").getAbsolutePath(), settings, AgentPartnerEnum.AGENT.getId()));
    }

    @Test
    public void eraseStatusAndCompareSkipTheStagesTheBlocksDoNotNeed() {
        Lorvevel1562FotaMgr mgr = new Lorvevel1562FotaMgr(ApplicationProvider.getApplicationContext());
        RespQueryPartitionInfo partition = new RespQueryPartitionInfo();
        partition.Recipient = (byte) 0xFF;
        partition.Address = Converter.intToByteArray(0x10000);
        // Static, so it stays set after this test, and the stages built below work on this one
        // partition.
        FotaStage.gRespQueryPartitionInfos = new RespQueryPartitionInfo[]{partition};
        // Two 4096-byte blocks of one repeated byte, so block 1 runs from 0x11000 to 0x11FFF.
        byte[] image = new byte[8192];
        Arrays.fill(image, (byte) 0x5A);

        // Block 0 is erased, block 1 is not: only block 1 is compared.
        FotaStage_13_GetEraseStatus eraseStatus = new FotaStage_13_GetEraseStatus(mgr, new ByteArrayInputStream(image));
        eraseStatus.genRacePackets();
        // 0x80 sets only the most significant bitmap bit, marking block 0 erased, so block 1 is
        // left to compare and nothing is skipped yet. 0x0433 is the 1075 the 1568 erase status
        // test passes.
        eraseStatus.handleResp(0x0433, eraseStatusAnswer((byte) 0x80), 0x5D);
        assertTrue(eraseStatus.isCompleted());
        assertEquals(ILorvevelFotaStage.SKIP_TYPE.None, eraseStatus.getSkipType());

        // Block 1 already holds the image: only the erased block 0 is programmed, with no erase.
        FotaStage_14_ComparePartition compare = new FotaStage_14_ComparePartition(mgr);
        compare.genRacePackets();
        byte[] block1 = Arrays.copyOfRange(image, 4096, 8192);
        // The address 0x11000 is 0x10000 + 4096, block 1's start, and the hash is that block's
        // SHA-256, so the device already holds it. Only the erased block 0 still needs writing,
        // hence Erase_stages.
        compare.handleResp(0x0431, shaAnswer(0x11000, SHA256.calculate(block1)), 0x5D);
        assertTrue(compare.isCompleted());
        assertEquals(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, compare.getSkipType());

        // Block 1 differs: it must be erased, nothing is skipped.
        FotaStage_14_ComparePartition compareAgain = new FotaStage_14_ComparePartition(mgr);
        compareAgain.genRacePackets();
        // Thirty-two zero bytes do not match the digest of block 1, so block 1 must be erased and
        // rewritten.
        compareAgain.handleResp(0x0431, shaAnswer(0x11000, new byte[32]), 0x5D);
        assertTrue(compareAgain.isCompleted());
        assertEquals(ILorvevelFotaStage.SKIP_TYPE.None, compareAgain.getSkipType());

        // Every block erased: compare and erase are skipped.
        FotaStage_13_GetEraseStatus allErased = new FotaStage_13_GetEraseStatus(mgr, new ByteArrayInputStream(image));
        allErased.genRacePackets();
        // 0xC0 sets the top two bits, one per block, so both blocks are erased and neither compare
        // nor erase is needed.
        allErased.handleResp(0x0433, eraseStatusAnswer((byte) 0xC0), 0x5D);
        assertEquals(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, allErased.getSkipType());
    }

    /** Status, recipient, storage type, erase method, address, length, bitmap size (LE) and bitmap. */
    private static byte[] eraseStatusAnswer(byte bitmap) {
        // Address 0x10000 at 10 to 13 and length 8192 at 14 to 17 cover both 4096-byte blocks. One
        // bitmap byte is therefore enough: its size of 1 sits at 18 (little endian) and the byte
        // itself at 20, with its top two bits standing for the blocks.
        byte[] raw = new byte[21];
        raw[1] = 0x5D;
        System.arraycopy(Converter.intToByteArray(0x10000), 0, raw, 10, 4);
        System.arraycopy(Converter.intToByteArray(8192), 0, raw, 14, 4);
        raw[18] = 1;
        raw[20] = bitmap;
        return raw;
    }

    /** Status, storage type, role, address, length and the 32-byte hash. */
    private static byte[] shaAnswer(int address, byte[] sha256) {
        // Seventeen bytes of fields come before the 32-byte hash at 17 to 48. The length is always
        // 4096, one block.
        byte[] raw = new byte[49];
        raw[1] = 0x5D;
        System.arraycopy(Converter.intToByteArray(address), 0, raw, 9, 4);
        System.arraycopy(Converter.intToByteArray(4096), 0, raw, 13, 4);
        System.arraycopy(sha256, 0, raw, 17, 32);
        return raw;
    }

    /**
     * Order matters here. The socket and R55ESEarbudsStandIn are set up and started before
     * linker.connect. The manager is built only after onHostInitialized, which follows the
     * linker.init issued from onHostConnected.
     */
    private static Lorvevel1562FotaMgr connect(Recorder recorder) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The permission and an enabled adapter let the linker's Bluetooth calls go ahead under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Created ahead of the linker so that this socket's shadow can hand its output sink and
        // input feeder to R55ESEarbudsStandIn.
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), "AB1562").start();

        LorvevelLinker linker = new LorvevelLinker(app);
        CountDownLatch initialized = new CountDownLatch(1);
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            public void onHostConnected() { linker.init(ADDRESS); }
            public void onHostInitialized() { initialized.countDown(); }
            public void onHostDisconnected() { }
            public void onHostError(int errCode) { }
            public void onHostWaitingConnectable() { }
        });
        linker.connect(new SppLinkParam(ADDRESS), listeners);
        R55ESEarbudsLink.await(initialized);

        Lorvevel1562FotaMgr mgr = new Lorvevel1562FotaMgr(ADDRESS, linker);
        mgr.addListener("test", recorder);
        return mgr;
    }

    private static class Recorder implements Lorvevel1562FotaListener {
        final CountDownLatch completed = new CountDownLatch(1);
        /**
         * Volatile so values written by callbacks are seen by the test thread. completedMsg is set
         * before countDown, so after await it is already visible.
         */
        volatile String completedMsg;
        volatile String fsVersion;
        volatile int errors;

        public void notifyError(int stageEnum, int errorEnum, String errorMsg) { errors++; }
        public void notifyCompleted(String msg) { completedMsg = msg; completed.countDown(); }
        public void notifyInterrupted(String msg) { }
        public void notifyStatus(String msg) { }
        public void onBatteryStatusReceived(byte alertBatteryStatus, int batteryRemainCapacity) { }
        public void onAvailableDualActionUpdated(FotaDualActionEnum fotaDualActionEnum) { }
        public void onDualFotaInfoUpdated(FotaDualInfo fotaDualInfo) { }
        public void onAvailableSingleActionUpdated(FotaSingleActionEnum fotaSingleActionEnum) { }
        public void onSingleFotaInfoUpdated(FotaSingleInfo fotaSingleInfo) { }
        public void onProgressUpdated(String partition, int imagePercentage, int devicePercentage, int Ic, int phase) { }
        public void onFileSystemTypeReceived(boolean isImportant) { }
        public void onFileSystemVersionReceived(AgentPartnerEnum partner, String version) { fsVersion = version; }
    }
}
