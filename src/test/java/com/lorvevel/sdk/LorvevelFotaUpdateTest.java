package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;
import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A firmware update of both earbuds over SPP, driven through the SDK's FOTA control as
 * R55ESSppFotaHelper drives it: connect, ask both versions, transfer the package, commit on reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelFotaUpdateTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    final List<FotaStatus> mStatuses = new CopyOnWriteArrayList<>();
    private final List<Integer> mProgress = new CopyOnWriteArrayList<>();
    private final CountDownLatch mEnded = new CountDownLatch(1);

    /** Ends the link as R55ESSppFotaHelper.stop does (the SDK is one for the whole run). */
    @After
    public void stop() {
        System.clearProperty("r55es.standin.failPageProgram");
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        connector.setReopenFlag(false);
        connector.disconnect();
        connector.destroy();
    }

    @Test
    public void updateTransfersThePackageToBothEarbudsAndCommits() throws Exception {
        FotaInfo before = update();

        assertEquals("1.0.0", before.getFwVersion());
        assertEquals("1.0.0", before.getPartnerFwVersion());
        assertEquals(List.of(FotaStatus.STATUS_STARTED, FotaStatus.STATUS_REBOOT, FotaStatus.STATUS_SUCCEED), mStatuses);
        assertTrue(mProgress.contains(50));
        assertEquals(100, (int) mProgress.get(mProgress.size() - 1));
        FotaInfo after = LorvevelSDK.getInst().getLorvevelFotaControl().requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.0.2", after.getFwVersion());
        assertEquals("1.0.2", after.getPartnerFwVersion());
    }

    /** Runs the update to its end; returns both versions asked before it. */
    FotaInfo update() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        UUID uuid = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF");
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        R55ESEarbudsStandIn earbuds = new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), "AB1568");
        earbuds.start();
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        CountDownLatch connected = new CountDownLatch(1);
        LorvevelSDK sdk = LorvevelSDK.getInst();
        sdk.init(app);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        sdk.getLorvevelDeviceConnector().registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            public void onStatusChanged(int status) {
                if (status == LorvevelConnector.CONNECTED) connected.countDown();
                if (status == LorvevelConnector.DISCONNECTED) comeBackAfterReboot(earbuds, uuid, a2dp);
            }
            public void onDataReceived(LorvevelBaseMsg data) { }
        });
        sdk.getLorvevelDeviceConnector().connect(device, new ConnectionUUID(uuid));
        R55ESEarbudsLink.await(connected);

        LorvevelFOTAControl fota = sdk.getLorvevelFotaControl();
        fota.registerOTAStatusListener(new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
            public void onFotaStatusChanged(FotaStatus status) {
                mStatuses.add(status);
                if (status == FotaStatus.STATUS_REBOOT) fota.applyNewFirmware(30);
                if (status != FotaStatus.STATUS_STARTED && status != FotaStatus.STATUS_REBOOT) mEnded.countDown();
            }
            public void onFotaProgressChanged(int progress) { mProgress.add(progress); }
        });
        File image = packageWithVersion("1.0.2");
        FotaInfo[] before = new FotaInfo[1];
        new Thread(() -> {
            before[0] = fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
            FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, image.getAbsolutePath(), image.getAbsolutePath());
            settings.setFotaMode(FotaSettings.FotaModeEnum.Adaptive);
            settings.setBatteryLevelThrd(30);
            fota.startDataTransfer(settings, null);
        }).start();
        R55ESEarbudsLink.await(mEnded);
        return before[0];
    }

    /** The rebooted earbuds take a new link and their audio is back, which the program waits for. */
    private static void comeBackAfterReboot(R55ESEarbudsStandIn earbuds, UUID uuid, BluetoothA2dp a2dp) {
        try {
            ShadowBluetoothDevice.reset();
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
            ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(uuid));
            new R55ESEarbudsStandIn(earbuds, socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
            shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A package of three and a half 4 KB chunks whose header (from 0x100) names its version. */
    private static File packageWithVersion(String version) throws Exception {
        byte[] image = new byte[14 * 1024];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        byte[] header = {0x13, 0, (byte) version.length(), 0};
        System.arraycopy(header, 0, image, 0x100, 4);
        System.arraycopy(version.getBytes(), 0, image, 0x104, version.length());
        File file = File.createTempFile("r55es", ".bin");
        Files.write(file.toPath(), image);
        return file;
    }
}
