/*
 * Shows the settings screen for one headset, found by the "device_address" extra, and reacts when
 * that headset's Bluetooth link drops or returns. onCreate resolves the headset and builds the
 * layout. onResume binds powerView and registers one receiver for four broadcast actions. onPause
 * unregisters the receiver and saves the headset settings, and onDestroy dismisses the loading
 * modal. The companion activeActivity points at the live instance, so the receiver and the
 * countdown callback close the current screen through it.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.ui.device.r75.settings.BatteryView
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. While it is null, the activeActivity?.finish()
         * calls do nothing.
         */
        var activeActivity: SettingsActivity? = null
    }

    val LOG_METHODS = DEBUG.Bluetooth.BROADCAST_RECEIVER
    val TAG = "SettingsActivity_R75"
    lateinit var headset: DeviceBase
    lateinit var loadingModalView: LoadingModalView

    /**
     * Starts true and is flipped by the ACL disconnect and connect broadcasts. The countdown
     * callback reads it to decide whether to close the screen.
     */
    var isHeadsetConnected = true
    var isPowerViewVisible = false
    /**
     * Assigned in onResume before the receiver is registered, so any broadcast handled here finds
     * it set.
     */
    lateinit var powerView: NestedScrollView
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val device = intent?.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
            // Broadcasts for any other device fail this address check and are ignored.
            if (device?.address == headset.address) {
                Logger.log(LOG_METHODS, TAG, "BroadcastReceiver:onReceive", "device=${device?.address}")
                if (intent?.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                    isHeadsetConnected = false
                    // If powerView is not invisible and the case lid status is still Unknown, a
                    // modal waits through a countdown of 15 before closing. In every other case
                    // the screen closes at once.
                    if (powerView.visibility != View.INVISIBLE && powerView.findViewById<BatteryView>(R.id.battery_view).caseLidStatus == ChargerLidStatus.Unknown) {
                        loadingModalView.show()
                        loadingModalView.setMessage(getString(R.string.get_case_status))
                        loadingModalView.startCountDown(15, true) {
                            // Closes only if no ACL_CONNECTED broadcast set the flag back to true
                            // during the countdown.
                            if (!isHeadsetConnected) activeActivity?.finish()
                        }
                    } else {
                        activeActivity?.finish()
                    }
                } else if (intent?.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                    isHeadsetConnected = true
                    // After a reconnect, the battery status is fetched again and the modal is
                    // dismissed after 3.
                    powerView.findViewById<BatteryView>(R.id.battery_view).getHeadsetBatteryStatus()
                    loadingModalView.dismissAfter(3)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        activeActivity = this

        // An unknown address, or an item that is not a DeviceBase, finishes the screen instead of
        // assigning the headset.
        val headset = PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")]
        if (headset != null && headset is DeviceBase) {
            this@SettingsActivity.headset = headset
        } else {
            finish()
        }

        setContentView(R.layout.r75_activity_settings)
        val activity = this
        findViewById<ImageButton>(R.id.to_update_activity_btn).setOnClickListener {
            val toUpdateActivityIntent = Intent(activity, UpdateActivity::class.java)
            toUpdateActivityIntent.putExtra("device_address", activity.headset.address)
            toUpdateActivityIntent.putExtra("device_name", activity.headset.name)
            activity.startActivity(toUpdateActivityIntent)
        }

        loadingModalView = LoadingModalView(this)
        findViewById<TextView>(R.id.title).apply {
            text = intent.getStringExtra("device_name")
        }
    }

    override fun onResume() {
        super.onResume()
        Log.v(TAG, "onResume")
        powerView = findViewById(R.id.power_view)

        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        unregisterReceiver(bluetoothReceiver)

        // Headset settings are saved each time the screen leaves the foreground, after the
        // receiver is unregistered.
        headset.settings.save()

        super.onPause()
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        loadingModalView.dismiss()
        activeActivity = null
        super.onDestroy()
    }
}
