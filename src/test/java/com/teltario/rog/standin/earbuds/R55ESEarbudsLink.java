/*
 * Connects the program's Bluetooth link code to R55ESEarbudsStandIn through Robolectric's shadows.
 * Both setups grant BLUETOOTH_CONNECT, enable the default adapter and attach earbuds to the RFCOMM
 * socket made for the link UUID. connect lets LorvevelLinker connect and initialise, and await
 * runs the main looper until a latch opens. earbudsForUpdate also restores the socket and A2DP on
 * reboot, and packageWithVersion writes an image to update with.
 */
package com.teltario.rog.standin.earbuds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: the program's SPP link to an R55ESEarbudsStandIn, up and initialised. */
public final class R55ESEarbudsLink {
    private R55ESEarbudsLink() {
    }

    public static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Earbuds for a firmware update, on the socket the program will open: when they reboot after
     * the commit they take a new socket and their A2DP comes back, which the link waits for.
     */
    public static R55ESEarbudsStandIn earbudsForUpdate(Application app) throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID));
        // The earbuds read what the program writes through the output sink and answer through the
        // input feeder.
        R55ESEarbudsStandIn earbuds = new R55ESEarbudsStandIn(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), "AB1568");
        // On reboot, the device's shadow state is reset and a new socket gets new earbuds built
        // from the old ones. Only then is the device reported connected on A2DP, so a link waiting
        // for A2DP finds the earbuds already serving.
        earbuds.setOnReboot(() -> {
            ShadowBluetoothDevice.reset();
            try {
                ShadowBluetoothSocket next = shadowOf(device.createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID));
                new R55ESEarbudsStandIn(earbuds, next.getOutputStreamSink(), next.getInputStreamFeeder()).start();
            } catch (IOException e) {
                // The Runnable cannot throw IOException, so it is wrapped in an unchecked
                // exception.
                throw new IllegalStateException(e);
            }
            shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        });
        earbuds.start();
        return earbuds;
    }

    /** A package of three and a half 4 KB chunks whose header (records from 0x100) names its version. */
    public static File packageWithVersion(String version) throws IOException {
        // The image is 14 × 1024 = 14336 bytes, three and a half 4096-byte chunks, filled with the
        // bytes of i*7.
        byte[] image = new byte[14 * 1024];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        // The 4-byte record goes at 0x100 (256), with the version's length in its third byte. The
        // version's bytes follow at 0x104, so a five-character version fills bytes 260 to 264.
        byte[] header = {0x13, 0, (byte) version.length(), 0};
        System.arraycopy(header, 0, image, 0x100, 4);
        System.arraycopy(version.getBytes(), 0, image, 0x104, version.length());
        File file = File.createTempFile("r55es", ".bin");
        Files.write(file.toPath(), image);
        return file;
    }

    public static AbstractHost connect(Application app, SppLinkParam param, String chipName) throws Exception {
        String address = param.getLinkAddress();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), chipName).start();

        LorvevelLinker linker = new LorvevelLinker(app);
        CountDownLatch initialized = new CountDownLatch(1);
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("test", new HostStateListener() {
            // init is called only once the host reports a connection; onHostInitialized then opens
            // the latch that connect waits on.
            public void onHostConnected() { linker.init(address); }
            public void onHostInitialized() { initialized.countDown(); }
            public void onHostDisconnected() { }
            public void onHostError(int errCode) { }
            public void onHostWaitingConnectable() { }
        });
        AbstractHost host = linker.connect(param, listeners);
        await(initialized);
        return host;
    }

    /** Runs the main looper until the latch opens (30 s at most: an update waits for the earbuds' reboot). */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            // Each pass advances the main looper by 10 ms of shadow time, then waits up to 10 ms
            // of real time for the latch, so work posted to the main thread and work on other
            // threads both run. After 30 s of real time, the assertion fails.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", latch.getCount() == 0);
    }
}
