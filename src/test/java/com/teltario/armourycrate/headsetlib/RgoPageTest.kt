/*
 * Robolectric tests of the rgo device page, which works on the phone's own audio rather than on
 * the headset. A bonded device found by DeviceProviderLegacy's scan is mapped to the rgo
 * DevicesActivity. A band moved on that page sets the gain of the static DynamicsProcessing held
 * by AsusDynamicsProcessing, and is saved so that a new HeadsetRGO reads it back. The playback
 * label shows the stream volume the page opens with.
 */
package com.teltario.armourycrate.headsetlib

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.DynamicsProcessing
import android.widget.SeekBar
import android.widget.TextView
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.device.HeadsetRGO
import com.teltario.armourycrate.headsetlib.helper.android.AsusDynamicsProcessing
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.controls.GtbVerticalSeekBar
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RgoPageTest {
    @Test
    fun equalizerBandGoesToThePhoneAudioEffectAndIsKept() {
        val address = "00:11:22:33:44:01"
        LegacyHosts.bondedHeadset(address, "ROG Strix Go")
        LegacyHosts.startServiceFromReceiver()
        val provider = DeviceProviderLegacy()
        var page: String? = null
        // Registered before scan, so the device-up event with the page's activity name is caught.
        provider.registerDeviceUpEvent { _, device -> page = device.activityName }
        provider.scan(LegacyHosts.app)
        assertEquals(DevicesActivity::class.java.name, page)

        val activity = Robolectric.buildActivity(DevicesActivity::class.java,
            Intent().putExtra("device_address", address).putExtra("device_name", "ROG Strix Go")).setup().get()
        // The equalizer is switched on before the band is moved.
        activity.findViewById<GtbSwitch>(R.id.equalizer_state).isChecked = true
        val band = activity.findViewById<GtbVerticalSeekBar>(R.id.eq_32).findViewById<SeekBar>(R.id.seek_bar)
        // Setting progress reports no release of the bar, so the test calls onStopTrackingTouch
        // itself, as a finger lifting would.
        band.progress = band.max
        shadowOf(band).onSeekBarChangeListener.onStopTrackingTouch(band)

        // Reads the private static effect by reflection, using its field name as it stands.
        val dynamics = ReflectionHelpers.getStaticField<DynamicsProcessing>(AsusDynamicsProcessing::class.java, "dynamic_processing")
        // The band at its maximum gives a gain of 12 on band 0 of channel 0.
        assertEquals(12f, dynamics.getPreEqBandByChannelIndex(0, 0).gain, 0.01f)

        val again = HeadsetRGO(address, "ROG Strix Go", DeviceModel.RGO, "ROG Strix Go")
        // A new HeadsetRGO for the same address reads band 0 as 1 for that same maximum, so the
        // saved value and the applied gain use different scales.
        assertEquals(1f, again.settings.equalizer[0], 0.001f)
    }

    @Test
    fun fullVolumeOnAFiveStepStreamOpensThePage() {
        val address = "00:11:22:33:44:09"
        LegacyHosts.bondedHeadset(address, "ROG Strix Go")
        LegacyHosts.startServiceFromReceiver()
        DeviceProviderLegacy().scan(LegacyHosts.app)

        val controller = Robolectric.buildActivity(DevicesActivity::class.java,
            Intent().putExtra("device_address", address).putExtra("device_name", "ROG Strix Go"))
        // Range and level are set on the shadow before setup, so the page reads them while it
        // opens: 5 of 5 steps shows as "5".
        shadowOf(controller.get().getSystemService(AudioManager::class.java)).apply {
            setStreamMaxVolume(5)
            setStreamVolume(5)
        }
        val activity = controller.setup().get()
        assertEquals("5", activity.findViewById<TextView>(R.id.playback_val).text.toString())
    }
}
