/*
 * Runs a screen-recording start flow: it checks notification, recording and overlay permissions,
 * then asks the system for screen-capture consent. On consent it stores the ActivityResult, starts
 * ScreenRecorderService as a foreground service and binds to it through the application context.
 * The ServiceConnection publishes the service in AsusDeviceManager.recorderService, mirrors its
 * state into recorderState, prepares it with the stored result and starts it. activityResult must
 * be set before binding, because onServiceConnected dereferences it with !!. The activity finishes
 * itself after consent, on refusal, on stop and when the overlay dialog is answered.
 */
package cc.lanlatra.librogtessen.recorder

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import cc.lanlatra.librogtessen.R
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import com.teltario.rog.libroglogger.RLog

class RecorderTransparentActivity : AppCompatActivity() {

    companion object {
        const val TAG = "RecorderTransparentActivity"
    }

    private lateinit var projectionManager: MediaProjectionManager
    /**
     * Set by startVideoRecorder and read in onServiceConnected, which throws if the connection
     * arrives while it is still null.
     */
    private var activityResult: ActivityResult? = null
    /**
     * Starts at IDLE and changes only through the callback registered on the bound service.
     */
    var recorderState = RecorderState.IDLE


    /**
     * Only RESULT_OK with non-null data starts recording. Any other result code finishes the
     * activity without starting the service.
     */
    private val captureActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data.also { intentData ->
                    if (intentData != null) {
                        RLog.v(TAG, "captureActivityResultLauncher")
                        startVideoRecorder(this, result)
                        finish()
                    }
                }
            } else {
                finish()
            }
        }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            RLog.v(TAG, "onServiceConnected")
            // Assumes the binder comes from RecorderService.LocalBinder; any other binder type
            // throws ClassCastException here.
            val binder = service as RecorderService.LocalBinder
            AsusDeviceManager.recorderService = binder.getService()
            AsusDeviceManager.recorderService?.setOnRecorderStateChanged { newState ->
                recorderState = newState
            }
            // prepare runs only when the bound service is a ScreenRecorderService; start below
            // runs for any recorder service.
            AsusDeviceManager.recorderService?.let {
                (it as? ScreenRecorderService)?.prepare(activityResult!!)
            }
            AsusDeviceManager.recorderService?.start()
            // Sends the task behind others, so recording continues without this screen in front.
            moveTaskToBack(true)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            RLog.v(TAG, "onServiceDisconnected")
            // Clears the shared reference so other code stops calling a service that is no longer
            // connected.
            AsusDeviceManager.recorderService = null
        }
    }

    /**
     * Every recording-permission request below uses READ_MEDIA_AUDIO_CODE, and the overlay
     * settings screen uses ACTION_MANAGE_OVERLAY_CODE.
     */
    private val RECORD_REQUEST_CODE = 101
    private val STORAGE_REQUEST_CODE = 102
    private val AUDIO_REQUEST_CODE = 103
    private val NOTIFICATION_REQUEST_CODE = 104
    private val READ_MEDIA_AUDIO_CODE = 105
    private val ACTION_MANAGE_OVERLAY_CODE = 106

    /**
     * Used by requestPermission on Android 13 and later when no rationale is needed.
     */
    val launcher = this.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        // the permission result is not acted upon
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The && short-circuits, so recording permissions are checked only after notifications are
        // granted. For example, on Android 13 without POST_NOTIFICATIONS, the request is sent,
        // false is returned and the activity finishes at once.
        if (requestPostNotificationPermission() && requestRecordingPermission()) {
            projectionManager =
                getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            captureActivityResultLauncher.launch(projectionManager.createScreenCaptureIntent())
        } else
            finish()
        // Reset on every creation, including when the activity finishes straight away.
        AsusDeviceManager.sendRogKey = false
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume and the return value is ignored. When the overlay is not
        // allowed, a dialog appears whose buttons both finish the activity.
        requestOverlayPermission()
    }

    override fun onStop() {
        super.onStop()
        // Finishing on stop keeps this activity from staying in the back stack once it leaves the
        // screen.
        finish()
    }

    fun startVideoRecorder(context: Context, result: ActivityResult) {
        activityResult = result
        // Hands the new consent to an already bound service, if there is one, before the service
        // is restarted below.
        AsusDeviceManager.recorderService?.setActivityResult(result)
        runOnUiThread { Toast.makeText(context, getString(R.string.start_recording), Toast.LENGTH_SHORT).show() }
        val intent = Intent(context, ScreenRecorderService::class.java)
        startRecorderService(context, intent)
    }

    private fun startRecorderService(context: Context, intent: Intent) {
        // Unbinding and stopping an earlier instance first gives each recording a fresh service.
        // runCatching absorbs the IllegalArgumentException that unbindService throws when nothing
        // is bound.
        runCatching { context.applicationContext.unbindService(connection) }
        listOf(ScreenRecorderService::class.java).forEach {
            runCatching { context.stopService(Intent(context, it)) }
        }

        ContextCompat.startForegroundService(context, intent)
        // Binding through the application context keeps the connection alive after this activity
        // finishes.
        context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun stopRecording() {
        RLog.v(TAG, "stop recording")
        // Calls the service's onDestroy directly rather than stopping or unbinding it through the
        // system.
        AsusDeviceManager.recorderService?.onDestroy()
    }

    private fun requestPermission(activity: Activity, permission: String, request: Int) {
        // If a rationale is due, the request is sent only after the user taps Agree. Below Android
        // 13, when no rationale is due, nothing is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage("This program need $permission permission")
                .setPositiveButton("Agree") { _, _ ->
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(permission),
                        request
                    )
                }
                .setNegativeButton("Cancel") { _, _ -> }
                .show()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch(permission)
            }
        }
    }

    /**
     * Returns true only below Android 13 or when the permission is already granted. After sending
     * a request it returns false, because the answer arrives asynchronously.
     */
    private fun requestPostNotificationPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                requestPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS, PermissionHelper.REQUEST_NOTIFICATIONS_PERMISSION
                )
            else
                return true
        } else
            return true
        return false
    }

    fun requestRecordingPermission(): Boolean {
        // Features other than SCREEN_SHOT_AND_RECORDING skip every check and count as granted.
        if (AsusDeviceManager.auraSetting().rogFeature != CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING)
            return true
        // On Android 14 and later, a missing projection or audio permission requests the whole set
        // and stops the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(
                    Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION,
                    "android.permission.CAPTURE_AUDIO_OUTPUT", Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO),
                    READ_MEDIA_AUDIO_CODE)
                return false
            } else if (checkSelfPermission("android.permission.CAPTURE_AUDIO_OUTPUT") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf("android.permission.CAPTURE_AUDIO_OUTPUT"), READ_MEDIA_AUDIO_CODE)
                return true
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13, READ_MEDIA_VIDEO is requested along with the others but is not
            // checked.
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO),  READ_MEDIA_AUDIO_CODE)
                return false
            }
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), READ_MEDIA_AUDIO_CODE)
            return false
        }
        return true
    }

    fun requestOverlayPermission(): Boolean {
        // Only these two features need an overlay. Any other feature returns false without showing
        // a dialog.
        if (AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING
            || AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP
        ) {
            if (!Settings.canDrawOverlays(this@RecorderTransparentActivity)) {
                showRequestTopWindowsPermissionDialog()
                return false
            }
            // 24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            if (OverlayPermissionHelper.miuiVersion > 0 && !OverlayPermissionHelper.checkOp(
                    this@RecorderTransparentActivity, 24
                )
            ) {
                showRequestTopWindowsPermissionDialog()
                return false
            }
            // Reached only when the overlay is allowed and, when a MIUI version is reported, the
            // app-op check also passes.
            return true
        }
        return false
    }

    fun showRequestTopWindowsPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.permission_setting))
            .setMessage(getString(R.string.request_top_windows_permission))
            .setPositiveButton("Ok") { dialog, _ ->
                dialog.dismiss()
                // The activity finishes right after launching settings, so it never receives this
                // request's result.
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), ACTION_MANAGE_OVERLAY_CODE
                )
                finish()

            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    /**
     * Uses the process-wide lifecycle, so it is true while any activity of the app is at least
     * STARTED.
     */
    fun isAppOnForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState
            .isAtLeast(Lifecycle.State.STARTED)
    }
}
