/*
 * Connects to earbuds through R55ESEarbudsLink with the chip name AB1568, then reads the chip name
 * and the available destination id through LorvevelCommonMgr and checks both answers. Results
 * arrive on LorvevelCommonListener callbacks, which store them in atomic references and count down
 * one shared latch.
 */
package com.lorvevel.libcommon;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.CountDownLatch;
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
        SppLinkParam param = new SppLinkParam(ADDRESS);
        AbstractHost host = R55ESEarbudsLink.connect(app, param, "AB1568");

        AtomicReference<String> chipName = new AtomicReference<>();
        AtomicReference<Byte> partnerType = new AtomicReference<>();
        // Two counts, one per read, so await returns only after both callbacks have fired.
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
        // Both requests are issued before waiting. The order of the two answers does not matter,
        // as each fills its own reference.
        mgr.readChipName();
        mgr.getAvailableDstID();
        R55ESEarbudsLink.await(read);

        // The chip name read back is the one given to connect.
        assertEquals("AB1568", chipName.get());
        // The dstId argument of onNotifyAvailableDstId is 5; the MMI test reads the same 5 as the
        // peer's Type.
        assertEquals(Byte.valueOf((byte) 5), partnerType.get());
    }
}
