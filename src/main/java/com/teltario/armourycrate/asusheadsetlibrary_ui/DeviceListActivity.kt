/*
 * Activity that hosts the device-list Compose screen, backed by one DeviceListViewModel that also
 * handles the top-bar refresh action and permission results. On first launch, onCreate records in
 * TokenHelper storage that the app has run and when the phone booted. Each onResume checks runtime
 * permissions, requests any missing ones and asks the view model to show the
 * background-restriction dialog. Once nothing is pending, it opens a headset profile proxy, starts
 * DeviceManager if needed and schedules a refresh. onDestroy stops DeviceManager and releases the
 * view model.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.DeviceListScreen
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel
import com.teltario.rog.libroguicore.lagacy.OnActionButtonClickedListener
import com.teltario.rog.libroguicore.lagacy.ROGCompatActivity

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeviceListActivity : ROGCompatActivity() {
    /**
     * Guards the first showing of the background-restriction dialog for this instance; later
     * resumes with nothing pending still reach the else-if in onResume.
     */
    private var isShowAutoStartDialog = false
    /**
     * Set when a denial is counted in onRequestPermissionsResult; once true, onResume stops
     * requesting permissions and takes the else branch.
     */
    private var isShowNoPermissionDialog = false
    /**
     * Created together with the activity and given a reference to it, so the screen, the refresh
     * button and the permission callbacks all share this one instance.
     */
    private val deviceListViewModel = DeviceListViewModel(this)

    companion object {
        val TAG = DeviceListActivity::class.simpleName.toString()


        private const val REQUEST_ALL_PERMISSION = 1
        // Companion flag shared by all instances: true from each onResume until onDestroy, and not
        // cleared by onPause.
        var isRunning = false

        // Checked on Android 12 (API level S) and later.
        private val ALL_PERMISSION_SDK31 = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.RECORD_AUDIO,
        )


        // Checked below Android 12.
        private val ALL_PERMISSION_SDK30 = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        private const val GTB_REQUEST_ENABLE_BT = 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(true, TAG, "")
        super.onCreate(savedInstanceState)

        try {
            // A failure here is only logged, and creation goes on.
            Config.checkOtaBeta()
        } catch (e: Exception) {
            Logger.logE(true, TAG, e.toString())
        }

        setContentView(R.layout.activity_device_list)
        init()
        setTopAppBar(
            title = getString(com.teltario.armourycrate.headsetlib.R.string.device_settings),
            topbarButtonIcon = R.drawable.icon_refresh,
            topBarBtnDescription = "Send",
            onActionButtonClickedListener = object : OnActionButtonClickedListener {
                override fun onClicked() {
                    deviceListViewModel.onRefreshIconClicked(this@DeviceListActivity)
                }
            })

        findViewById<ComposeView>(R.id.layout_content_view).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, which ties the
            // screen to this activity.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                DeviceListScreen(deviceListViewModel)
            }
        }
        // The default of false means a missing key counts as a first launch, so this block runs
        // once per storage.
        if (!TokenHelper.getBoolean(
                TokenHelper.getSysStorage(this),
                TOK.SYS_APP_HAS_LAUNCHED_BEFORE,
                false
            )
        ) {
            Logger.log(true, TAG, "App first time launch")
            // Wall-clock time of boot, found as current time minus time since boot; e.g. 1,000,000
            // ms now and 400,000 ms since boot gives 600,000.
            val phoneBootDate = System.currentTimeMillis() - SystemClock.elapsedRealtime()

            TokenHelper.setBoolean(
                TokenHelper.getSysStorage(this),
                TOK.SYS_APP_HAS_LAUNCHED_BEFORE,
                true
            )
            TokenHelper.setLong(
                TokenHelper.getSysStorage(this),
                TOK.SYS_PHONE_BOOT_DATE,
                phoneBootDate
            )
        }
        deviceListViewModel.checkAutoStart(deviceListViewModel, this)
        deviceListViewModel.checkDialogStatus()
        deviceListViewModel.deviceInfoLog()
    }

    /**
     * Set when any result comes back denied; from then on onResume only logs and does not request
     * again in this instance.
     */
    private var isDenied: Boolean = false
    override fun onResume() {
        super.onResume()
        Logger.log(true, TAG, "")
        isRunning = true
        refreshCount = 0
        // Besides listing missing permissions, this call can store the rejected-permission flag as
        // a side effect.
        val waitingGrantPermissions = getWaitingGrantPermissions()
        val isHintNoShowAutoStartMode = TokenHelper.getBoolean(
            TokenHelper.getSysStorage(this),
            TOK.HINT_NO_SHOW_AGAIN_AUTOSTART,
            false
        )

        if (waitingGrantPermissions.isNotEmpty() && !isShowNoPermissionDialog) {
            if (!isDenied) {
                requestPermission(waitingGrantPermissions)
                // On the first pass, the dialog is shown along with the permission request unless
                // the user chose not to see it again.
                if (!isHintNoShowAutoStartMode && !isShowAutoStartDialog) {
                    isShowAutoStartDialog = true
                    deviceListViewModel.setShowPermitBackgroundRestrictionDialog(true)
                }
            } else {
                Logger.log(true, TAG, "Permission Denied")
            }
        } else {
            // When nothing is pending, both branches send true to the view model; only the first
            // one also marks the dialog as shown.
            if (!isHintNoShowAutoStartMode && !isShowAutoStartDialog && waitingGrantPermissions.isEmpty()) {
                isShowAutoStartDialog = true
                deviceListViewModel.setShowPermitBackgroundRestrictionDialog(true)
            } else if (waitingGrantPermissions.isEmpty()) {
                deviceListViewModel.setShowPermitBackgroundRestrictionDialog(true)
            }
        }
        // The permissions are queried again here; the request above finishes asynchronously, so a
        // fresh grant only counts on a later resume.
        if (getWaitingGrantPermissions().isEmpty()) {
            if (!DeviceManager.instance.isStart) {
                val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                // The HEADSET proxy reaches the listener asynchronously; the call returns before
                // it is connected.
                bluetoothAdapter.getProfileProxy(
                    this,
                    BluetoothAudioHelper.mProfileListener(),
                    BluetoothProfile.HEADSET
                )
                DeviceManager.instance.start(this)
            }

            // One refresh is posted 5000 ms after each resume that has all permissions, so
            // repeated resumes queue repeated refreshes.
            Handler(Looper.getMainLooper()).postDelayed({
                DeviceManager.instance.refresh(this)
            }, 5000)

        }
    }

    override fun onPause() {
        Logger.log(true, TAG, "")
        super.onPause()
    }

    override fun onDestroy() {
        Logger.log(true, TAG, "")
        super.onDestroy()
        // DeviceManager is stopped on every destroy, even though onResume only starts it when it
        // is not already running.
        DeviceManager.instance.stop(this)
        isRunning = false
        deviceListViewModel.onDestroy(this)
    }

    private var refreshCount = 0

    /**
     * Keeps the permissions not yet granted from the set for this SDK level; e.g. on API 33 with
     * only RECORD_AUDIO missing, it returns [RECORD_AUDIO]. If a rationale is showable for any
     * permission, it stores SYS_IS_REJECTED_PERMISSION as true.
     */
    private fun getWaitingGrantPermissions(): Array<String> {
        val waitingPermissions = ArrayList<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            for (i in ALL_PERMISSION_SDK31.indices) {
                if (ActivityCompat.checkSelfPermission(this, ALL_PERMISSION_SDK31[i]) != PackageManager.PERMISSION_GRANTED) {
                    waitingPermissions.add(ALL_PERMISSION_SDK31[i])
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, ALL_PERMISSION_SDK31[i])) {
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(this),
                        TOK.SYS_IS_REJECTED_PERMISSION,
                        true
                    )
                }
            }
        } else {
            for (i in ALL_PERMISSION_SDK30.indices) {
                if (ActivityCompat.checkSelfPermission(this, ALL_PERMISSION_SDK30[i]) != PackageManager.PERMISSION_GRANTED) {
                    waitingPermissions.add(ALL_PERMISSION_SDK30[i])
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, ALL_PERMISSION_SDK30[i])) {
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(this),
                        TOK.SYS_IS_REJECTED_PERMISSION,
                        true
                    )
                }
            }
        }

        return waitingPermissions.toTypedArray()
    }

    private fun requestPermission(permission: Array<String>): Boolean {
        ActivityCompat.requestPermissions(this, permission, REQUEST_ALL_PERMISSION)

        // Always true; onResume ignores the result.
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results are read in order. A denial with a showable rationale, or with no stored
        // rejection, sets no-permission and returns at once. Other denials are counted. e.g.
        // [granted, denied without rationale]: the first entry stores the rejection flag, so the
        // second is counted and the check below runs.
        if (requestCode == REQUEST_ALL_PERMISSION) {
            var shouldShowRequestPermissionRationale = 0
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenied = true
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permissions[i]
                        ) || !TokenHelper.getBoolean(
                            TokenHelper.getSysStorage(this),
                            TOK.SYS_IS_REJECTED_PERMISSION,
                            false
                        )
                    ) {
                        // Both branches report no permission; only the rationale case also stores
                        // the rejection flag.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                permissions[i]
                            )
                        ) {
                            TokenHelper.setBoolean(
                                TokenHelper.getSysStorage(this),
                                TOK.SYS_IS_REJECTED_PERMISSION,
                                true
                            )
                            deviceListViewModel.setNoPermission(true)
                        } else {
                            deviceListViewModel.setNoPermission(true)
                        }
                        // Leaving here skips the rest of the results and the counted check below.
                        return
                    } else {
                        // Counted denials also stop later resumes from requesting again, through
                        // isShowNoPermissionDialog.
                        shouldShowRequestPermissionRationale++
                        isShowNoPermissionDialog = true
                    }
                } else {
                    // A granted entry also stores the rejection flag as true, which changes how
                    // any later denied entry in this loop is handled.
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(this),
                        TOK.SYS_IS_REJECTED_PERMISSION,
                        true
                    )
                }
            }

            // When at least one denial was counted, the view model shows no permission and stops
            // building the device list.
            if (shouldShowRequestPermissionRationale > 0) {
                deviceListViewModel.setNoPermission(true)
                deviceListViewModel.setBuildDeviceList(false)
            }
        }

    }


    /**
     * These overrides give the base activity the drawer, top-bar and side-bar views from
     * activity_device_list.
     */
    override fun getDrawerLayout(): DrawerLayout {
        return findViewById(R.id.drawer_layout)
    }

    override fun getTopBarView(): ComposeView? {
        return findViewById(R.id.layout_topbar_view)
    }

    override fun getSideBarView(): ComposeView {
        return findViewById(R.id.layout_side_view)
    }
}
