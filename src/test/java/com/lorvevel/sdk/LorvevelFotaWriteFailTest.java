package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorvevel.sdk.api.utils.FotaStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The earbuds' page writes fail (stand-in setting): the update is retried, then reported failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelFotaWriteFailTest {
    @Test
    public void aFailedPartitionWriteFailsTheUpdate() throws Exception {
        System.setProperty("r55es.standin.failPageProgram", "true");
        LorvevelFotaUpdateTest run = new LorvevelFotaUpdateTest();
        try {
            run.update();
        } finally {
            run.stop();
        }

        assertEquals(List.of(FotaStatus.STATUS_STARTED, FotaStatus.EXCEPTION), run.mStatuses);
    }
}
