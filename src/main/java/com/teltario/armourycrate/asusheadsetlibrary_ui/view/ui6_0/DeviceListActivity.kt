/*
 * Shows the headset device list, with a top bar and Compose content bound to one
 * DeviceListViewModel. onCreate sets up the views, records the first launch time and asks the view
 * model to check its dialogs. Each onResume checks the runtime permissions for the API level,
 * requests the missing ones and raises the background restriction dialog flag. Once nothing is
 * missing, it starts DeviceManager and schedules a refresh. Permission results feed back only
 * through view model flags and the private denial fields. The static isRunning flag is shared with
 * UsbLaunchActivity, and onDestroy stops DeviceManager.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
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
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DeviceListViewModel
import com.teltario.armourycrate.headsetlib.utils.CrashHandler
import com.teltario.rog.libroguicore.lagacy.OnActionButtonClickedListener
import com.teltario.rog.libroguicore.lagacy.ROGCompatActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ROGCompatActivity::class)
class DeviceListActivity : Hilt_DeviceListActivity() {
    /**
     * Built directly with this activity, so it lives and dies with this instance; onDestroy hands
     * it the context for its own teardown.
     */
    private val deviceListViewModel: DeviceListViewModel = DeviceListViewModel(this)

    private var refreshCount = 0
    /**
     * Set by any denied result; while true, onResume only logs and never requests again, and
     * nothing here clears it.
     */
    private var isDenied = false
    /**
     * Set when a denial is treated as permanent; it sends onResume to the else branch instead of
     * requesting again.
     */
    private var isShowNoPermissionDialog = false
    /**
     * Ensures the first-branch path raises the auto-start dialog at most once per activity
     * instance.
     */
    private var isShowAutoStartDialog = false

    companion object {
        val TAG: String = DeviceListActivity::class.simpleName.toString()
        /**
         * Used on API 31 (S) and above.
         */
        private val ALL_PERMISSION_SDK31: Array<String> = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Used below S; background location is only checked from API Q on, once coarse location is
         * granted.
         */
        private val ALL_PERMISSION_SDK30: Array<String> = arrayOf(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

        /**
         * Not cleared in onPause, so it stays true while this activity exists in the background.
         */
        var isRunning = false

        /**
         * Matched in onRequestPermissionsResult to pick out this activity's request.
         */
        private const val REQUEST_ALL_PERMISSION = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log(true, TAG, "")
        super.onCreate(savedInstanceState)
        // A failing OTA beta check is only logged and does not stop creation.
        try{
            Config.checkOtaBeta()}
        catch (e: Exception){
            Logger.logE(true, TAG,e.toString())
        }

        // Replaces the process-wide handler for uncaught exceptions on all threads, and does so
        // again on each recreation.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // Must come before init() and the findViewById lookups for the top bar, content, drawer
        // and side views.
        setContentView(R.layout.activity_device_list)

        init()

        // Top App Bar
        setTopAppBar(
            title = getString(com.teltario.armourycrate.headsetlib.R.string.device_settings),
            onActionClicked = object : OnActionButtonClickedListener{
                override fun onClicked() {
                    deviceListViewModel.onRefreshIconClicked(this@DeviceListActivity)
                }
            },
            actionIconId = R.drawable.icon_refresh,
            actionDescription = "Send"
        )

        // Content View
        findViewById<ComposeView>(R.id.layout_content_view)?.apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, that is, with
            // this activity.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                DeviceListScreen(
                    deviceListViewModel
                )
            }
        }

        // First run check, then AutoStart check
        val context: Context = this
        // The flag defaults to false, so this block runs once per storage and sets the flag
        // itself.
        if (!(TokenHelper.getBoolean(
                TokenHelper.getSysStorage(context),
                TOK.SYS_APP_HAS_LAUNCHED_BEFORE,
                false
            ))) {
            Logger.log(true, TAG, "App first time launch")
            // Wall clock minus time since boot gives the boot instant; for example, now
            // 1,000,000,000 ms with 200,000 ms since boot gives 999,800,000.
            val diff = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            TokenHelper.setBoolean(
                TokenHelper.getSysStorage(context),
                TOK.SYS_APP_HAS_LAUNCHED_BEFORE, true
            )
            TokenHelper.setLong(
                TokenHelper.getSysStorage(context),
                TOK.SYS_PHONE_BOOT_DATE, diff
            )
        }
        // Runs on every creation, not only on the first launch.
        deviceListViewModel.checkAutoStart(deviceListViewModel, context)

        deviceListViewModel.checkDialogStatus()

        deviceListViewModel.deviceInfoLog()
    }

    override fun onResume() {
        super.onResume()
        Logger.log(true, TAG, "")
        isRunning = true
        refreshCount = 0
        val context: Context = this
        // Besides returning the missing permissions, this may set SYS_IS_REJECTED_PERMISSION as a
        // side effect.
        val waitingList = getWaitingGrantPermissions()

        val isNoShowAutoStartAgain = TokenHelper.getBoolean(
            TokenHelper.getSysStorage(context),
            TOK.HINT_NO_SHOW_AGAIN_AUTOSTART, false
        )

        // The request branch runs only while permissions are missing and no permanent denial
        // dialog is pending; after a denial, later resumes only log.
        if (waitingList.isNotEmpty() && !isShowNoPermissionDialog) {
            if (!isDenied) {
                requestPermission(waitingList)
                if (!isNoShowAutoStartAgain && !isShowAutoStartDialog) {
                    isShowAutoStartDialog = true
                    deviceListViewModel.showPermitBackgroundRestrictionDialog = true
                }
            } else {
                Logger.log(true, TAG, "Permission Denied")
            }
        } else{
            // Once nothing is missing, the dialog flag is raised on every resume; the
            // no-show-again and once-only checks only decide whether isShowAutoStartDialog gets
            // marked.
            if (!isNoShowAutoStartAgain && !isShowAutoStartDialog && waitingList.isEmpty()) {
                isShowAutoStartDialog = true
                deviceListViewModel.showPermitBackgroundRestrictionDialog = true
            } else if (waitingList.isEmpty()) {
                deviceListViewModel.showPermitBackgroundRestrictionDialog = true
            }
        }

        // The query runs again here; a request made above answers asynchronously, so this block
        // usually runs on a later resume.
        if (getWaitingGrantPermissions().isEmpty()) {
            // Skips the HEADSET proxy request and start() while the manager reports it has already
            // started.
            if (!DeviceManager.instance.isStart) {
                val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val adapter = bluetoothManager.adapter
                // The proxy is delivered later through the listener's callback, not returned here.
                adapter.getProfileProxy(
                    context,
                    BluetoothAudioHelper.mProfileListener(),
                    BluetoothProfile.HEADSET
                )

                DeviceManager.instance.start(context)
            }
            val activity: Activity = this
            // Posted on every resume with all permissions granted, 1000 ms later; the runnable is
            // not removed on pause, so it can run after the activity leaves the foreground.
            Handler(Looper.getMainLooper()).postDelayed(
                { DeviceManager.instance.refresh(activity) },
                1000
            )
        }
    }

    override fun onPause() {
        Logger.log(true, TAG, "")
        super.onPause()
    }

    override fun onDestroy() {
        Logger.log(true, TAG, "")
        super.onDestroy()
        val context: Context = this
        // Clearing isRunning afterwards makes later USB launches send their task to the back.
        DeviceManager.instance.stop(context)
        isRunning = false
        deviceListViewModel.onDestroy(context)
    }

    /**
     * Checks each permission for the current API level and returns those not granted, in array
     * order. Any permission for which a rationale would be shown counts as an earlier rejection
     * and is stored under SYS_IS_REJECTED_PERMISSION.
     */
    private fun getWaitingGrantPermissions(): Array<String> {
        val permissionList: MutableList<String> = mutableListOf()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (i in ALL_PERMISSION_SDK31.indices) {
                val context: Context = this
                if (ActivityCompat.checkSelfPermission(
                        context, ALL_PERMISSION_SDK31[i]
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionList.add(ALL_PERMISSION_SDK31[i])
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, ALL_PERMISSION_SDK31[i]
                    )
                ) {
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(context),
                        TOK.SYS_IS_REJECTED_PERMISSION, true
                    )
                }
            }
        } else {
            for (i in ALL_PERMISSION_SDK30.indices) {
                val context: Context = this
                // Example on API 30 with coarse location not granted: background location is
                // skipped and only coarse location is returned; a later resume checks background
                // location after coarse is granted.
                if (ALL_PERMISSION_SDK30[i] == Manifest.permission.ACCESS_BACKGROUND_LOCATION &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED)
                ) {
                    continue
                }
                if (ActivityCompat.checkSelfPermission(
                        context, ALL_PERMISSION_SDK30[i]
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionList.add(ALL_PERMISSION_SDK30[i])
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, ALL_PERMISSION_SDK30[i]
                    )
                ) {
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(context),
                        TOK.SYS_IS_REJECTED_PERMISSION, true
                    )
                }
            }
        }

        return permissionList.toTypedArray()
    }

    private fun requestPermission(permissions: Array<String>): Boolean {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_ALL_PERMISSION)
        return true
    }

    /**
     * Walks the results in order, stopping early on the first denial that is not treated as
     * permanent.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_ALL_PERMISSION) {
            var rejectCount = 0
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenied = true

                    val activity: Activity = this
                    // Treated as permanent when no rationale would be shown and an earlier
                    // rejection was recorded; the loop then continues to the next result.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            activity, permissions[i]
                        ) &&
                        TokenHelper.getBoolean(
                            TokenHelper.getSysStorage(activity),
                            TOK.SYS_IS_REJECTED_PERMISSION, false
                        )
                    ) {
                        rejectCount++
                        isShowNoPermissionDialog = true
                    } else {
                        // Otherwise both paths set isNoPermission and return, leaving any later
                        // results unprocessed and skipping the rejectCount check.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, permissions[i]
                            )
                        ) {
                            TokenHelper.setBoolean(
                                TokenHelper.getSysStorage(activity),
                                TOK.SYS_IS_REJECTED_PERMISSION, true
                            )
                            deviceListViewModel.isNoPermission = true
                            return
                        }
                        deviceListViewModel.isNoPermission = true
                        return
                    }
                } else {
                    TokenHelper.setBoolean(
                        TokenHelper.getSysStorage(this),
                        TOK.SYS_IS_REJECTED_PERMISSION, true
                    )
                }
            }

            // Only permanent denials reach here; they also stop the device list from being built.
            if (rejectCount > 0) {
                deviceListViewModel.isNoPermission = true
                deviceListViewModel.isBuildDeviceList = false
            }
        }
    }

    /**
     * Sidebar
     */
    override val drawerLayout: DrawerLayout?
        get() {
            // Looked up from activity_device_list on every access; null if the layout lacks the
            // view.
            return findViewById<DrawerLayout>(R.id.drawer_layout)
        }

    /**
     * TopBar
     */
    override val topBarView: ComposeView?
        get() {
            return findViewById<ComposeView>(R.id.layout_topbar_view)
        }

    override val sideBarView: ComposeView
        get() {
            // The !! throws if the layout has no layout_side_view.
            return findViewById<ComposeView>(R.id.layout_side_view)!!
        }
}
