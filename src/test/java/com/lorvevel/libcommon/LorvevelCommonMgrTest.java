package com.lorvevel.libcommon;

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

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Device info read on connect: the link comes up over SPP and the chip name and partner are read over RACE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelCommonMgrTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void chipNameAndPartnerAreReadFromTheEarbudsOverSpp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UuidTable.LORVEVEL_SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        new R55ESEarbudsStandIn(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder(), "AB1568").start();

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

        AtomicReference<String> chipName = new AtomicReference<>();
        AtomicReference<Byte> partnerType = new AtomicReference<>();
        CountDownLatch read = new CountDownLatch(2);
        LorvevelCommonMgr mgr = new LorvevelCommonMgr(ADDRESS, host, new LorvevelCommonListener() {
            public void OnRespSuccess(String stageName) { }
            public void onStopped(String stageName) { }
            public void onResponseTimeout() { }
            public void onNotifyReadChipName(boolean result, String name) { chipName.set(name); read.countDown(); }
            public void onNotifyReadDeviceType(byte linkType, byte subType) { }
            public void onNotifyReadDeviceRole(boolean isSucc, byte role) { }
            public void onNotifyAvailableDstId(byte dstId, byte avaDstId) { partnerType.set(dstId); read.countDown(); }
            public void onNotifyReadNvdmVersion(boolean isSuccess, byte version) { }
        }, param);
        mgr.readChipName();
        mgr.getAvailableDstID();
        await(read);

        assertEquals("AB1568", chipName.get());
        assertEquals(Byte.valueOf((byte) 5), partnerType.get());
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
