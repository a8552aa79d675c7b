/*
 * Keeps the device list screen's UI state in Compose mutable state and turns button and dialog
 * events into state changes, stored preferences or activity launches. Each public Boolean property
 * reads and writes its own private mutableStateOf holder, so composables that read it recompose
 * when a handler changes it. A refresh tap checks the Bluetooth adapter and asks DeviceManager to
 * refresh, and shows the matching dialog when either fails. The auto-start dialog is raised only
 * by checkAutoStart, after a detected reboot when the helper reports support and no "do not show
 * again" choice is stored.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.AutoStartPermissionHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.provider.DeviceProviderDemo
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.DeviceListActivity

/**
 * The ViewModel for DeviceListActivity.
 * To save the status of the widget.
 */
class DeviceListViewModel(val context: Context) {
    /**
     * simpleName is nullable, so toString() gives the text "null" if the class has no simple name.
     */
    private val TAG: String = DeviceListViewModel::class.simpleName.toString()
    /**
     * The current device. It will be set when user select one device to jump to another activity.
     */
    var currentDevice: DeviceBase? = null

    /**
     * The current list of devices for manager to initialize.
     */
     val currentDevices: List<DeviceBase> = DeviceManager.instance.devices

    /**
     * Flags for controlling the visibility of various dialogs.
     */
    var showAutoStartDialog: Boolean
        get() = showAutoStartDialogState.value
        set(value) {
            showAutoStartDialogState.value = value
        }
    /**
     * Private backing state for showAutoStartDialog; only checkAutoStart in this class sets it to
     * true.
     */
    private val showAutoStartDialogState = mutableStateOf(false)

    var showPermitBackgroundRestrictionDialog: Boolean
        get() = showPermitBackgroundRestrictionDialogState.value
        set(value) {
            showPermitBackgroundRestrictionDialogState.value = value
        }

    private val showPermitBackgroundRestrictionDialogState = mutableStateOf(false)

    var autoStartOKClicked: Boolean
        get() = autoStartOKClickedState.value
        set(value) {
            autoStartOKClickedState.value = value
        }
    private val autoStartOKClickedState = mutableStateOf(false)

    /**
     * Set true by the background-restriction OK handler or by checkDialogStatus, and reset to
     * false by both auto-start dialog handlers.
     */
    var permitBackgroundRestrictionDialogClicked: Boolean
        get() = permitBackgroundRestrictionDialogClickedState.value
        set(value) {
            permitBackgroundRestrictionDialogClickedState.value = value
        }
    private val permitBackgroundRestrictionDialogClickedState = mutableStateOf(false)



    var showNoNewBluetoothDeviceDialog: Boolean
        get() = showNoNewBluetoothDeviceDialogState.value
        set(value) {
            showNoNewBluetoothDeviceDialogState.value = value
        }
    private val showNoNewBluetoothDeviceDialogState = mutableStateOf(false)


    var showConnectionCheckDialog: Boolean
        get() = showConnectionCheckDialogState.value
        set(value) {
            showConnectionCheckDialogState.value = value
        }
    private val showConnectionCheckDialogState = mutableStateOf(false)

    /**
     * Holds whether the adapter was found enabled by checkConnectionCheck, and becomes true after
     * the user is sent to the Bluetooth settings.
     */
    var connectionCheckDialogClicked: Boolean
        get() = connectionCheckDialogClickedState.value
        set(value) {
            connectionCheckDialogClickedState.value = value
        }
    private val connectionCheckDialogClickedState = mutableStateOf(false)




    /**
     * Set only by checkDevice, from whether currentDevices has any entries.
     */
    var isBuildDeviceList: Boolean
        get() = isBuildDeviceListState.value
        set(value) {
            isBuildDeviceListState.value = value
        }
    private val isBuildDeviceListState = mutableStateOf(false)

    var isNoPermission: Boolean
        get() = isNoPermissionState.value
        set(value) {
            isNoPermissionState.value = value
        }
    private val isNoPermissionState = mutableStateOf(false)

    /**
     * To jump to device detail activity when select one device.
     *
     * @param context
     * @param device  Device parameters
     */
    fun onDeviceSelected(context: Context, device: DeviceBase) {
        // to check is updated
        checkIsUpdate()
        // Hides the background-restriction dialog before leaving the screen.
        showPermitBackgroundRestrictionDialog = false
        // Recorded before the launch, so it is set even when the device has no package or activity
        // name or the launch fails.
        currentDevice = device
        // The launch happens only when both packageName and activityName are non-null; otherwise
        // nothing is started. Any exception, such as an unresolvable component, is logged and not
        // rethrown.
        try {
            val pkgName = device.packageName
            if (pkgName != null) {
                val clsName = device.activityName
                if (clsName != null) {
                    val intent = Intent()
                    intent.setComponent(ComponentName(pkgName, clsName))
                    // The target activity receives the device's address under the extra key
                    // "device_address".
                    intent.putExtra("device_address", device.address)
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG, e.toString())
        }
    }

    fun systemBluetooth(context: Context) {
        val bluetoothIntent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        context.startActivity(bluetoothIntent)
    }

    /**
     * Is updated
     */
    fun checkIsUpdate() {
        System.out.println( "Update")
    }

    /**
     * To scan all devices.
     *
     * @param context
     */
    fun onMenuIconClicked(context: Context) {
        // The scan itself is left to the DeviceProviderDemo singleton.
        DeviceProviderDemo.getInstance().scan(context)
    }

    fun onRefreshIconClicked(context: Context) {
        // Each dialog flag is the negation of its check. For example, with Bluetooth off the check
        // returns false and the connection dialog shows; if the refresh returns false, the
        // no-new-device dialog shows. Both calls always run.
        showConnectionCheckDialog = !checkConnectionCheck(context)
        showNoNewBluetoothDeviceDialog = !refreshList(context)

    }

    /**
     * Refresh the device list.
     *
     * @param context
     */
    private fun refreshList(context: Context): Boolean {
        // Passes on DeviceManager's result, which onRefreshIconClicked reads as "new devices
        // found".
        return DeviceManager.instance.refresh(context)
    }

    fun onAutoStartOkClicked(check: Boolean?, context: Context) {
        // A null choice leaves the stored preference unchanged; a non-null one is saved under the
        // key that checkAutoStart reads.
        check?.let {
            TokenHelper.setBoolean(
                TokenHelper.getSysStorage(context),
                TOK.HINT_NO_SHOW_AGAIN_AUTOSTART,
                it
            )
        }
        permitBackgroundRestrictionDialogClicked = false
        // Marks the auto-start dialog as confirmed and clears the background-restriction
        // confirmation.
        autoStartOKClicked = true
    }

    fun onAutoStartCancelClicked(check: Boolean?) {
        permitBackgroundRestrictionDialogClicked = false
    }

    @Throws(Exception::class)
    fun getAutoStartPermission(context: Context){
        // Declared with @Throws, so Java callers must handle the helper's exceptions;
        // checkAutoStart uses the two-argument overload instead, which returns whether auto-start
        // is supported.
        AutoStartPermissionHelper.getInstance().getAutoStartPermission(context)
    }

    fun onPermitBackgroundRestrictionOkClicked(check: Boolean?) {
        // Saved under HINT_NO_SHOW_AGAIN, the key that checkDialogStatus reads, using the
        // constructor's context.
        check?.let {
            TokenHelper.setBoolean(
                TokenHelper.getSysStorage(context),
                TOK.HINT_NO_SHOW_AGAIN,
                it
            )
        }
        permitBackgroundRestrictionDialogClicked = true
    }



    fun onConnectionCheckBtnClicked(context: Context) {
        // Opens the system Bluetooth settings, then marks the dialog as handled and hides it.
        systemBluetooth(context)
        connectionCheckDialogClicked =true
        showConnectionCheckDialog = false
    }

    fun onNoNewBluetoothDeviceOkClicked(check: Boolean?):Boolean? {
        // Only closes the dialog; the result is always null.
        showNoNewBluetoothDeviceDialog = false
        return null
    }


    fun checkAutoStart(deviceListViewModel: DeviceListViewModel?, context: Context) {
        if (deviceListViewModel == null) {
            return
        }
        try {
            val timeObtainedEpoch =
                TokenHelper.getLong(TokenHelper.getSysStorage(context), TOK.SYS_PHONE_BOOT_DATE, 0L)
            val timeObtainedSystem = SystemClock.elapsedRealtime()
            // now minus elapsedRealtime gives the boot time in epoch milliseconds, which is
            // compared with the stored value plus a 1000 ms margin. Example: stored 1,000,000, now
            // 5,000,000, elapsed 3,000,500 gives a boot time of 1,999,500, which is more than
            // 1,001,000, so the phone counts as rebooted. With nothing stored the default is 0, so
            // any boot time above 1000 counts.
            val isPhoneRebooted = System.currentTimeMillis() - timeObtainedSystem > timeObtainedEpoch + 1000
            val isAutoStartSupported =
                AutoStartPermissionHelper.getInstance().getAutoStartPermission(context, false)
            val isNoShowAgain = TokenHelper.getBoolean(TokenHelper.getSysStorage(context), TOK.HINT_NO_SHOW_AGAIN_AUTOSTART, false)
            Logger.log(
                true,
                TAG,
                "isAutoStartSupported$isAutoStartSupported, isNoShowAgain:$isNoShowAgain, isPhoneRebooted:$isPhoneRebooted"
            )
            // All three conditions must hold; otherwise the flag is left as it is, not reset to
            // false.
            if (isAutoStartSupported && !isNoShowAgain && isPhoneRebooted) {
                showAutoStartDialog = true
            }
        } catch (e: Exception) {
            // A failure in storage or in the helper is logged, and the dialog flag keeps its
            // previous value.
            Logger.logE(true, TAG, e.toString())
        }
    }

    fun checkConnectionCheck(context: Context):Boolean{

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
        // A null adapter (no Bluetooth on the device) or a disabled one gives false. The same
        // value is stored here and returned on the next line.
        connectionCheckDialogClicked = !(bluetoothAdapter == null || !bluetoothAdapter.isEnabled)
        return !(bluetoothAdapter == null || !bluetoothAdapter.isEnabled)
    }
    fun checkDialogStatus() {
        // Can only set the flag to true; a stored false leaves the current value untouched.
        val isNoShowAgain = TokenHelper.getBoolean(TokenHelper.getSysStorage(context), TOK.HINT_NO_SHOW_AGAIN, false)
        if (isNoShowAgain){
            permitBackgroundRestrictionDialogClicked = true
        }
    }

    fun checkDevice(){
        isBuildDeviceList = currentDevices.isNotEmpty()
    }

    fun onDestroy(context: Context) {

    }

    fun deviceInfoLog() {
        // Logs the phone model and SDK level together with fixed version text, under
        // DeviceListActivity's tag.
        val phoneModel = Build.MODEL
        val sdkVersion = Build.VERSION.SDK_INT
        Logger.log(
            true, DeviceListActivity.TAG, "phone: " + phoneModel + ", " +
                    "sdk Version: " + sdkVersion + ", app Version: 0.2.1, " +
                    "app-core version: 2.17.0, " +
                    "asusheadsetlibrary version: 3.2.1, " +
                    "asusheadsetlibrary-core version: 0.1.0, " +
                    "asusheadsetlibrary-ui version: 0.2.1"
        )
    }

 }
