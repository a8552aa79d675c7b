/*
 * Runs a two-earbud firmware update over SPP against simulated earbuds through the SDK singleton.
 * It checks the status sequence, the progress reports, and the versions reported before and after.
 * update() connects and registers a status listener, then runs the version query and the transfer
 * on a worker thread, and blocks until the listener sees a final status. The listener asks for the
 * new firmware to be applied when it sees REBOOT. update(), stop() and mStatuses are
 * package-visible so that the write-failure test can reuse this whole run.
 */
package com.lorvevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.ConnectionUUID;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.teltario.rog.standin.earbuds.R55ESEarbudsLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * A firmware update of both earbuds over SPP, driven through the SDK's FOTA control as
 * R55ESSppFotaHelper drives it: connect, ask both versions, transfer the package, commit on reboot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LorvevelFotaUpdateTest {
    /**
     * Written from the SDK's callback threads and read by the test thread once mEnded is released.
     * A copy-on-write list allows this without a lock.
     */
    final List<FotaStatus> mStatuses = new CopyOnWriteArrayList<>();
    private final List<Integer> mProgress = new CopyOnWriteArrayList<>();
    /**
     * Released exactly once, by the first status that is neither STARTED nor REBOOT, which is
     * either the success status or any failure.
     */
    private final CountDownLatch mEnded = new CountDownLatch(1);

    /** Ends the link as R55ESSppFotaHelper.stop does (the SDK is one for the whole run). */
    @After
    public void stop() {
        // Clears the page-write failure switch that the failure test sets, because system
        // properties last for the whole JVM.
        System.clearProperty("r55es.standin.failPageProgram");
        LorvevelConnector connector = LorvevelSDK.getInst().getLorvevelDeviceConnector();
        // The reopen flag is turned off before disconnect and destroy, so the one SDK instance
        // shared by every test starts the next test with no open link.
        connector.setReopenFlag(false);
        connector.disconnect();
        connector.destroy();
    }

    @Test
    public void updateTransfersThePackageToBothEarbudsAndCommits() throws Exception {
        FotaInfo before = update();

        assertEquals("1.0.0", before.getFwVersion());
        assertEquals("1.0.0", before.getPartnerFwVersion());
        // Expects exactly these three statuses in this order; a retry or failure status would add
        // an entry.
        assertEquals(List.of(FotaStatus.STATUS_STARTED, FotaStatus.STATUS_REBOOT, FotaStatus.STATUS_SUCCEED), mStatuses);
        // A progress of 50 must appear somewhere in the reports, and 100 must be the last report.
        assertTrue(mProgress.contains(50));
        assertEquals(100, (int) mProgress.get(mProgress.size() - 1));
        Thread.sleep(1000); // success is reported while the last answer is still being handled
        // Asked on the test thread after the update has ended; by now both earbuds should report
        // the package's version.
        FotaInfo after = LorvevelSDK.getInst().getLorvevelFotaControl().requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
        assertEquals("1.0.2", after.getFwVersion());
        assertEquals("1.0.2", after.getPartnerFwVersion());
    }

    /** Runs the update to its end; returns both versions asked before it. */
    FotaInfo update() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Prepares the simulated earbuds for an update. The assertions expect them to report 1.0.0
        // beforehand and the package's 1.0.2 afterwards.
        R55ESEarbudsLink.earbudsForUpdate(app);
        UUID uuid = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF");
        CountDownLatch connected = new CountDownLatch(1);
        LorvevelSDK sdk = LorvevelSDK.getInst();
        sdk.init(app);
        LorvevelDevice device = new LorvevelDevice();
        device.setTargetAddr(R55ESEarbudsLink.ADDRESS);
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP);
        sdk.getLorvevelDeviceConnector().registerConnectionListener(new LorvevelConnector.LorvevelConnectionListener() {
            public void onStatusChanged(int status) {
                // Only CONNECTED releases the wait; every other connection status is ignored.
                if (status == LorvevelConnector.CONNECTED) connected.countDown();
            }
            public void onDataReceived(LorvevelBaseMsg data) { }
        });
        sdk.getLorvevelDeviceConnector().connect(device, new ConnectionUUID(uuid));
        R55ESEarbudsLink.await(connected);

        LorvevelFOTAControl fota = sdk.getLorvevelFotaControl();
        fota.registerOTAStatusListener(new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
            public void onFotaStatusChanged(FotaStatus status) {
                mStatuses.add(status);
                // Calling applyNewFirmware inside the listener makes the commit follow the reboot
                // status directly, with no step needed on the test thread.
                if (status == FotaStatus.STATUS_REBOOT) fota.applyNewFirmware(30);
                if (status != FotaStatus.STATUS_STARTED && status != FotaStatus.STATUS_REBOOT) mEnded.countDown();
            }
            public void onFotaProgressChanged(int progress) { mProgress.add(progress); }
        });
        File image = R55ESEarbudsLink.packageWithVersion("1.0.2");
        // A one-element array lets the worker lambda hand its result back. It is read only after
        // mEnded has been released.
        FotaInfo[] before = new FotaInfo[1];
        // The version query and the transfer run on their own thread, so the test thread stays
        // free to wait on mEnded.
        new Thread(() -> {
            before[0] = fota.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual);
            // The same package file is given as both image paths, since both earbuds are targeted.
            FotaSettings settings = new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, image.getAbsolutePath(), image.getAbsolutePath());
            settings.setFotaMode(FotaSettings.FotaModeEnum.Adaptive);
            settings.setBatteryLevelThrd(30);
            fota.startDataTransfer(settings, null);
        }).start();
        R55ESEarbudsLink.await(mEnded);
        return before[0];
    }
}
