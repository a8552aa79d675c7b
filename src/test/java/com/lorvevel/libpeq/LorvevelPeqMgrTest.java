/*
 * Saves PEQ UI data into slot 1 of the agent earbud and loads it back, and loads slot 2, which no
 * test writes. Both go through a PEQ manager attached to a host connected to simulated earbuds.
 * Every listener callback becomes one queued event: an action, an "error " or "timeout " string,
 * "no data", or the loaded data. next() takes these events off in order while it drives the paused
 * main looper, so each test checks the manager's callbacks as one ordered sequence.
 */
package com.lorvevel.libpeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.libpeq.model.PeqBandInfo;
import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** PEQ UI data written to the earbuds' NV keys over SPP and read back through the PEQ stages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelPeqMgrTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Filled only by the listener callbacks and drained only by next(). A FIFO queue keeps the
     * events in the order the manager reported them.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private LorvevelPeqMgr mMgr;

    @Before
    public void connect() throws Exception {
        // Each test builds a fresh host and manager. The same link parameter object goes to both
        // of them.
        Application app = ApplicationProvider.getApplicationContext();
        SppLinkParam param = new SppLinkParam(ADDRESS);
        AbstractHost host = R55ESEarbudsLink.connect(app, param, "AB1568");
        mMgr = new LorvevelPeqMgr(ADDRESS, host, new LorvevelPeqListener() {
            public void OnActionCompleted(LorvevelPeqMgr.Action action) { mEvents.add(action); }
            public void OnActionError(LorvevelPeqMgr.Action action) { mEvents.add("error " + action); }
            // Mapping null to "no data" keeps null out of the queue, because a LinkedBlockingQueue
            // throws on null. It also lets an empty slot be checked as an ordinary event.
            public void OnLoadPeqUiData(PeqUiDataStru stru) { mEvents.add(stru == null ? "no data" : stru); }
            public void OnLoadPeqUiExtData(PeqUiExtDataStru stru) { }
            public void OnResponseTimeout(String stageName) { mEvents.add("timeout " + stageName); }
            public void OnLoadBackupPeqSubContent() { }
        }, param);
    }

    @Test
    public void savedPeqIsReadBackAsSaved() throws Exception {
        PeqUiDataStru saved = new PeqUiDataStru(new PeqBandInfo[]{
                new PeqBandInfo((byte) 2, 1000f, 500f, 6.5f, (byte) 1),
                new PeqBandInfo((byte) 3, 120f, 60f, -3f, (byte) 1),
                new PeqBandInfo((byte) 2, 0f, 0f, 0f, (byte) 0)});
        saved.setMasterGain(-2.5f);
        saved.setAutoRescale(true);

        // The SaveUiData completion must arrive before the load is asked for, so the load reads
        // the data that was just written.
        mMgr.savePeqUiData(1, saved, LorvevelPeqMgr.TargetDeviceEnum.AGENT);
        assertEquals(LorvevelPeqMgr.Action.SaveUiData, next());
        mMgr.loadPeqUiData(1, LorvevelPeqMgr.TargetDeviceEnum.AGENT);

        // The loaded data is reported before the LoadUiData completion, so the first event after
        // the load is the data and can be cast straight to PeqUiDataStru.
        PeqUiDataStru loaded = (PeqUiDataStru) next();
        assertEquals(LorvevelPeqMgr.Action.LoadUiData, next());
        List<PeqBandInfo> bands = loaded.getPeqBandInfoList();
        assertEquals(3, bands.size());
        assertEquals(1000f, bands.get(0).getFreq(), 0.001);
        // The expected Q of 2 is 1000 divided by 500, the first band's frequency over its third
        // constructor argument.
        assertEquals(2f, bands.get(0).getQ(), 0.001);
        assertEquals(6.5f, bands.get(0).getGain(), 0.001);
        assertEquals(3, bands.get(1).getBandType());
        assertEquals(-3f, bands.get(1).getGain(), 0.001);
        // The third band was built with 0 as its last byte, and it reads back disabled.
        assertTrue(!bands.get(2).isEnable());
        // The master gain was saved as -2.5 and reads back as -250, which is the saved value times
        // 100.
        assertEquals(-250, loaded.getMasterGain());
        assertTrue(loaded.getAutoRescale());
    }

    @Test
    public void emptyPeqSlotLoadsAsNoData() throws Exception {
        mMgr.loadPeqUiData(2, LorvevelPeqMgr.TargetDeviceEnum.AGENT);
        assertEquals("no data", next());
        assertEquals(LorvevelPeqMgr.Action.LoadUiData, next());
        // A poll with no wait checks that nothing follows the completion, such as a stray error or
        // timeout.
        assertNull(mEvents.poll());
    }

    private Object next() throws InterruptedException {
        // Allows 10 s in all. Each round moves the paused main looper on by 10 ms so that posted
        // callbacks run, then waits up to 10 ms for an event. If no event comes in time, the call
        // fails with "timed out" rather than returning null.
        long end = System.currentTimeMillis() + 10000;
        Object event = null;
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            event = mEvents.poll(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", event != null);
        return event;
    }
}
