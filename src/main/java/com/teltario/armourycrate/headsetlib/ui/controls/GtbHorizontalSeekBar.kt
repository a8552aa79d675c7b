/*
 * Wraps a SeekBar and an optional label inflated from a layout, shifting the bar's range so it can
 * start at a value other than zero. The inner bar counts from 0 to max - min. The progress, min,
 * max and change callback all add or subtract min to translate between the two scales. The
 * constructor inflates first, then applies XML attributes, hooks up listeners and finally reveals
 * the label, since the min and max setters write straight into the inflated bar. A touch listener
 * passes touches on to the bar unless isReadOnly is set.
 */
package com.teltario.armourycrate.headsetlib.ui.controls

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R

class GtbHorizontalSeekBar : FrameLayout {
    private var bar: SeekBar? = null
    private var view: View? = null
    private var label: TextView? = null
    var isReadOnly = false
    /**
     * Writes max - min into the inner bar. The initial values go to the fields directly, so these
     * setters first run from initAttr, after initView. Example: min 10 and max 50 give an inner
     * max of 40.
     */
    var max = 100
        set(value) {
            field = value
            bar!!.max = value - min
        }
    var min = 0
        set(value) {
            field = value
            bar!!.max = max - value
        }
    var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, 0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
        initAttr(attrs)
        initListener()
        initControl()
    }

    /**
     * Example with min 10: setting 30 stores 20 in the inner bar, and reading adds 10 back. The
     * inner SeekBar clamps values to its own 0..max - min range.
     */
    var progress: Int
        get() = min + bar!!.progress
        set(value) {
            bar!!.progress = value - min
        }

    private fun initView() {
        view = inflate(context, R.layout.control_horizontal_seek_bar, this)
        bar = view!!.findViewById(R.id.seek_bar_horizontal)
        label = view!!.findViewById(R.id.label_horizontal)
    }

    private fun initListener() {
        val gtbSeekbar = this
        bar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Reports the shifted value, not the raw inner progress, to the outer listener.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val listener = mOnSeekBarChangeListener
                listener?.onProgressChanged(
                    gtbSeekbar,
                    min + bar!!.progress,
                    fromUser
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val listener = mOnSeekBarChangeListener
                listener?.onStartTrackingTouch(gtbSeekbar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val listener = mOnSeekBarChangeListener
                listener?.onStopTrackingTouch(gtbSeekbar)
            }
        })
        bar!!.setOnTouchListener(object : OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!isReadOnly) {
                    // Because this listener returns true, the bar's own touch handling is skipped,
                    // so the event is passed on here by hand. The parent is then told not to
                    // intercept, so a scrolling container cannot take over the drag.
                    v?.onTouchEvent(event)
                    v?.parent?.requestDisallowInterceptTouchEvent(true)
                }
                // Always consume the touch so a read-only bar ignores it
                return true
            }
        })
    }

    private fun initAttr(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, R.styleable.GtbVerticalSeekBar)
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_label)) {
            label!!.text = array.getString(R.styleable.GtbVerticalSeekBar_label)
        }
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_thumb)) {
            val thumb = array.getDrawable(R.styleable.GtbVerticalSeekBar_thumb)
            if (thumb != null) {
                bar!!.thumb = thumb
            }
        }
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_progressDrawable)) {
            val progressDrawable = array.getDrawable(R.styleable.GtbVerticalSeekBar_progressDrawable)
            if (progressDrawable != null) {
                bar!!.progressDrawable = progressDrawable
            }
        }
        // min is applied before max, so the min setter briefly uses the default max of 100. With
        // min -20 and max 20, the inner max is first 120, then 40.
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_min)) {
            min = array.getInt(R.styleable.GtbVerticalSeekBar_min, min)
        }
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_max)) {
            max = array.getInt(R.styleable.GtbVerticalSeekBar_max, max)
        }
        if (array.hasValue(R.styleable.GtbVerticalSeekBar_label_size)) {
            label!!.textSize = array.getDimension(R.styleable.GtbVerticalSeekBar_label_size, 12f)
        }
        array.recycle()
    }

    private fun initControl() {
        // Only a non-empty label is made visible; otherwise the label keeps the visibility set in
        // the layout.
        if (label!!.text != null && label!!.text.isNotEmpty()) {
            label!!.visibility = VISIBLE
        }
    }

    /**
     * Same effect as assigning mOnSeekBarChangeListener; only one listener is held, so a later
     * call replaces the earlier one.
     */
    fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = l
    }

    interface OnSeekBarChangeListener {
        fun onProgressChanged(
            seekBar: GtbHorizontalSeekBar,
            progress: Int,
            fromUser: Boolean
        )

        fun onStartTrackingTouch(seekBar: GtbHorizontalSeekBar)
        fun onStopTrackingTouch(seekBar: GtbHorizontalSeekBar)
    }
}
