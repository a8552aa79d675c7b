/*
 * Switches on the simulated earbuds' page-write failure through a system property and runs the
 * update flow shared with the update test. It then checks that the run ends on a failure status
 * and never reaches REBOOT.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The earbuds' page writes fail (stand-in setting): the update is retried, then reported failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelFotaWriteFailTest {
    @Test
    public void aFailedPartitionWriteFailsTheUpdate() throws Exception {
        // Must be set before update() prepares the earbuds; stop() clears it again.
        System.setProperty("r55es.standin.failPageProgram", "true");
        LorvevelFotaUpdateTest run = new LorvevelFotaUpdateTest();
        try {
            run.update();
        } finally {
            // Runs in finally so the shared connection is closed and the property is cleared even
            // when update() throws.
            run.stop();
        }

        // the failure reported depends on the step that meets it first: retries used up, or the integrity check
        FotaStatus end = run.mStatuses.get(run.mStatuses.size() - 1);
        assertTrue(run.mStatuses.toString(), end != FotaStatus.SUCCESS && end.ordinal() < FotaStatus.STATUS_UNKNOWN.ordinal());
        // With no REBOOT status, the listener never called applyNewFirmware, so nothing was
        // committed.
        assertFalse(run.mStatuses.contains(FotaStatus.STATUS_REBOOT));
    }
}
