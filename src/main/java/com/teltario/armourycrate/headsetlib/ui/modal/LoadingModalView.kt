/*
 * A non-cancelable loading dialog with three modes: a GIF with a message, a countdown that
 * rewrites the message each second and runs an action when it runs out, and a prompt with a button
 * and three dots that light up in turn. Public calls post their view work to the main looper, so
 * they can come from any thread and take effect in the order posted. The countdown and the dot
 * animation share one Timer, held in timer and released by stopTimer on dismiss and onStop. The
 * isPresenting flag lives in the companion and is shared by all instances.
 */
package com.teltario.armourycrate.headsetlib.ui.modal

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.util.Timer
import java.util.TimerTask
import pl.droidsonroids.gif.GifImageView

class LoadingModalView(context: Context): AlertDialog(context, R.style.LoadingDialog) {
    companion object {
        /**
         * Set true after a posted show succeeds and false when any instance's dismiss or
         * dismissAfter runs, so it cannot tell which instance is up.
         */
        var isPresenting = false
    }

    private val loadingView: View = LayoutInflater.from(context).inflate(R.layout.control_loading,null)
    private val loading: GifImageView = loadingView.findViewById(R.id.loading_gif)
    private val loadingAnim: FrameLayout = loadingView.findViewById(R.id.loading_animation)
    private val loading1: ImageView = loadingView.findViewById(R.id.loading_bt_1)
    private val loading2: ImageView = loadingView.findViewById(R.id.loading_bt_2)
    private val loading3: ImageView = loadingView.findViewById(R.id.loading_bt_3)
    private val loadingMsg: TextView = loadingView.findViewById(R.id.loading_msg)
    private val loadingBtn: Button = loadingView.findViewById(R.id.loading_btn)

    /**
     * The layout's first message text, read once at construction; dismiss restores it and
     * countdowns print it, so text from a later setMessage is not used by them.
     */
    private var msg: String = loadingMsg.text.toString()

    private var timer: Timer? = null
    private var seconds: Int = 0
    private var combineMsg: Boolean = false
    /**
     * Serves both as the countdown's end action and as the button's click action; dismiss clears
     * it so a later click runs nothing.
     */
    private var onTimeUp: (() -> Unit)? = {}

    init {
        setView(loadingView)
        setCancelable(false)
    }

    override fun show() {
        Logger.log(true, "LoadingModalView", "show")
        // Posting lets show be called off the main thread; if super.show() throws, the error is
        // logged and isPresenting stays false.
        Handler(Looper.getMainLooper()).post {
            try {
                super.show()
                isPresenting = true
                Logger.log(true, "LoadingModalView", "$isPresenting")
            } catch (e: Exception) {
                Logger.logE(true, "LoadingModalView", e.toString())
            }
        }
    }

    /**
     * Resets the views to GIF mode before closing, so the next show starts in the default state.
     */
    override fun dismiss() {
        Handler(Looper.getMainLooper()).post {
            isPresenting = false
            loadingMsg.text = msg
            loading.visibility = View.VISIBLE
            loadingAnim.visibility = View.GONE
            loadingBtn.visibility = View.INVISIBLE

            onTimeUp = null
            stopTimer()
            super.dismiss()
        }
    }

    /**
     * Does the same reset as dismiss after sec * 1000 ms and then runs doingAfter, so
     * dismissAfter(3) closes about 3 s later. The delayed post isn't tracked, so an earlier
     * dismiss doesn't stop it.
     */
    fun dismissAfter(sec: Long, doingAfter: (() -> Unit)? = null) {
        Handler(Looper.getMainLooper()).postDelayed({
            isPresenting = false
            loadingMsg.text = msg

            loading.visibility = View.VISIBLE
            loadingAnim.visibility = View.GONE
            loadingBtn.visibility = View.INVISIBLE

            onTimeUp = null
            stopTimer()
            super.dismiss()

            if (doingAfter != null) doingAfter()
        }, sec * 1000)
    }

    override fun onStop() {
        stopTimer()
        super.onStop()
    }

    fun setMessage(msg: String) {
        Handler(Looper.getMainLooper()).post {
            loadingMsg.text = msg
        }
    }

    /**
     * Joins the two parts with two spaces, as in "msg  3".
     */
    fun setMessage(msg1: String, msg2: String) {
        Handler(Looper.getMainLooper()).post {
            loadingMsg.text = "$msg1  $msg2"
        }
    }

    /**
     * Switches to prompt mode, where clicks run click through onTimeUp. The dot timer starts only
     * when no timer exists, so during a countdown the dots stay still, ticks go on, and click
     * replaces the countdown's end action.
     */
    fun setMessage(msg: String, btn: String, click: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            onTimeUp = click

            loading.visibility = View.GONE
            loadingAnim.visibility = View.VISIBLE

            loadingMsg.text = msg
            loadingBtn.text = btn
            loadingBtn.visibility = View.VISIBLE
            loadingBtn.setOnClickListener { onTimeUp?.invoke() }

            if (timer == null) {
                timer = Timer().apply {
                    // First run after 100 ms, then every 1000 ms. run is on the Timer's thread, so
                    // each step is posted to the main looper before it touches views.
                    schedule(object : TimerTask() {
                        override fun run() {
                            Handler(Looper.getMainLooper()).post {
                                // Each tick adds a dot: none, then 1, then 1 and 2, then all
                                // three, then all hidden again.
                                if (loading1.visibility == View.VISIBLE &&
                                    loading2.visibility == View.VISIBLE &&
                                    loading3.visibility == View.VISIBLE) {
                                    loading1.visibility = View.INVISIBLE
                                    loading2.visibility = View.INVISIBLE
                                    loading3.visibility = View.INVISIBLE
                                } else if (loading1.visibility == View.VISIBLE &&
                                    loading2.visibility == View.VISIBLE) loading3.visibility = View.VISIBLE
                                else if (loading1.visibility == View.VISIBLE) loading2.visibility = View.VISIBLE
                                else loading1.visibility = View.VISIBLE
                            }
                        }
                    }, 100L, 1000L)
                }
            }
        }
    }

    /**
     * If a timer already exists, startTimer keeps it, so a countdown started while the dots
     * animate never ticks.
     */
    fun startCountDown(seconds: Int, combineMsg: Boolean = false, onTimeUp: (() -> Unit)? = null) {
        this.seconds = seconds
        this.combineMsg = combineMsg
        this.onTimeUp = onTimeUp
        if (combineMsg) setMessage(msg, "$seconds")
        else setMessage(msg)
        startTimer()
    }

    private fun startTimer() {
        if (timer == null) {
            timer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        Handler(Looper.getMainLooper()).post {
                            countTimer()
                        }
                    }
                }, 100L, 1000L)
            }
        }
    }

    /**
     * Clearing the field lets the next start create a new Timer, since a cancelled Timer can't be
     * scheduled again.
     */
    private fun stopTimer() {
        timer?.let {
            it.cancel()
            timer=null
        }
    }

    private fun countTimer() {
        // For startCountDown(3, true), the message shows "msg  3", and ticks near 0.1, 1.1 and 2.1
        // s show 2, 1 and 0. At 3.1 s, -1 stops the timer, runs onTimeUp and dismisses. A start of
        // 0 ends on the first tick.
        seconds--
        if (seconds <0) {
            stopTimer()
            onTimeUp?.invoke()
            dismiss()
        }
        if (combineMsg) setMessage(msg, "$seconds")
        else setMessage(msg)
    }
}
