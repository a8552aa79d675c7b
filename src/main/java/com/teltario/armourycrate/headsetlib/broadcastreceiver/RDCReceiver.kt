/*
 * Tracks third-party RDC peripherals announced by broadcast. A status of 1 with both address and
 * name present either marks the matching entry in PeripheralContent.ITEMS_3Party as connected (12)
 * or adds a new UsbRDC carrying the sender's package and activity. In both cases it then starts
 * AsusHeadsetService. Any other status, or a missing address or name, leaves the list untouched
 * and starts nothing.
 */
package com.teltario.armourycrate.headsetlib.broadcastreceiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.device.UsbRDC
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService.Companion.Actions
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.Logger

class RDCReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "RDCReceiver"
        const val LOG_METHODS = Config.LOG_METHODS
    }

    @SuppressLint("LaunchActivityFromNotification")
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.log(LOG_METHODS, TAG, "onReceive", "action=${intent?.action}")

        try {
            context?.let {

                val address = intent?.getStringExtra("address")
                val name = intent?.getStringExtra("name")
                // An absent extra yields -1, so only an explicit 1 counts as connected; status is
                // null only when the intent itself is null.
                val status = intent?.getIntExtra("status", -1)

                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "onReceive",
                    "content={address=$address, name=$name, status=$status}"
                )

                address?.let { addr ->
                    name?.let { nm ->
                        if (status == 1) {
                            // Here it is each list item, not the context; matching by address
                            // keeps an existing entry's name, package and activity and changes
                            // only its state.
                            val index = PeripheralContent.ITEMS_3Party.indexOfFirst { addr == it.address }
                            if (index != -1) {
                                // 12: connected
                                PeripheralContent.ITEMS_3Party[index].connectState = 12
                            } else {
                                val device = UsbRDC(addr, nm, DeviceModel.RDC, null).apply {
                                    // A missing package or activity extra throws on !!; the catch
                                    // below logs it, and the device is neither added nor is the
                                    // service started.
                                    val packages = intent?.getStringExtra("package")!!
                                    this.packages = packages
                                    val active = intent?.getStringExtra("activity")!!
                                    activity = active
                                    connectState = 12
                                }

                                PeripheralContent.ITEMS_3Party.add(device)
                            }

                            // Reached from both the update path and the add path.
                            AsusHeadsetService.actionOnService(it, Actions.START)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS, TAG, "onReceive", e.toString())
        }
    }
}
