/*
 * A vertical seek bar wrapped with an optional text label, whose public range min..max is mapped
 * onto an inner SeekBar that always starts at zero. The inner bar holds progress as an offset from
 * min: the public progress property and the forwarded listener callbacks add min back, and the min
 * and max setters keep the inner bar's max equal to max minus min. The constructor inflates the
 * layout, reads XML attributes, wires listeners and then shows the label, in that order. Touches
 * are dropped while isReadOnly is set.
 */
package com.teltario.armourycrate.headsetlib.ui.controls

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R

class GtbVerticalSeekBar : FrameLayout {
    private lateinit var view: View
    private lateinit var bar: SeekBar
    private lateinit var label: TextView
    /**
     * Public upper bound. Setting it resizes the inner bar to max - min; for example, min -10 and
     * max 10 give an inner range of 0..20.
     */
    var max = 100
        set(value) {
            field = value
            bar.max = max - min
        }
    /**
     * Public lower bound. Changing it keeps the inner bar's raw progress, so the reported value
     * moves by the same amount.
     */
    var min = 0
        set(value) {
            field = value
            bar.max = max - min
        }
    var isReadOnly = false
    /**
     * Receives callbacks with progress already converted back to the public range.
     */
    var mOnSeekBarChangeListener: OnSeekBarChangeListener? = null


    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context,attrs,defStyleAttr) {
        // initView must run first, because initAttr and the min and max setters use the lateinit
        // bar and label.
        initView()
        initAttr(attrs)
        initListener()
        initControl()
    }

    private fun initView() {
        view = inflate(context, R.layout.control_vertical_seek_bar, this)
        bar = view.findViewById(R.id.seek_bar)
        label = view.findViewById(R.id.label)
    }

    private fun initListener() {
        bar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // The inner bar reports 0..max-min, so min is added back; with min -10, a raw
                // value of 15 is reported as 5.
                mOnSeekBarChangeListener?.onProgressChanged(this@GtbVerticalSeekBar, min + bar.progress, fromUser)
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
                mOnSeekBarChangeListener?.onStartTrackingTouch(this@GtbVerticalSeekBar)
            }
            override fun onStopTrackingTouch(seek: SeekBar) {
                mOnSeekBarChangeListener?.onStopTrackingTouch(this@GtbVerticalSeekBar)
            }
        });

        // The listener always returns true, so the bar's own touch handling never runs. While
        // read-only, touches are swallowed with no effect; otherwise they are passed to the bar by
        // hand, and the parent is told not to intercept, so a scrolling container cannot take the
        // drag.
        bar.setOnTouchListener{ view, event ->
            if (!isReadOnly) {
                view?.onTouchEvent(event)
                view?.parent?.requestDisallowInterceptTouchEvent(true)
            }
            true
        }

    }

    private fun initAttr(attrs: AttributeSet?) {
        if (attrs == null) return
        val tArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.GtbVerticalSeekBar)
        if(tArray.hasValue(R.styleable.GtbVerticalSeekBar_label)) {
            label.text = tArray.getString(R.styleable.GtbVerticalSeekBar_label)
        }
        if (tArray.hasValue(R.styleable.GtbVerticalSeekBar_thumb)) {
            tArray.getDrawable(R.styleable.GtbVerticalSeekBar_thumb)?.let { bar.thumb = it }
        }
        if (tArray.hasValue(R.styleable.GtbVerticalSeekBar_progressDrawable)) {
            tArray.getDrawable(R.styleable.GtbVerticalSeekBar_progressDrawable)?.let { bar.progressDrawable = it }
        }
        // Min is read before max, and each setter recomputes the inner bar's max from whatever the
        // other field holds at that moment.
        if (tArray.hasValue(R.styleable.GtbVerticalSeekBar_min)) {
            min = tArray.getInt(R.styleable.GtbVerticalSeekBar_min, min)
        }
        if (tArray.hasValue(R.styleable.GtbVerticalSeekBar_max)) {
            max = tArray.getInt(R.styleable.GtbVerticalSeekBar_max, max)
        }
        if (tArray.hasValue(R.styleable.GtbVerticalSeekBar_label_size)) {
            label.textSize = tArray.getDimension(R.styleable.GtbVerticalSeekBar_label_size, 12f)
        }
        // The TypedArray must be recycled after reading; every attribute is applied only when
        // present in XML.
        tArray.recycle()
    }

    private fun initControl() {
        // This only makes the label visible when it has text; it never hides it.
        if (!label.text.isNullOrEmpty()) label.visibility = View.VISIBLE
    }

    fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = l
    }

    public interface OnSeekBarChangeListener {
        open fun onProgressChanged(seekBar: GtbVerticalSeekBar, progress: Int, fromUser: Boolean)
        open fun onStartTrackingTouch(seekBar: GtbVerticalSeekBar)
        open fun onStopTrackingTouch(seekBar: GtbVerticalSeekBar)
    }

    var progress: Int
        set(value) { bar.progress = (value - min) }
        get() = min + bar.progress
}
