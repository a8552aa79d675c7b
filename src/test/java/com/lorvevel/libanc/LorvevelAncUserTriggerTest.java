package com.lorvevel.libanc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ANC user trigger over SPP: stopped by the user, its state machine goes to its finish state, asks
 * the earbuds to end the run and reports the result (here a command-response error, as the earbuds
 * refuse the end command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelAncUserTriggerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void aStoppedUserTriggerEndsWithAResult() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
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
        SppLinkParam param = new SppLinkParam(ADDRESS);
        AbstractHost host = linker.connect(param, listeners);
        await(initialized);

        AtomicReference<AncUserTriggerSettings> result = new AtomicReference<>();
        CountDownLatch ended = new CountDownLatch(1);
        LorvevelAncListener listener = (LorvevelAncListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelAncListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                    }
                    if (method.getName().equals("notifyAncUserTriggerResult")) {
                        result.set((AncUserTriggerSettings) args[0]);
                        ended.countDown();
                    }
                    return null;
                });
        LorvevelAncMgr mgr = new LorvevelAncMgr(ADDRESS, host, listener, param);

        mgr.startAncUserTrigger(false, false);
        assertTrue(mgr.stopAncUserTrigger());
        await(ended);

        // CODE_COMMAND_RESPONSE_ERROR
        assertEquals(14, result.get().getStatus());
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", latch.getCount() == 0);
    }
}
