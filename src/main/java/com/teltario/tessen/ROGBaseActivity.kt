/*
 * Provides a base activity that lays out a shared toolbar, hides the system bars, closes itself
 * when the TESSEN USB device is unplugged, and asks for the runtime and overlay permissions that
 * the configured ROG feature needs. onCreate inflates the toolbar layout, and init then binds the
 * title, back and settings views, so the toolbar setters depend on that order. registerUSBDetached
 * and unregisterUSBDetached bound the lifetime of the detach receiver. Permission requests go
 * through one of three routes: a rationale dialog, the platform request call with a request code,
 * or the launcher registered at construction.
 */
package com.teltario.tessen

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.recorder.PermissionHelper
import cc.lanlatra.librogtessen.recorder.Preferences
import com.teltario.rog.libroglogger.RLog

open class ROGBaseActivity : AppCompatActivity(){

    private var tvTitle: TextView? = null
    private lateinit var btnBack: ImageView
    private lateinit var btnSetting: ImageView
    /**
     * Request codes attached to requests so that each result can be matched to its request; the
     * methods below use READ_MEDIA_AUDIO_CODE, STORAGE_REQUEST_CODE and
     * ACTION_MANAGE_OVERLAY_CODE.
     */
    private val RECORD_REQUEST_CODE = 101
    private val STORAGE_REQUEST_CODE = 102
    private val AUDIO_REQUEST_CODE = 103
    private val NOTIFICATION_REQUEST_CODE = 104
    private val READ_MEDIA_AUDIO_CODE = 105
    private val ACTION_MANAGE_OVERLAY_CODE = 106
    /**
     * The layout must be set before init, because init finds its views with findViewById and would
     * throw when assigning null to the non-null view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tessen_toolbar)
        init()
    }
    fun initToolbar() {

        val toolbarLayout: ConstraintLayout = findViewById<View>(R.id.tool_bar) as ConstraintLayout
        if (supportActionBar != null) supportActionBar!!.hide()
    }
    /**
     * Walks up from the tool_bar layout. Its parent must be a Toolbar, and that Toolbar's parent
     * must be a CoordinatorLayout; otherwise these casts throw ClassCastException.
     */
    fun getToolbar() : Toolbar {
        val toolbarLayout = findViewById<View>(R.id.tool_bar) as ConstraintLayout
        return toolbarLayout.parent as Toolbar
    }
    fun getCoordinatorLayout() : CoordinatorLayout {
        return getToolbar().parent as CoordinatorLayout
    }

    /**
     * The back icon, the back text and the whole left toolbar area all finish the activity through
     * onBackClick. btnBack and btnSetting are lateinit, so setSettingVisible and setSettingNew
     * throw if they are called before this runs.
     */
    fun init() {
        tvTitle = findViewById(R.id.toolbar_title)
        btnBack = findViewById(R.id.btn_back)
        btnBack.setOnClickListener(::onBackClick)
        val backButton: TextView = findViewById(R.id.tv_back)
        backButton.setOnClickListener(::onBackClick)
        val toolbarLeft: LinearLayout = findViewById(R.id.toolbar_left)
        toolbarLeft.setOnClickListener(::onBackClick)
        btnSetting = findViewById(R.id.btn_setting)
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * On Android 11 and later, lets content draw behind the system bars and hides the status bar,
     * which a swipe reveals briefly. Earlier versions use the deprecated UI flags together with
     * the window full-screen flag.
     */
    fun hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        }
    }

    fun hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Assigning systemUiVisibility replaces the whole flag set, so on these versions this
            // call overwrites the full-screen flags that hideStatusBar set on the decor view; the
            // window FLAG_FULLSCREEN stays.
            @Suppress("DEPRECATION")
            window.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Hides the navigation bar again each time the window regains focus, for example after a
     * dialog closes, since the bar may have been shown while focus was away.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            hideNavigationBar()
        }
    }

    /**
     * Whatever isVisible is, the title is set to INVISIBLE afterwards; setToolbarTitle makes it
     * visible again.
     */
    fun setToolbarVisible(isVisible: Boolean) {
        findViewById<View>(R.id.tool_bar)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        tvTitle ?: return
        tvTitle?.visibility = View.INVISIBLE
    }

    /**
     * Before init has bound tvTitle, the null-checked calls make this do nothing.
     */
    fun setToolbarTitle(titleText: String) {
        tvTitle?.text = titleText
        tvTitle ?: return
        tvTitle?.visibility = View.VISIBLE
    }

    fun setSettingVisible(isVisible: Boolean) {
        btnSetting.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setSettingNew(isNew: Boolean) {
        if (isNew) {
            btnSetting.setImageResource(R.drawable.btn_setting_new)
        } else {
            btnSetting.setImageResource(R.drawable.btn_setting)
        }

    }

    /**
     * Any exception from registering is printed and swallowed, leaving the activity without detach
     * handling.
     */
    fun registerUSBDetached() {
        try {
            val filter = IntentFilter()
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            registerReceiver(usbReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; that
     * exception is caught and printed here.
     */
    fun unregisterUSBDetached() {
        try {
            unregisterReceiver(usbReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-null intent without EXTRA_DEVICE returns at once, and a null intent yields a null
     * device and returns just after. A device is handled only when its product name or its device
     * name contains "TESSEN".
     */
    private val usbReceiver: BroadcastReceiver = object :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && !intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                return
            }
            val usbDevice: UsbDevice? = intent?.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            if (usbDevice == null) return
            //only handle TESSEN devices
            if (usbDevice.productName?.contains("TESSEN") != true && !usbDevice.deviceName.contains("TESSEN")) return
            if (intent?.action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                RLog.v(
                    "AsusDeviceServiceReceiver",
                    "ACTION_USB_DEVICE_DETACHED"
                )
                // A null context would throw here. While either firmware-update flag is set, the
                // detach is ignored and the activity stays open.
                Preferences.init(context!!)
                if (Preferences.getUpdatingFirmware() || Preferences.getAutoUpdatingFirmware()) {
                } else {
                    // After the broadcast with 0, the activity finishes only if findUSB reports
                    // NO_DEVICE, so it stays open while another device is still found. Exceptions
                    // from findUSB are only logged.
                    AsusDeviceManager.sendDeviceBroadcast(applicationContext, 0)
                    try {
                        if (AsusDeviceManager.findUSB(applicationContext) == AsusUsbDevice.ASUS_DEVICE.NO_DEVICE) {
                            runOnUiThread {
                                finish()
                            }
                        }
                    } catch (e: Exception) {
                        RLog.v("RogTessenActivity", "ACTION_USB_DEVICE_DETACHED exception")
                    }
                }
            }
        }
    }

    /**
     * When a rationale should be shown, a dialog explains the request first: Agree issues the
     * platform request with the given code, and Cancel does nothing. Otherwise the request goes
     * through launcher, but only on Android 13 and later; older versions request nothing on this
     * path.
     */
    private fun requestPermission(activity: Activity, permission: String, request_permission: Int) {
        //check if it need show user a dialog
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            //show dialog to explain why need permission
            AlertDialog.Builder(activity)
                .setMessage("This program need $permission permission")
                .setPositiveButton("Agree") { dialog, which ->
                    //start request permission system dialog
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(permission),
                        request_permission
                    )
                }
                .setNegativeButton("Cancel") { dialog, which ->

                }.show()
        } else {
            //request permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch(permission)
            }
        }
    }
    fun requestPostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(this, Manifest.permission.POST_NOTIFICATIONS, PermissionHelper.REQUEST_NOTIFICATIONS_PERMISSION)
        }
    }

    /**
     * Runs only for the screenshot-and-recording feature. Each branch requests permissions only
     * when a checked one is missing. Example: on Android 14 with only RECORD_AUDIO denied, all
     * five listed permissions are requested under READ_MEDIA_AUDIO_CODE. On Android 12, only
     * WRITE_EXTERNAL_STORAGE is checked, and RECORD_AUDIO is requested with it under
     * STORAGE_REQUEST_CODE.
     */
    fun requestRecordingPermission() {
        if(AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if(checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.CAPTURE_AUDIO_OUTPUT) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    //request permission
                    requestPermissions(arrayOf(
                        Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION,
                        Manifest.permission.CAPTURE_AUDIO_OUTPUT,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.RECORD_AUDIO),READ_MEDIA_AUDIO_CODE)
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //check if no permission, then request
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    //request permission
                    requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.RECORD_AUDIO),READ_MEDIA_AUDIO_CODE)
                }
            } else {
                if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    //request permission
                    requestPermissions(arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.RECORD_AUDIO
                    ), STORAGE_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Applies to three ROG features. Without the overlay permission, the dialog is shown and the
     * method stops. When the permission is present but getMiuiVersion returns above 0,
     * OverlayPermissionHelper.checkOp with 24 must also return true; otherwise the same dialog is
     * shown.
     */
    fun requestOverlayPermission() {
        if(AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING ||
            AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP ||
            AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT)
        {
            if (!Settings.canDrawOverlays(this)) {
                showRequestTopWindowsPermissionDialog()
                return
            }

            if (OverlayPermissionHelper.getMiuiVersion() > 0 &&
                !OverlayPermissionHelper.checkOp(this, 24)
            ) {
                showRequestTopWindowsPermissionDialog()
            }
        }
    }

    /**
     * OK dismisses the dialog and opens the system overlay-permission screen for this package, and
     * its result comes back to onActivityResult with ACTION_MANAGE_OVERLAY_CODE. Cancel only
     * dismisses the dialog.
     */
    fun showRequestTopWindowsPermissionDialog() {
        val builder = AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
            .setTitle(getString(R.string.permission_setting))
            .setMessage(getString(R.string.request_top_windows_permission))
            .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())
                )
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_CODE)
            }
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, which
     * registerForActivityResult requires; the grant result is ignored.
     */
    val launcher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean -> }
}
