/*
 * Robolectric tests of the R55 device and settings pages against a BeeProHeadsetStandIn served
 * over RFCOMM, or with no headset, in which case connecting fails. openPage bonds the device,
 * serves or fails its link, starts the service and opens DevicesActivity. The tests then act
 * through BeeProHelper or SettingsActivity and check what the headset received: equalizer gains in
 * hundredths of a decibel, the engaged answer, and a firmware image. That image is either written
 * from the server's package or refused when the package is cut short.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Application
import android.content.Intent
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.SettingsActivity
import com.teltario.armourycrate.asusheadsetlibrary_ui.fetchDownloads
import com.teltario.rog.standin.StandIn
import android.os.BatteryManager
import android.widget.Button
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.legacy.BeeProHeadsetStandIn
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class R55PageTest {
    /** Each test its own headset address: the BBPro link outlives a test. */
    private fun openPage(address: String, headset: BeeProHeadsetStandIn?): DevicesActivity {
        val device = LegacyHosts.bondedHeadset(address, "ROG CETRA TRUE WIRELESS", uuid = GTB.R55.uuid)
        // With no headset, the socket is given an IOException to throw on connect and closed at
        // once. Robolectric hands out one socket per device, so the page's own connect fails the
        // same way.
        if (headset != null) LegacyHosts.serveRfcomm(device, GTB.R55.uuid, headset::serve)
        else device.createRfcommSocketToServiceRecord(GTB.R55.uuid).let { // out of range: connecting fails
            shadowOf(it).setConnectException(IOException("out of range"))
            it.close()
        }
        // Order as written: bond, serve or fail the link, start the service, then open the page.
        LegacyHosts.startServiceFromReceiver()
        return Robolectric.buildActivity(DevicesActivity::class.java,
            Intent().putExtra("device_address", address).putExtra("device_name", "ROG CETRA TRUE WIRELESS")).setup().get()
    }

    @Test
    fun equalizerGainsReachTheHeadsetInHundredthsOfADecibel() {
        val headset = BeeProHeadsetStandIn()
        openPage("00:11:22:33:44:03", headset)
        // Waits until the gaming-mode state is no longer -1 before writing, so the link is up when
        // saveParams runs.
        assertTrue(LegacyHosts.idleUntil { BeeProHelper.getGamingModeState() != -1 })
        // Band 0 is set to 6.5 dB and bands 1 to 9 to -3.0 dB. The headset receives hundredths, so
        // 6.5 arrives as 650 and -3.0 as -300.
        BeeProHelper.saveParams(DoubleArray(10) { if (it == 0) 6.5 else -3.0 })
        assertTrue(LegacyHosts.idleUntil { headset.eqCentiDb[0] == 650 })
        assertEquals(-300, headset.eqCentiDb[9])
    }

    @Test
    fun withTheHeadsetGoneTheUpdateCheckReportsNotEngaged() {
        openPage("00:11:22:33:44:04", null)
        var engaged: Boolean? = null
        // The callback is set before getIsEngaged is called, so the answer can't be missed. With
        // connecting failing, it is false.
        BeeProHelper.callbacks.setGetIsEngaged { engaged = it }
        BeeProHelper.getIsEngaged()
        assertTrue(LegacyHosts.idleUntil { engaged != null })
        assertFalse(engaged!!)
    }

    /** The settings page of the headset's page, once its version check offers the server's package. */
    private fun settingsOfferingTheUpdate(address: String, headset: BeeProHeadsetStandIn): SettingsActivity {
        // Granted to the application so the download service can send its completion broadcast.
        shadowOf(LegacyHosts.app).grantPermissions("android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS") // the download service's
        // The battery reports 80 percent capacity before the page and its update check start.
        shadowOf(LegacyHosts.app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        openPage(address, headset)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Allows up to 10 seconds for the version check to decide an update is needed.
        assertTrue(LegacyHosts.idleUntil(10000) { settings.fHelper.isNeedToUpdate() })
        return settings
    }

    @Test
    fun theSettingsPageUpdatesTheHeadsetWithTheServersPackage() {
        StandIn.start()
        fetchDownloads()
        val headset = BeeProHeadsetStandIn()
        val settings = settingsOfferingTheUpdate("00:11:22:33:44:05", headset)
        settings.findViewById<Button>(R.id.update_btn).performClick()
        // The update has landed when the headset's fourth version byte reads 8 (7 before) and its
        // image holds all 2048 bytes.
        assertTrue(LegacyHosts.idleUntil(10000) { headset.version[3] == 8 })
        assertEquals(2048, headset.image.size())
    }

    @Test
    fun aTruncatedPackageSendsNothingAndEndsTheModal() {
        // Serves a version list that points at a package, and that package zipped from 2048 bytes
        // then cut to half its length, so it cannot be read whole.
        LegacyHosts.serveDownloads(mapOf(
            "FW_version.zip" to { LegacyHosts.zip("FW_version.json", ("[{\"model\": \"ROG_CETRA_TRUE_WIRELESS\", \"version\": \"1.0.2.8\", " +
                "\"path\": \"https://dl.vendor.example/pub/Accessory/Headset/ROG_CETRA_TRUE_WIRELESS/R55_FW.zip\"}]").toByteArray()) },
            "R55_FW.zip" to { LegacyHosts.zip("R55.bin", ByteArray(2048) { (it * 7).toByte() }).let { it.copyOf(it.size / 2) } }))
        val headset = BeeProHeadsetStandIn()
        val settings = settingsOfferingTheUpdate("00:11:22:33:44:06", headset)
        // Dialogs shown so far, so that only the modals this click opens are checked.
        val before = ShadowDialog.getShownDialogs().size
        settings.findViewById<Button>(R.id.update_btn).performClick()
        // Passes once at least one new LoadingModalView was shown and none of them is still
        // showing.
        assertTrue(LegacyHosts.idleUntil(10000) {
            ShadowDialog.getShownDialogs().drop(before).filterIsInstance<LoadingModalView>().let { it.isNotEmpty() && it.none { m -> m.isShowing } }
        })
        // Nothing reached the headset: no image bytes, and the fourth version byte is still 7.
        assertEquals(0, headset.image.size())
        assertEquals(7, headset.version[3])
    }
}
