/*
 * Base for recording services: subclasses supply startRecording and stopRecording, and this class
 * runs the foreground notification, the state and the stop broadcast around them. A client binds
 * and reaches the instance through LocalBinder.getService; onStartCommand, reached when the
 * service is started, puts it in the foreground. start and stop change recorderState only on a
 * real transition, so the state listener never hears a repeat.
 */
package cc.lanlatra.librogtessen.recorder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.activity.result.ActivityResult
import cc.lanlatra.librogtessen.R
import com.teltario.rog.libroglogger.RLog

/**
 * A recording that runs in a foreground service. It is started through its binder, and stopped by
 * the "cc.lanlatra.librogtessen.recorder_ACTION" broadcast with action "STOP" (the ROG key's
 * second press) or by onDestroy.
 */
abstract class RecorderService : Service() {
    companion object {
        const val TAG = "RecorderService"
        const val ACTION = "cc.lanlatra.librogtessen.recorder_ACTION"
        const val CHANNEL_ID = "recorder"
    }

    inner class LocalBinder : Binder() {
        fun getService(): RecorderService = this@RecorderService
    }

    private val binder = LocalBinder()
    private var onRecorderStateChanged: ((RecorderState) -> Unit)? = null
    private var projectionResult: ActivityResult? = null
    private var receiverRegistered = false

    /**
     * The setter tells the listener on every assignment, and start and stop assign only when the
     * state actually changes.
     */
    var recorderState = RecorderState.IDLE
        private set(value) {
            field = value
            onRecorderStateChanged?.invoke(value)
        }

    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("action") == "STOP") stop()
        }
    }

    fun setOnRecorderStateChanged(listener: (RecorderState) -> Unit) {
        onRecorderStateChanged = listener
    }

    fun setActivityResult(result: ActivityResult) {
        projectionResult = result
    }

    abstract fun startRecording(): Boolean
    abstract fun stopRecording()

    override fun onCreate() {
        super.onCreate()
        // RECEIVER_NOT_EXPORTED exists from API 33; it keeps other apps from delivering the stop
        // action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(actionReceiver, IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED)
        else
            registerReceiver(actionReceiver, IntentFilter(ACTION))
        // Lets onDestroy unregister only what was registered, since unregisterReceiver throws for
        // an unknown receiver.
        receiverRegistered = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            // Notification id 4 is the ongoing one; stop removes it and posts the finished notice
            // under id 5, so that notice stays.
            startForeground(4, notification(getString(R.string.recording_screen)), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        else
            startForeground(4, notification(getString(R.string.recording_screen)))
        // After the system kills the service it is not restarted, as there is no recording left to
        // resume.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun start() {
        if (recorderState == RecorderState.ACTIVE) return
        // A failed startRecording leaves the state IDLE, so start can be called again.
        if (startRecording()) recorderState = RecorderState.ACTIVE
        RLog.v(TAG, "start: $recorderState")
    }

    fun stop() {
        if (recorderState != RecorderState.ACTIVE) return
        stopRecording()
        recorderState = RecorderState.IDLE
        RLog.v(TAG, "stopped")
        stopForeground(STOP_FOREGROUND_REMOVE)
        getSystemService(NotificationManager::class.java).notify(5, notification(getString(R.string.recording_finished)))
        stopSelf()
    }

    override fun onDestroy() {
        // stop does nothing unless a recording is active, so destroying an idle service only
        // unregisters the receiver.
        stop()
        if (receiverRegistered) {
            receiverRegistered = false
            unregisterReceiver(actionReceiver)
        }
        super.onDestroy()
    }

    private fun notification(text: String): Notification {
        // Creating a channel with an existing id does not add another, so repeating it for every
        // notification keeps a single channel.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.record_screen), NotificationManager.IMPORTANCE_LOW))
        // The package is set so the broadcast reaches this app's non-exported receiver;
        // FLAG_IMMUTABLE fixes the STOP extra.
        val stopIntent = PendingIntent.getBroadcast(this, 0,
            Intent(ACTION).setPackage(packageName).putExtra("action", "STOP"), PendingIntent.FLAG_IMMUTABLE)
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .addAction(Notification.Action.Builder(null, getString(R.string.stop), stopIntent).build())
            .build()
    }
}
