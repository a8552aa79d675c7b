/*
 * Shows each peripheral device as a row with an icon, a name and a connection status, and turns a
 * tap on a row into an action. onCreateViewHolder inflates the row layout. onBindViewHolder picks
 * the icon pair and label from the device type and connectState, then setStatusToConnection draws
 * the status in bright or dimmed colours. The click listener, set on every bind, does one of three
 * things depending on connectState and controlTunnelState: it points the user to system Bluetooth
 * settings, opens a model-specific screen, or retries the control tunnel.
 */
package com.teltario.armourycrate.headsetlib.ui.peripheral

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.device.HeadsetBase
import com.teltario.armourycrate.headsetlib.device.HeadsetR55
import com.teltario.armourycrate.headsetlib.device.HeadsetR55ES
import com.teltario.armourycrate.headsetlib.device.UsbBase
import com.teltario.armourycrate.headsetlib.device.UsbRDC
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.android.AndroidVibration
import com.teltario.armourycrate.headsetlib.ui.device.rgo.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.Logger

class PeripheralRecyclerViewAdapter(
    private val context: Context,
    var peripherals: List<DeviceBase>)
    : RecyclerView.Adapter<PeripheralRecyclerViewAdapter.ViewHolder>() {

    companion object {
        const val LOG_METHODS = true
        const val TAG = "PeripheralRecyclerVA"
    }

    /**
     * Holds the row's three views, looked up once per inflated layout, plus the on/off icon
     * resources chosen during the latest bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val devIconImageView : ImageView = view.findViewById(R.id.dev_icon)
        val devNameTextView : TextView = view.findViewById(R.id.dev_name)
        val devStatusTextView : TextView = view.findViewById(R.id.dev_status)
        /**
         * Set in onBindViewHolder before setStatusToConnection reads them; they start at 0 and
         * keep the previous bind's value when the device matches none of the type checks.
         */
        var devOnIcon: Int = 0
        var devOffIcon: Int = 0

        /**
         * Appends the current status text in parentheses to the default holder description.
         */
        override fun toString(): String {
            return super.toString() + " (" + devStatusTextView.text + ")"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the root's layout params apply.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.control_peripheral_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val device = peripherals[position]
        // Headsets are labelled by alias and USB devices by name, each with its own on/off icon
        // pair.
        if (device is HeadsetBase) {
            holder.devNameTextView.text = device.alias
            holder.devOnIcon = R.drawable.headset_bt_on
            holder.devOffIcon = R.drawable.headset_bt_off
        }
        else if (device is UsbBase) {
            holder.devNameTextView.text = device.name
            holder.devOnIcon = R.drawable.headset_ic_on
            holder.devOffIcon = R.drawable.headset_ic_off
        }

        // Runs after the type checks above, so a UsbRDC replaces whatever icon pair they chose
        // with the gamepad pair.
        when (device) {
            is UsbRDC -> {
                holder.devOnIcon = R.drawable.unigamepad_on
                holder.devOffIcon = R.drawable.unigamepad_off
            }
        }

        // 10 = disconnected, 11 = connecting, 12 = connected
        when (device.connectState) {
            10 -> {
                val status = context.getString(R.string.disconnected)
                setStatusToConnection(holder, status, false)
            }
            // Connecting is drawn with the on icon and bright text, the same as a full connection.
            11 -> {
                val status = context.getString(R.string.connecting)
                setStatusToConnection(holder, status, true)
            }
            // A link-level connection counts as fully connected only when the control tunnel is
            // CONNECTED or BYPASS; DISCONNECTED or FAILED gives the dimmed limited-connection row.
            12 -> {
                Logger.log(LOG_METHODS, TAG, "onBindViewHolder", "headset=${device.address} controlTunnelState=${device.controlTunnelState}")

                when (device.controlTunnelState) {
                    ControlTunnelState.CONNECTED,
                    ControlTunnelState.BYPASS -> {
                        val status = context.getString(R.string.connected)
                        setStatusToConnection(holder, status, true)
                    }
                    else -> {
                        val status = context.getString(R.string.limited_connection)
                        setStatusToConnection(holder, status, false)
                    }
                }
            }
            else -> {
                // Any other code is shown raw, e.g. connectState 13 gives "Unknown State (13)", in
                // the dimmed style.
                val status =  "Unknown State (" + device.connectState + ")"
                setStatusToConnection(holder, status, false)
            }
        }

        // The listener captures this bind's device and position; each rebind replaces it, so a tap
        // acts on the device bound last.
        holder.itemView.setOnClickListener { view ->

            AndroidVibration.oneshotVibrate(context)

            // Only connectState 12 can go further; any other state shows a dialog whose button
            // opens the system Bluetooth settings, then the handler returns.
            if(12 != device.connectState){
                AlertDialog.Builder(view.context, R.style.Theme_ASUS_Headset_Dialog_Alert)
                    .setTitle(view.context.getString(R.string.check_device))
                    .setMessage(view.context.getString(R.string.check_device_desc))
                    .setPositiveButton(view.context.getString(R.string.system_bluetooth)) { _: DialogInterface?, _: Int ->
                        view.context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                    .show()

                return@setOnClickListener
            }

            // Asks the RecyclerView to rebind this row so its status is redrawn from the device's
            // current states.
            notifyItemChanged(position)

            // The row's context must be an Activity, because it is cast directly and used to start
            // the next screen.
            val activity = (holder.itemView.context as Activity)
            var intent: Intent? = null

            if (device.controlTunnelState == ControlTunnelState.BYPASS || device.controlTunnelState == ControlTunnelState.CONNECTED) {

                // Each model maps to its own DevicesActivity; models with no branch leave intent
                // null, so the tap does nothing more.
                when(device.model) {
                    DeviceModel.RGO -> {
                        intent = Intent(activity, DevicesActivity::class.java)
                    }
                    DeviceModel.R55,
                    DeviceModel.R55_WHITE -> {
                        intent = Intent(activity, com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity::class.java)
                    }
                    DeviceModel.R55ES,
                    DeviceModel.R55ES_DONGLE -> {
                        intent = Intent(activity, com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity::class.java)
                    }
                    DeviceModel.RDC -> {
                        // The RDC entry is looked up again by address in
                        // PeripheralContent.ITEM_MAP and must be a UsbRDC there; its packages and
                        // activity strings name the component to launch.
                        val rdcDevice = PeripheralContent.ITEM_MAP[device.address] as UsbRDC
                        intent = Intent()
                        intent.component = ComponentName( rdcDevice.packages, rdcDevice.activity )
                    }
                    else -> {
                    }
                }

                if (intent != null) {
                    // Every launched screen receives the device address and name as extras under
                    // these keys.
                    intent.putExtra("device_address", device.address)
                    intent.putExtra("device_name",device.name)
                    activity.startActivity(intent)
                }
            }
            else if (device.controlTunnelState == ControlTunnelState.DISCONNECTED
                ||
                device.controlTunnelState == ControlTunnelState.FAILED){

                // A connected link whose control tunnel is DISCONNECTED or FAILED gets a new
                // tunnel attempt instead of a screen; only R55, R55_WHITE and R55ES have one, so
                // R55ES_DONGLE and other models do nothing here.
                when(device.model) {
                    //white R55 and black R55 both use the HeadsetR55 class
                    DeviceModel.R55,
                    DeviceModel.R55_WHITE -> {
                        (device as HeadsetR55).device?.let {
                            // Skipped when the headset has no underlying device object.
                            BeeProHelper.connectToControl(it)
                        }
                    }
                    DeviceModel.R55ES -> {
                        if (device is HeadsetR55ES){
                            // Runs only if the device really is a HeadsetR55ES, so a mismatched
                            // model value is ignored rather than cast.
                            device.connectControlTunnel(null)
                        }
                    }
                    else -> {
                        //Nothing to do.
                    }
                }
            }
        }
    }

    /**
     * isConnectedColor picks the on icon with white text (255,255,255) or the off icon with grey
     * text (150,150,150); devOnIcon and devOffIcon must already be set for this bind.
     */
    private fun setStatusToConnection(holder: ViewHolder, status: String, isConnectedColor: Boolean){
        holder.devStatusTextView.text = status

        if(isConnectedColor){
            holder.devIconImageView.setImageResource(holder.devOnIcon)
            holder.devNameTextView.setTextColor(Color.rgb(255,255,255))
            holder.devStatusTextView.setTextColor(Color.rgb(255,255,255))
        }else {
            holder.devIconImageView.setImageResource(holder.devOffIcon)
            holder.devNameTextView.setTextColor(Color.rgb(150, 150, 150))
            holder.devStatusTextView.setTextColor(Color.rgb(150,150,150))
        }
    }

    /**
     * Reads peripherals on every call, so after a new list is assigned the adapter must be
     * notified before the rows refresh.
     */
    override fun getItemCount(): Int {
        return peripherals.size
    }
}
