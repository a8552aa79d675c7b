package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.os.BatteryManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers

/** The firmware page fetches the update from the firmware server and sends it to the earbuds. */
class B301FirmwareTest : B301PageHost() {
    @Test
    fun firmwareFromTheServerIsSentToTheEarbuds() {
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        serve(headset::serveGaia)
        openFromDeviceList()
        val image = ByteArray(1500) { it.toByte() }
        // The firmware server: the version list, then the package it names.
        download(zip("FW_version.json" to """[{"model": "ASUS_TX_GAMING_TWS", "version": "1.2.4", "path": "https://firmware.example/headset/b301.zip"}]""".toByteArray()))
        download(zip("b301.fot" to image))
        compose.onNode(hasText("Firmware update") and hasClickAction()).performClick()
        waitFor("New firmware is ready 1.2.4")
        // The update opens its own serial-port link: the earbuds answer on a fresh socket.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
        serve(headset::serveFirmwareUpdate)
        compose.onNode(hasText("Firmware update") and hasClickAction()).performClick()
        waitFor(app.getString(R.string.o701_update_successful), 20000)
        assertArrayEquals(image, headset.firmware.toByteArray())
    }
}
