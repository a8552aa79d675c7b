/*
 * prepare must run first: it turns the user's capture permission result into a MediaProjection,
 * without which startRecording returns false. startRecording then builds the output file, a
 * MediaRecorder and a screen-sized virtual display feeding the recorder's surface; stopRecording
 * tears them down in reverse.
 */
package cc.lanlatra.librogtessen.recorder

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.os.Handler
import androidx.activity.result.ActivityResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records the screen into an MP4 file: the capture the user granted feeds a virtual display whose
 * surface is the recorder's input.
 */
class ScreenRecorderService : RecorderService() {
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var mediaRecorder: MediaRecorder? = null

    fun prepare(result: ActivityResult) {
        setActivityResult(result)
        val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // A result without a data intent throws here.
        mediaProjection = manager.getMediaProjection(result.resultCode, result.data!!)
    }

    override fun startRecording(): Boolean {
        val projection = mediaProjection ?: return false
        Preferences.init(this)
        // The folder and name pattern come from Preferences, defaulting to the app's own Movies
        // directory.
        val folder = File(Preferences.getString(Preferences.targetFolderKey,
            getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.absolutePath))
        folder.mkdirs()
        // Quoted text in the pattern is literal and the rest are date fields, so the default gives
        // Tessen_ followed by date and time digits, then .mp4.
        val file = File(folder, SimpleDateFormat(Preferences.getString(Preferences.namingPatternKey,
            "'Tessen_'yyyyMMdd_HHmmss"), Locale.US).format(Date()) + ".mp4")
        val metrics = resources.displayMetrics
        val recorder = MediaRecorder(this).apply {
            // MediaRecorder expects this order: source, then output format, then encoder and its
            // settings, then prepare.
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setVideoSize(metrics.widthPixels, metrics.heightPixels)
            setVideoFrameRate(30)
            setVideoEncodingBitRate(6_000_000)
            setOutputFile(file.absolutePath)
            // If prepare fails the recorder is released and nothing is kept, so the state stays
            // IDLE.
            try {
                prepare()
            } catch (e: Exception) {
                release()
                return false
            }
        }
        mediaRecorder = recorder
        // Registered before the virtual display exists, so a capture the system ends at any point
        // stops the recording on the main thread.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = stop()
        }, Handler(mainLooper))
        virtualDisplay = projection.createVirtualDisplay("TessenRecorder", metrics.widthPixels,
            metrics.heightPixels, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            recorder.surface, null, null)
        recorder.start()
        Preferences.edit { it.putString(Preferences.recordFileKey, file.absolutePath) }
        return true
    }

    override fun stopRecording() {
        mediaRecorder?.apply {
            stop()
            release()
        }
        // Fields are cleared so a second call does nothing.
        mediaRecorder = null
        virtualDisplay?.release()
        virtualDisplay = null
        mediaProjection?.stop()
        mediaProjection = null
    }
}
