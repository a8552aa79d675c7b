/*
 * Shows the R55ES headset settings screen and leaves it when the headset's Bluetooth link drops.
 * onCreate builds the layout, shows a loading modal, starts the inherited timer, wires buttons to
 * other screens and registers one receiver for several connection broadcasts, which onDestroy
 * unregisters. The receiver matches each broadcast's device against DevicesActivity.headset and
 * either returns to the device list at once or, while OTAHelper reports an update running, waits
 * two minutes for a reconnect before aborting. In debug and "release_asus" builds an extra button
 * lets a file be picked, copied to the app's Downloads folder as OTA.bin and sent to the headset
 * through FirmwareUpdateView.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED
import android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.app.ActivityCompat
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.BuildConfig
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.FirmwareUpdateView
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.WearDetectionView
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File

class SettingsActivity : BaseActivity() {
    companion object {
        const val TAG = "SettingsActivity_R55ES"
        const val LOG_METHODS = true
    }

    /**
     * Assigned in onCreate before the receiver is registered, so the receiver never reads it
     * uninitialized.
     */
    override lateinit var loadingModalView: LoadingModalView


    private val bluetoothReceiver = object : BroadcastReceiver() {

        // Bound to the main looper so the delayed timeout can update the modal on the UI thread;
        // being private to this receiver, clearing it later cancels only the timeouts posted here.
        private val handler = Handler(Looper.getMainLooper())

        override fun onReceive(context: Context?, intent: Intent?) {
            val device = when {
                // From API 33 the typed getParcelableExtra is used; older releases fall back to
                // the untyped deprecated form.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent?.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java
                )
                else -> @Suppress("DEPRECATION") intent?.getParcelableExtra<BluetoothDevice?>(
                    BluetoothDevice.EXTRA_DEVICE
                )
            }
            // Broadcasts about any other device are dropped; since every filter shares this
            // receiver, the action is told apart below.
            if (device?.address == DevicesActivity.headset!!.address) {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "bluetoothReceiver:onReceive",
                    "device=${device?.address}, action=${intent?.action}, OTA=${OTAHelper.isRunning}"
                )

                if (intent?.action == ACTION_ACL_DISCONNECTED) {
                    if (OTAHelper.isRunning) {
                        // A drop during OTA is not treated as final: a check is armed for 2 * 60 *
                        // 1000 = 120000 ms, and an ACL_CONNECTED for the same device before then
                        // cancels it.
                        handler.postDelayed({
                            // Checked again because the update may have ended during the wait;
                            // only if it is still running is the timeout message shown and, 2 s
                            // later, the device list opened.
                            if (OTAHelper.isRunning) {
                                loadingModalView.setMessage(getString(R.string.gtb_ota_update_timeout))
                                loadingModalView.dismissAfter(
                                    sec = 2,
                                    doingAfter = {
                                        Logger.log(
                                            LOG_METHODS, TAG, "BT disconnect timeout checker", "abort upgrade"
                                        )
                                        DeviceProviderLegacy.backToDeviceListActivity(this@SettingsActivity)
                                    },
                                )
                            }
                        }, 2 * 60 * 1000) // 2mins
                    } else {
                        // With no update running, a disconnect closes the modal and leaves
                        // immediately.
                        loadingModalView.dismiss()
                        DeviceProviderLegacy.backToDeviceListActivity(this@SettingsActivity)
                    }
                } else if (intent?.action == ACTION_ACL_CONNECTED) {
                    // Null removes every pending post of this handler, including timeouts armed by
                    // repeated disconnects.
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(LOG_METHODS, TAG, "onCreate")
        super.onCreate(savedInstanceState)

        loadingModalView = LoadingModalView(this@SettingsActivity)
        setContentView(R.layout.r55es_activity_settings)
        loadingModalView.show()

        // Timer
        timer.start()

        with(findViewById<TextView>(R.id.title)) { text = getString(R.string.device_settings) }

        // The dongle model hides the wear detection row together with its divider line.
        if (DevicesActivity.headset?.model == DeviceModel.R55ES_DONGLE) {
            findViewById<WearDetectionView>(R.id.wear_detection_view).visibility = View.GONE
            findViewById<View>(R.id.wear_detection_line).visibility = View.GONE
        }

        with(findViewById<Button>(R.id.hotkey_btn)) {
            setOnClickListener {
                startActivity(Intent(context, HotkeyActivity::class.java))
            }
        }

        with(findViewById<Button>(R.id.pairing_btn)) {
            setOnClickListener {
                startActivity(Intent(context, PairingActivity::class.java))
            }
        }

        with(findViewById<Button>(R.id.notice_btn)) {
            setOnClickListener {
                startActivity(Intent(context, NoticeActivity::class.java))
            }
        }

        // The file-picker button is made visible only for these two build types; otherwise it
        // keeps its layout visibility.
        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "release_asus") {
            with(findViewById<AppCompatImageButton>(R.id.settings_btn)) {
                visibility = View.VISIBLE
                setOnClickListener {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "*/*"
                    val chooser = Intent.createChooser(intent, "Choose a file")
                    // Request code 1: firmware file picked for a test update
                    ActivityCompat.startActivityForResult(this@SettingsActivity, chooser, 1, null)
                }
            }
        }

        // Four filters are registered on the same receiver; onReceive acts only on the two ACL
        // actions and only logs the adapter-level ones.
        with(bluetoothReceiver) {
            registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
            registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

            registerReceiver(this, IntentFilter(ACTION_ACL_CONNECTED))
            registerReceiver(this, IntentFilter(ACTION_ACL_DISCONNECTED))
        }
    }


    override fun onDestroy() {
        Logger.log(LOG_METHODS, TAG, "onDestroy")
        // A single unregister removes the receiver from all four registrations made in onCreate.
        unregisterReceiver(bluetoothReceiver)
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 is the one used by the picker chooser; cancelled picks are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val firmwareUpdateView = findViewById<FirmwareUpdateView>(R.id.firmware_update_view)

            firmwareUpdateView.isTriggerByTestButton = true
            // The target path is fixed before the picked content is checked, so it is set even
            // when nothing is copied.
            firmwareUpdateView.selectedFile = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/OTA.bin")

            if (data != null) {
                val file: Uri? = data.data
                if (file != null) {
                    // The picked content is copied into OTA.bin first, and only then is the update
                    // started from that file.
                    FirmwareHelper(this).saveAnswerFileFromUri(file, firmwareUpdateView.selectedFile, this)
                    firmwareUpdateView.updateHeadset()
                }
            }
        }
    }
}
