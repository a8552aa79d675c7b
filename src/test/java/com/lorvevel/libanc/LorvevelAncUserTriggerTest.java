/*
 * Drives LorvevelAncMgr against earbuds reached through R55ESEarbudsLink with chip name AB1562.
 * Results are observed through a listener built by ListenerProxy, which hands each call's method
 * name and arguments to a lambda. The first test waits on a latch released by the result callback.
 * The second checks that popping a stage nobody started is harmless and that stopping then reports
 * false.
 */
package com.lorvevel.libanc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.standin.ListenerProxy;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.CountDownLatch;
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

    @Test
    public void aStoppedUserTriggerEndsWithAResult() throws Exception {
        AtomicReference<AncUserTriggerSettings> result = new AtomicReference<>();
        CountDownLatch ended = new CountDownLatch(1);
        // Only notifyAncUserTriggerResult is recorded. The result is stored before the latch is
        // released, so after await the test thread sees it.
        LorvevelAncListener listener = ListenerProxy.of(LorvevelAncListener.class, (name, args) -> {
            if (name.equals("notifyAncUserTriggerResult")) {
                result.set((AncUserTriggerSettings) args[0]);
                ended.countDown();
            }
        });
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelAncMgr mgr = new LorvevelAncMgr(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1562"), listener, param);

        // Stop is called right after start and returns true, while the result itself arrives later
        // through the listener.
        mgr.startAncUserTrigger(false, false);
        assertTrue(mgr.stopAncUserTrigger());
        R55ESEarbudsLink.await(ended);

        // CODE_COMMAND_RESPONSE_ERROR
        assertEquals(14, result.get().getStatus());
    }

    @Test
    public void poppingAStageThatIsNotRunningLeavesTheCallerAlone() throws Exception {
        SppLinkParam param = new SppLinkParam("00:11:22:33:44:55");
        LorvevelAncMgr mgr = new LorvevelAncMgr(param.getLinkAddress(),
                R55ESEarbudsLink.connect(ApplicationProvider.getApplicationContext(), param, "AB1562"),
                ListenerProxy.of(LorvevelAncListener.class, (name, args) -> { }), param);

        // No stage runs: nothing is popped and nothing is thrown.
        mgr.popSpecificStageNContinue("AncStageStartAncUserTrigger");
        // With no run started, stop reports false, unlike the first test.
        assertFalse(mgr.stopAncUserTrigger());
    }
}
