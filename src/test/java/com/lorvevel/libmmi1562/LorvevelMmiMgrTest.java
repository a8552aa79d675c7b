package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The 1562 MMI manager runs its stages in turn over SPP: a partner check, then an NV write the earbuds refuse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelMmiMgrTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void partnerIsReportedAndARefusedAncWriteStopsTheFlow() throws Exception {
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

        // every listener call, as "name args"
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        LorvevelMmiListener listener = (LorvevelMmiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LorvevelMmiListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                    }
                    calls.add(method.getName() + " " + (args == null ? "" : Arrays.deepToString(args)));
                    if (method.getName().equals("onStopped")) {
                        stopped.countDown();
                    }
                    return null;
                });
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(ADDRESS, host, param);
        mgr.addListener("test", listener);
        mgr.setMgrStopWhenFail(true);

        mgr.checkPartnerExistence();
        mgr.saveAncData(new byte[12], false);
        await(stopped);

        assertTrue(calls.toString(), calls.contains("notifyPartnerIsExisting [true]"));
        assertTrue(calls.toString(), calls.contains("OnRespSuccess [MmiStageGetAvaDst]"));
        assertEquals("onStopped [MmiStage_WriteNV]", calls.get(calls.size() - 1));
        assertEquals(mgr.getAwsPeerDst().Type, 5);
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
