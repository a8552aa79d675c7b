/*
 * Connects LorvevelMmiMgr to earbuds with chip name AB1562 through R55ESEarbudsLink, queues four
 * requests, waits until onStopped fires, then checks the recorded listener calls. Each call is
 * stored as its method name and arguments in one string, so assertions compare whole lines such as
 * the partner check result. The second test needs no link: it parses two key records from one hex
 * string and turns each back into its text.
 */
package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.standin.ListenerProxy;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The 1562 MMI manager runs its stages in turn over SPP: a partner check, the ANC settings saved to
 * the earbuds and read back, then an auto-pause query the earbuds refuse, which stops the flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelMmiMgrTest {

    @Test
    public void ancSettingsAreSavedAndReadBackAndARefusedQueryStopsTheFlow() throws Exception {
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1562"), param);
        // A copy-on-write list so that callbacks can append while another thread reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        mgr.addListener("test", ListenerProxy.of(LorvevelMmiListener.class, (name, args) -> {
            calls.add(name + " " + Arrays.deepToString(args));
            if (name.equals("onStopped")) {
                stopped.countDown();
            }
        }));
        // Makes a refused stage stop the flow and report onStopped, which the wait below depends
        // on.
        mgr.setMgrStopWhenFail(true);
        byte[] anc = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        // All four requests are queued before waiting. The stages run in turn, and the last one,
        // the auto-pause query, is refused.
        mgr.checkPartnerExistence();
        mgr.saveAncData(anc, false);
        mgr.getAncData();
        mgr.getAutoPlayPauseStatus();
        R55ESEarbudsLink.await(stopped);

        // calls.toString() is the failure message, so a failed check prints every recorded call.
        assertTrue(calls.toString(), calls.contains("notifyPartnerIsExisting [true]"));
        assertEquals(5, mgr.getAwsPeerDst().Type);
        assertTrue(calls.toString(), calls.contains("OnRespSuccess [MmiStage_WriteNV]"));
        assertTrue(calls.toString(), calls.contains("notifyReadAncNv [" + Arrays.toString(anc) + "]"));
        // The refused query is reported as -1 before the flow stops.
        assertTrue(calls.toString(), calls.contains("notifyIrOnOff [-1]"));
        // onStopped names the refused stage and is the last call recorded.
        assertEquals("onStopped [MmiStage_IR_GetOnOff]", calls.get(calls.size() - 1));
    }

    @Test
    public void keyRecordsWithDifferentIdsEachSerializeBackToTheirOwnRecord() {
        String tapOnKey1 = "0001550008000000";
        String doubleClickOnKey2 = "0502530008000000";

        // ToStruct turns the 32-character text into two KeyActionInfo records, one per
        // 16-character string. Each record must serialize back to exactly its own text.
        List<KeyActionInfo> keys = KeyActionInfo.ToStruct(tapOnKey1 + doubleClickOnKey2);

        assertEquals(tapOnKey1, keys.get(0).ToString());
        assertEquals(doubleClickOnKey2, keys.get(1).ToString());
    }
}
