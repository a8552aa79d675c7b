package com.lorvevel.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.teltario.rog.standin.earbuds.R55ESEarbudsStandIn;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/** Test helper: an initialized RACE host over SPP to the earbuds stand-in, and listeners that report each call. */
public final class EarbudsSppLink {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final SppLinkParam PARAM = new SppLinkParam(ADDRESS);

    private EarbudsSppLink() {
    }

    public static AbstractHost connect(String chipName) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), chipName).start();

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
        AbstractHost host = linker.connect(PARAM, listeners);
        await(initialized);
        return host;
    }

    /** A listener of the given interface that hands each call (method name, arguments) to onCall. */
    public static <T> T listener(Class<T> type, BiConsumer<String, Object[]> onCall) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            onCall.accept(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", latch.getCount() == 0);
    }
}
