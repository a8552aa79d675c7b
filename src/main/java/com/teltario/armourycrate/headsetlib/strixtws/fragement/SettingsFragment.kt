/*
 * Shows a settings screen with two tabs, audio and power. Tapping a tab button swaps which
 * indicator image and content panel are visible, and the power tab also requests a battery
 * reading. While the fragment is resumed, it fetches the gaming mode state once. A Timer also
 * posts a battery request to the main thread after 500 ms and then every 30 s, and onStop cancels
 * that timer.
 */
package com.teltario.armourycrate.headsetlib.strixtws.fragement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.strixtws.settings.BatteryView

import java.util.Timer
import java.util.TimerTask

class SettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.st_fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val audioImg = view.findViewById<ImageView>(R.id.audio_img)
        val powerImg = view.findViewById<ImageView>(R.id.power_img)
        val audioBtn = view.findViewById<LinearLayout>(R.id.audio_btn)
        val powerBtn = view.findViewById<LinearLayout>(R.id.power_btn)
        val powerView = view.findViewById<BatteryView>(R.id.power_view)
        val audioView = view.findViewById<NestedScrollView>(R.id.audio_view)
        // Each tab listener sets all four views, so the result never depends on which tab was
        // shown before; INVISIBLE keeps the hidden panel's layout space.
        audioBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                audioImg.visibility = View.VISIBLE
                audioView.visibility = View.VISIBLE
                powerImg.visibility = View.INVISIBLE
                powerView.visibility = View.INVISIBLE
            }

        })
        powerBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                audioImg.visibility = View.INVISIBLE
                audioView.visibility = View.INVISIBLE
                powerImg.visibility = View.VISIBLE
                powerView.visibility = View.VISIBLE
                // Asks for a fresh battery reading as soon as the power panel is shown, instead of
                // waiting up to 30 s for the next timer tick.
                BeeProHelper.getBatteryStatus()
            }

        })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        BeeProHelper.getGamingModeState_2()
        val delay = 500L // delay for 500ms
        val period = 30000L // repeat every 30 seconds
        // Cancels a timer left from an earlier resume so two schedules never run together; the
        // isInitialized check avoids reading the lateinit property on the first resume.
        if (::timer.isInitialized) timer.cancel()
        // A cancelled Timer cannot be scheduled again, so every resume creates a new one.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Timer runs tasks on its own background thread, so the request is posted to the
                // main looper to run on the UI thread.
                Handler(Looper.getMainLooper()).post {
                    Log.v("Get", "battery")
                    BeeProHelper.getBatteryStatus()
                }
            }
        }, delay, period)
    }
    /**
     * Assigned in onResume and cancelled in onStop.
     */
    private lateinit var timer: Timer

    override fun onStop() {
        timer.cancel()
        super.onStop()
    }
}
