/*
 * Brings LorvevelSDK up against earbuds that answer over a Robolectric Bluetooth socket and checks
 * what it reads. The checks cover the connection states, the FOTA control picked from the chip's
 * answers, the device info, and the firmware versions the relay control asks for. connectDualChip
 * wires the earbuds to the socket's streams, connects and waits for CONNECTED. LorvevelSDK is a
 * singleton reached through getInst, so each test inits the same instance again. The last test
 * holds its gFairLocker from another thread to show that init gives up waiting.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;
import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Connecting to the earbuds over SPP as the firmware update does: the chip's answers pick the FOTA control;
 * then the device info the chosen device control reads (libmmi stages: agent channel, name, version, firmware info).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelSDKTest {
    /**
     * Used both for the socket the earbuds serve and as the device's target address.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The service UUID of both the socket and the connect call.
     */
    private static final UUID SPP_UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF");

    @Test
    public void connectingOverSppReadsTheChipPicksItsFotaControlAndReadsTheDeviceInfo() throws Exception {
        List<Integer> statuses = connectDualChip(false);

        // The expected states are CONNECTING then CONNECTED, with no other state in between or
        // after.
        assertEquals(List.of(LorvevelConnector.CONNECTING, LorvevelConnector.CONNECTED), statuses);
        LorvevelSDK sdk = LorvevelSDK.getInst();
        // The earbuds report an AB1568 dual chip, and the SDK picks the relay FOTA control from
        // those answers.
        assertTrue(sdk.getLorvevelFotaControl() instanceof AB1568RelayFotaControl);

        List<LorvevelBaseMsg> read = new CopyOnWriteArrayList<>();
        CountDownLatch info = new CountDownLatch(1);
        // Only onRead matters here; onChanged is left empty.
        sdk.getLorvevelDeviceControl().getDeviceInfo(new LorvevelDeviceListener() {
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg message) {
                read.add(message);
                info.countDown();
            }
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg message) { }
        });
        R55ESEarbudsLink.await(info);
        assertEquals(LorvevelMessageID.DEVICE_INFO, read.get(0).getMsgID());
        // Entry 0 of the device list the message carries is the agent.
        LorvevelDevice agent = ((List<LorvevelDevice>) read.get(0).getMsgContent()).get(0);
        assertEquals("ASUS R55ES", agent.getDeviceName());
        assertEquals("1.0.0", agent.getFirmwareVer());
        // trim drops any spaces around the vendor id before it is compared.
        assertEquals("0B05", agent.getDeviceVid().trim());
    }

    @Test
    public void theRelayControlAsksBothSidesVersionsForADualRequestAndTheRequestAfterIt() throws Exception {
        // The earbuds have a partner here, so a dual request has a second side to ask.
        connectDualChip(true);
        LorvevelFOTAControl fota = LorvevelSDK.getInst().getLorvevelFotaControl();

        // A Dual request asks both the agent and the partner for their versions.
        FotaInfo dual = fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        Thread.sleep(500); // the partner's version is handed on while its stage is still being ended
        // The no-argument request that follows must also report the versions of both sides.
        FotaInfo next = fota.requestDFUInfo();

        assertEquals("1.0.0", dual.getPartnerFwVersion());
        assertEquals("1.0.0", next.getFwVersion());
        assertEquals("1.0.0", next.getPartnerFwVersion());
    }

    /** Connects the SDK over SPP to dual-chip earbuds; returns the connection states it reported. */
    private List<Integer> connectDualChip(boolean hasPartner) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // BLUETOOTH_CONNECT is granted and the adapter is enabled so the SDK's Bluetooth calls can
        // run.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The socket is made for the same address and UUID the SDK connects with; its shadow's
        // streams carry the two directions of the link.
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        // The earbuds read what the SDK writes from the output sink and answer through the input
        // feeder. The string names the chip they report.
        R55ESEarbudsStandIn earbuds = new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), "AB1568 DUAL_CHIP");
        earbuds.setHasPartner(hasPartner);
        // The earbuds are started before connect, so they are already answering when the SDK's
        // first request arrives.
        earbuds.start();

        List<Integer> statuses = new CopyOnWriteArrayList<>();
        CountDownLatch connected = new CountDownLatch(1);
        LorvevelSDK sdk = LorvevelSDK.getInst();
        // init runs on every call of this helper, always on the same singleton.
        sdk.init(app);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(ADDRESS);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        // Every status is recorded, but the latch opens only on CONNECTED.
        sdk.getLorvevelDeviceConnector().registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            public void onStatusChanged(int status) {
                statuses.add(status);
                if (status == LorvevelConnector.CONNECTED) connected.countDown();
            }
            public void onDataReceived(LorvevelBaseMsg data) { }
        });
        sdk.getLorvevelDeviceConnector().connect(device, new ConnectionUUID(SPP_UUID));

        R55ESEarbudsLink.await(connected);
        return statuses;
    }

    @Test
    public void initReturnsWhenAnotherThreadHoldsTheFlowLockPastItsWait() throws Exception {
        LorvevelSDK sdk = LorvevelSDK.getInst();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            // The holder thread takes the SDK's flow lock and keeps it until release is counted
            // down.
            sdk.gFairLocker.lock();
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            } finally {
                sdk.gFairLocker.unlock();
            }
        });
        holder.start();
        // Waits until the lock is actually taken before init runs.
        held.await();
        try {
            // The lock stays taken beyond init's 3 s wait, so init skips its body and returns.
            sdk.init(ApplicationProvider.getApplicationContext());
            // init has returned without taking the lock.
            assertFalse(sdk.gFairLocker.isHeldByCurrentThread());
        } finally {
            // Releasing and joining in finally frees the lock for later tests on the same
            // singleton.
            release.countDown();
            holder.join();
        }
    }
}
