/*
 * Everything is drawn centred on the view: a hue ring from a sweep gradient, a pointer on the ring
 * at mAngle, a square filled with the current colour, and a white marker at X1, Y1. onSizeChanged
 * derives every radius from the view size. onTouchEvent turns a touch into a new angle or a new
 * saturation and value, and currentColor combines the three into the colour shown and reported.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * Colour wheel of the lighting settings: the ring picks the hue at angle [mAngle] (radians), the
 * square in the middle picks saturation (left to right, [X1]) and value (bottom to top, [Y1]).
 * Dragging reports onColorChanged; lifting the finger reports onColorSelected.
 */
class ColorPicker(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }

    interface OnColorSelectedListener {
        fun onColorSelected(color: Int)
    }

    private var onColorChangedListener: OnColorChangedListener? = null
    private var onColorSelectedListener: OnColorSelectedListener? = null

    /**
     * Radians in screen coordinates, as atan2 of the touch gives them: 0 points right, the angle
     * grows clockwise, and it may be negative.
     */
    var mAngle = 0f
    var mPointerColor: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Half the side of the centre square and half the ring radius. It stays 0 until onSizeChanged
     * runs.
     */
    var mColorCenterHaloRadius = 0f
    var X1 = 0f
    var Y1 = 0f

    private var saturation = 1f
    private var value = 1f
    private var centerColor = Color.RED
    private var ringRadius = 0f
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE }
    private var tracking = 0 // 1: ring, 2: centre square
    /** With false the ring takes no touches (a preset colour is shown, not picked). */
    private var touchAnywhereOnColorWheel = true

    fun setOnColorChangedListener(listener: OnColorChangedListener) { onColorChangedListener = listener }

    fun setOnColorSelectedListener(listener: OnColorSelectedListener) { onColorSelectedListener = listener }

    fun setTouchAnywhereOnColorWheelEnabled(enabled: Boolean) { touchAnywhereOnColorWheel = enabled }

    /** The fully saturated, full-value colour of the hue at [angle]. */
    fun calculateColor(angle: Float): Int {
        // Adding 360 before the modulo maps negative atan2 angles into 0 to 360: -π/2 gives -90,
        // which becomes 270.
        val degrees = (Math.toDegrees(angle.toDouble()).toFloat() + 360f) % 360f
        return Color.HSVToColor(floatArrayOf(degrees, 1f, 1f))
    }

    fun colorToAngle(color: Int): Float {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Returns 0 to 2π. A hue of 270 becomes 3π/2, which points the same way as the -π/2 a
        // touch would give.
        return Math.toRadians(hsv[0].toDouble()).toFloat()
    }

    fun setNewCenterColor(color: Int) {
        // Shown until the next touch. Angle, saturation and value are left as they were, so a drag
        // recomputes the colour from them.
        centerColor = color
        invalidate()
    }

    /** Saturation and value of the colour shown in the middle. */
    fun setUiHSV(sv: FloatArray) {
        saturation = sv[0]
        value = sv[1]
        centerColor = currentColor()
    }

    private fun currentColor(): Int {
        val hsv = FloatArray(3)
        // Only the hue is taken from the ring colour; saturation and value come from the square.
        Color.colorToHSV(calculateColor(mAngle), hsv)
        return Color.HSVToColor(floatArrayOf(hsv[0], saturation, value))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // All sizes follow half the smaller side. For a 600 by 800 view that is 300, so the stroke
        // is 50 and the ring radius 250; the stroke's outer edge at 275 stays inside the view, and
        // the square's half side is 125.
        val size = min(w, h) / 2f
        ringPaint.strokeWidth = size / 6f
        ringRadius = size - ringPaint.strokeWidth
        mColorCenterHaloRadius = ringRadius / 2f
        // Seven stops from hue 0 to 360 close the ring on red. The gradient is centred at 0,0
        // because onDraw moves the canvas origin to the view's centre. It sweeps clockwise from
        // the right like mAngle, so the pointer colour matches the ring beneath it.
        ringPaint.shader = SweepGradient(0f, 0f, IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }, null)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.translate(width / 2f, height / 2f)
        canvas.drawCircle(0f, 0f, ringRadius, ringPaint)
        mPointerColor?.let {
            it.color = calculateColor(mAngle)
            canvas.drawCircle(ringRadius * Math.cos(mAngle.toDouble()).toFloat(), ringRadius * Math.sin(mAngle.toDouble()).toFloat(), ringPaint.strokeWidth / 2f, it)
        }
        centerPaint.color = centerColor
        val r = mColorCenterHaloRadius
        canvas.drawRect(-r, -r, r, r, centerPaint)
        canvas.drawCircle(X1, Y1, r / 8f, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Shifts the touch to the centre so it can be compared with the drawn sizes.
        val x = event.x - width / 2f
        val y = event.y - height / 2f
        val r = mColorCenterHaloRadius
        when (event.action) {
            MotionEvent.ACTION_DOWN -> tracking = when {
                // The square is tested first, so its corners, which lie beyond radius r, still
                // count as the square. Any point outside the circle of radius r counts as the
                // ring, not only points on the drawn band.
                x in -r..r && y in -r..r -> 2
                // When the ring is disabled, or the touch misses both controls, tracking is 0 and
                // this down event returns false, so the view receives no further events of that
                // gesture.
                hypot(x, y) > r && touchAnywhereOnColorWheel -> 1
                else -> 0
            }
            MotionEvent.ACTION_UP -> {
                // The colour is reported only when the gesture started on the ring or the square.
                if (tracking != 0) onColorSelectedListener?.onColorSelected(currentColor())
                tracking = 0
                return true
            }
        }
        // A down event also runs this step, so a tap moves the pointer or the marker at once.
        when (tracking) {
            1 -> mAngle = atan2(y, x)
            2 -> {
                // Clamped to the square. With r = 125, a touch at 0, 62.5 gives saturation 0.5 and
                // value 0.25.
                X1 = x.coerceIn(-r, r)
                Y1 = y.coerceIn(-r, r)
                saturation = (X1 + r) / (2 * r)
                value = (r - Y1) / (2 * r)
            }
            else -> return false
        }
        centerColor = currentColor()
        onColorChangedListener?.onColorChanged(centerColor)
        invalidate()
        return true
    }
}
