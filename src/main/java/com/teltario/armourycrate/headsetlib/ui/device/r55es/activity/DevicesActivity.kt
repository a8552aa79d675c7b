/*
 * Hosts the R55ES device screen. onCreate looks up the headset in PeripheralContent.ITEM_MAP by
 * the "device_address" intent extra, exposes it and the activity through the companion, wires
 * three tab pages and opens the control tunnel. The path depends on the model: a USB dongle
 * (UsbR55ES) hides idle mode, listens for USB detach and connects without a callback. A Bluetooth
 * HeadsetR55ES connects with mListener, whose first completion sends one batch of GAIA queries
 * through the active AsusHeadsetService. Bluetooth receivers are registered from onResume to
 * onPause, when settings are saved; onDestroy closes the tunnel, and losing the headset by ACL
 * disconnect or USB detach returns to the device list.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.device.HeadsetR55ES
import com.teltario.armourycrate.headsetlib.device.UsbR55ES
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.IdleModeView
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.LightingView
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class DevicesActivity : BaseActivity() {
    companion object {
        const val LOG_METHODS = true
        const val TAG = "DeviceActivity_R55ES"

        /**
         * Static references set in onCreate so other code can reach the open screen and its
         * headset without an instance; activity returns to null in onDestroy, while headset is
         * left as it is.
         */
        var activity: DevicesActivity? = null
        var headset: DeviceBase? = null
    }

    /**
     * Guards the GAIA query batch in mListener.onComplete so it is sent at most once per activity
     * instance, even if the tunnel request completes again.
     */
    private var isInit = false
    override lateinit var loadingModalView: LoadingModalView

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(
            LOG_METHODS, TAG,
            "onCreate"
        )
        super.onCreate(savedInstanceState)

        // A missing extra or an address not in the map gives null here.
        val base = PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")]

        if (base != null) {
            headset = base
        } else {
            finish()
        }

        activity = this
        loadingModalView = LoadingModalView(this)
        this.setContentView(R.layout.r55es_activity_devices)
        loadingModalView.show()
        timer.start()

        findViewById<TextView>(R.id.title).text = headset?.name ?: ""

        showPage()

        // Only the dongle path registers usbReceiver, which is why onDestroy unregisters it inside
        // a try.
        if (headset?.model == DeviceModel.R55ES_DONGLE) {
            findViewById<IdleModeView>(R.id.idle_mode_view).visibility = View.GONE
            findViewById<View>(R.id.idle_mode_line).visibility = View.GONE

            registerReceiver(
                this.usbReceiver,
                IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
            )

            (headset as? UsbR55ES)?.connectControlTunnel()
        } else {
            (headset as? HeadsetR55ES)?.connectControlTunnel(mListener)
        }
    }

    override fun onResume() {
        Logger.log(
            LOG_METHODS, TAG,
            "onResume"
        )
        super.onResume()
        // One receiver is registered with four filters; the single unregisterReceiver in onPause
        // removes all of them, so each resume and pause cycle stays paired.
        this.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
        this.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        this.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        this.registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
    }

    override fun onPause() {
        Logger.log(
            LOG_METHODS, TAG,
            "onPause"
        )
        this.unregisterReceiver(bluetoothReceiver)
        // Settings are persisted every time the screen leaves the foreground, not only when it is
        // destroyed.
        headset?.settings?.save()
        super.onPause()
    }

    override fun onDestroy() {
        Logger.log(
            LOG_METHODS, TAG,
            "onDestroy"
        )
        super.onDestroy()

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as for Bluetooth headsets, so the exception is swallowed.
        try { this.unregisterReceiver(usbReceiver) } catch (e: Exception) {}

        // Closes the tunnel through the same subtype cast that opened it in onCreate; if the cast
        // fails, no disconnect is called.
        if (headset?.model == DeviceModel.R55ES_DONGLE) {
            (headset as? UsbR55ES)?.disconnectControlTunnel()
        } else {
            (headset as? HeadsetR55ES)?.disconnectControlTunnel()
        }

        activity = null
    }

    /**
     * Scrolls the audio page to vertical offset y; post queues the scroll behind UI work already
     * pending instead of running it at once.
     */
    fun scrollview(y: Int) {
        val scrollView: NestedScrollView = findViewById(R.id.audio_view)
        scrollView.post {
            scrollView.scrollTo(0, y)
        }
    }

    /**
     * Callback for the Bluetooth tunnel connection; only onComplete and onError change anything,
     * and onProgress just logs.
     */
    private val mListener = object : RequestListener<Void?, Void?, BluetoothStatus> {
        override fun onProgress(unused: Void?) {
            Logger.log(
                LOG_METHODS, TAG,
                "RequestListener:onProgress"
            )
        }

        override fun onComplete(unused: Void?) {
            Logger.log(
                LOG_METHODS, TAG,
                "RequestListener:onComplete", "address=" + headset?.address
            )

            if (!isInit) {
                isInit = true

                // Nothing is sent when no AsusHeadsetService is active; otherwise
                // GtbGaiaInterface.init runs before all the status requests that follow it.
                AsusHeadsetService.getActiveService()?.let { service ->
                    GtbGaiaInterface.init(service)
                    GtbGaiaInterface.getConnectionRequest(service)
                    GtbGaiaInterface.getA2DPInformationRequest(service)
                    GtbGaiaInterface.getAncModeRequest(service)
                    GtbGaiaInterface.getAdaptiveAncRequest(service)
                    GtbGaiaInterface.getAncLevelRequest(service)
                    GtbGaiaInterface.getPowerInfoRequest(service)
                    GtbGaiaInterface.getChargingRequest(service)
                }
            }
        }

        override fun onError(status: BluetoothStatus) {
            Logger.log(
                LOG_METHODS, TAG,
                "RequestListener:onError", "address=" + headset?.address + " status="+status
            )

            // Only HAS_ANOTHER_DEVICE changes state, marking the tunnel DISCONNECTED; every other
            // status is only logged.
            when (status) {
                BluetoothStatus.HAS_ANOTHER_DEVICE -> {
                    headset?.controlTunnelState = ControlTunnelState.DISCONNECTED
                }

                else -> {

                }
            }
        }
    }

    /**
     * Each tab click makes its own icon and page VISIBLE and sets the other two pairs to GONE, so
     * exactly one page shows after any click; what shows before the first click comes from the
     * layout.
     */
    private fun showPage() {
        val audioImg: ImageView = findViewById(R.id.audio_img)
        val audioView: NestedScrollView = findViewById(R.id.audio_view)
        val lightingImg: ImageView = findViewById(R.id.lighting_img)
        val lightingView: LightingView = findViewById(R.id.lighting_view)
        val powerImg: ImageView = findViewById(R.id.power_img)
        val powerView: NestedScrollView = findViewById(R.id.power_view)

        findViewById<FrameLayout>(R.id.audio_btn).setOnClickListener {
            audioImg.visibility = View.VISIBLE
            audioView.visibility = View.VISIBLE

            lightingImg.visibility = View.GONE
            lightingView.visibility = View.GONE

            powerImg.visibility = View.GONE
            powerView.visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.lighting_btn).setOnClickListener {
            audioImg.visibility = View.GONE
            audioView.visibility = View.GONE

            lightingImg.visibility = View.VISIBLE
            lightingView.visibility = View.VISIBLE

            powerImg.visibility = View.GONE
            powerView.visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.power_btn).setOnClickListener {
            audioImg.visibility = View.GONE
            audioView.visibility = View.GONE

            lightingImg.visibility = View.GONE
            lightingView.visibility = View.GONE

            powerImg.visibility = View.VISIBLE
            powerView.visibility = View.VISIBLE
        }
    }

    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // From API 33 (TIRAMISU) the typed getParcelableExtra overload is used, earlier
            // releases the deprecated untyped one; either gives null when the intent has no device
            // extra.
            val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE,
                    BluetoothDevice::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            }

            if (headset != null) {
                // Broadcasts for other devices are ignored; for this headset only
                // ACTION_ACL_DISCONNECTED leaves the screen, and the other actions are just
                // logged.
                if (device?.address == headset!!.address) {
                    Logger.log(
                        LOG_METHODS, TAG, "bluetoothReceiver:onReceive",
                        "device=" + device?.address + ", action=" + intent?.action
                    )

                    if (intent?.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                        DeviceProviderLegacy.backToDeviceListActivity(this@DevicesActivity)
                    }
                }

                // Returning here keeps the error log below for broadcasts that arrive while no
                // headset is set.
                return
            }

            Logger.logE(
                LOG_METHODS, TAG, "bluetoothReceiver:onReceive",
                "headset is null, device=" + device?.address + ", action=" + intent?.action
            )
        }
    }

    /**
     * Registered only for the dongle; it leaves the screen when the detached USB device is the one
     * this activity shows.
     */
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger.log(LOG_METHODS, TAG, "${intent.action}")
            if (intent.action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                val device: UsbDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
                } else {
                    intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                }

                // Example: vendorId 1234 and productId 5678 give the address "12345678", which
                // must equal headset.address to leave the screen.
                device?.let {
                    // USB headsets use vendor id followed by product id as their address
                    val address = it.vendorId.toString() + device.productId.toString()
                    if (headset?.address == address) {
                        DeviceProviderLegacy.backToDeviceListActivity(this@DevicesActivity)
                    }
                }
            }
        }
    }
}
