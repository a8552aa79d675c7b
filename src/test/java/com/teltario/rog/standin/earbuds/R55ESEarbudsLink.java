package com.teltario.rog.standin.earbuds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: the program's SPP link to an R55ESEarbudsStandIn, up and initialised. */
public final class R55ESEarbudsLink {
    private R55ESEarbudsLink() {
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

    /** Runs the main looper until the latch opens (10 s at most). */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", latch.getCount() == 0);
    }
}
