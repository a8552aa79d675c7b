package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.standin.EarbudsSppLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The 1562 MMI manager runs its stages in turn over SPP: a partner check, then an NV write the earbuds refuse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelMmiMgrTest {

    @Test
    public void partnerIsReportedAndARefusedAncWriteStopsTheFlow() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(EarbudsSppLink.ADDRESS, EarbudsSppLink.connect("AB1562"), EarbudsSppLink.PARAM);
        mgr.addListener("test", EarbudsSppLink.listener(LorvevelMmiListener.class, (name, args) -> {
            calls.add(name + " " + Arrays.deepToString(args));
            if (name.equals("onStopped")) {
                stopped.countDown();
            }
        }));
        mgr.setMgrStopWhenFail(true);

        mgr.checkPartnerExistence();
        mgr.saveAncData(new byte[12], false);
        EarbudsSppLink.await(stopped);

        assertTrue(calls.toString(), calls.contains("notifyPartnerIsExisting [true]"));
        assertTrue(calls.toString(), calls.contains("OnRespSuccess [MmiStageGetAvaDst]"));
        assertEquals("onStopped [MmiStage_WriteNV]", calls.get(calls.size() - 1));
        assertEquals(5, mgr.getAwsPeerDst().Type);
    }
}
