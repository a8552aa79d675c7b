/*
 * Shows an equalizer screen for the global output mix. When the view is created, prepareEqualizer
 * makes and enables an Equalizer on session 0 and caches its level range and band count. The
 * layout is then inflated, the range labels are filled in, and one vertical seek bar with a
 * frequency label is added per band. prepareEqualizer must run before both setup methods, because
 * they read mEqualizer and the cached values. The effect is released when the view is destroyed.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.content.res.Resources
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.teltario.armourycrate.headsetlib.R

class EqualizerFragment : Fragment() {
    private val seekBarWidthDp = 32
    private val seekBarHeightDp = 192
    private var lowerBandLevel : Short = 0
    private var upperBandLevel : Short = 0
    private var numOfPresets : Short = 0
    private var numOfBands : Short = 0
    /**
     * Non-null only between prepareEqualizer and releaseEqualizer.
     */
    private var mEqualizer: Equalizer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the setup calls below, which dereference mEqualizer with !!.
        prepareEqualizer()
        val rootView = inflater.inflate(R.layout.view_equalizer, container, false)

        setupLevelScaleView(rootView)
        setupLevelBarView(rootView)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseEqualizer()
    }

    /**
     * Does nothing if an instance already exists, so a repeated view creation reuses it.
     * Equalizer(0, 0) uses priority 0 on audio session 0, the output mix. Band levels come back in
     * millibels.
     */
    private fun prepareEqualizer(){
        if(mEqualizer != null) {
            return
        }
        mEqualizer = Equalizer(0, 0).apply {
            enabled = true
        }
        lowerBandLevel = mEqualizer?.bandLevelRange!![0]
        upperBandLevel = mEqualizer?.bandLevelRange!![1]
        numOfPresets = mEqualizer?.numberOfPresets!!
        numOfBands = mEqualizer?.numberOfBands!!
    }

    /**
     * Disables and releases the native effect, then nulls the field so the next prepareEqualizer
     * builds a fresh instance.
     */
    private fun releaseEqualizer(){
        if(mEqualizer == null) {
            return
        }
        mEqualizer?.enabled = false
        mEqualizer?.release()
        mEqualizer = null
        lowerBandLevel = 0
        upperBandLevel = 0
        numOfPresets = 0
        numOfBands = 5
    }

    /**
     * Millibels divided by 100 give whole decibels, e.g. a range of -1500..1500 shows -15 and 15.
     */
    private fun setupLevelScaleView(view: View) {
        view.findViewById<TextView>(R.id.lowerBoundLevelText).text = ((mEqualizer?.bandLevelRange!![0])/100).toString()
        view.findViewById<TextView>(R.id.upperBoundLevelText).text = ((mEqualizer?.bandLevelRange!![1])/100).toString()
    }

    private fun setupLevelBarView(view: View) {
        // Skips adding bars when the fragment is detached; createSeekBar relies on this guard for
        // its context!!.
        context?: return

        view.findViewById<LinearLayout>(R.id.equalizer_list).apply {
            // Create Seekbars
            for (bandIdx in 0 until numOfBands) {
                addView(createSeekBar(bandIdx.toShort()))
            }
        }
    }

    /**
     * px = dp × densityDpi / 160. For example, 32 dp at 480 dpi gives 96 px. Falls back to system
     * metrics when no context is given.
     */
    private fun convertDpToPixel(dp: Float, context: Context?): Float {
        return if (context != null) {
            val resources = context.resources
            val metrics = resources.displayMetrics
            Log.d("util", "+$metrics, " + DisplayMetrics.DENSITY_DEFAULT + ", " + metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp)
            dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
        } else {
            val metrics = Resources.getSystem().displayMetrics
            Log.d("util", "-$metrics, " + DisplayMetrics.DENSITY_DEFAULT + ", " + metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp)
            dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
        }
    }

    private fun createSeekBar(bandIdx: Short): LinearLayout {
        context!!.let { context ->
            val layout = FrameLayout(context)

            // The frame is 32×192 dp (tall). The bar inside is laid out 192×32 dp and rotated, so
            // it fills the frame vertically.
            val frameLayoutParams = FrameLayout.LayoutParams(
                convertDpToPixel(seekBarWidthDp.toFloat(), getContext()).toInt(),
                convertDpToPixel(seekBarHeightDp.toFloat(), getContext()).toInt()
            )
            layout.layoutParams = frameLayoutParams

            val seekBar = SeekBar(context).apply {
                val layoutParam = FrameLayout.LayoutParams(
                    convertDpToPixel(seekBarHeightDp.toFloat(), context).toInt(),
                    convertDpToPixel(seekBarWidthDp.toFloat(), context).toInt()
                )
                layoutParam.gravity = Gravity.CENTER

                this.layoutParams = layoutParam
                this.splitTrack = false
                // Rotating 270° puts the minimum end at the bottom, so dragging up raises the
                // value.
                this.rotation = 270f
            }

            // One step per decibel: -1500..1500 mB gives max 30, and progress 15 starts the bar at
            // the midpoint.
            seekBar.max = (upperBandLevel - lowerBandLevel) / 100
            seekBar.progress = (seekBar.max) / 2

            layout.addView(seekBar)

            // Create frequency title under seek bar
            val freqTextView = TextView(context).apply {
                var centerFreq = 0
                mEqualizer?.let {
                    // getCenterFreq returns milliHertz.
                    centerFreq = it.getCenterFreq(bandIdx)
                }

                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER + Gravity.BOTTOM
                }

                // Above 1 kHz it shows kilohertz with one decimal (3600000 → "3.6k"). Otherwise it
                // shows whole hertz (60000 → "60").
                text = if (centerFreq > 1000000) {
                    String.format("%.1fk", centerFreq.toFloat() / 1000000)
                } else {
                    (centerFreq / 1000).toString()
                }
            }

            // Stacks the bar's frame above its frequency label as one column of the equalizer_list
            // row.
            return LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                orientation = LinearLayout.VERTICAL
                addView(layout)
                addView(freqTextView)
            }
        }
    }
}
