package com.teltario.tessen.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class OutlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Inset of the background fill from every edge, in dp.
         */
        const val innerWidth = 7f // Inner (Background)
        const val outlineWidth =
            6f // First outline (dp)
        const val outlineOutlineWidth = 1f // Second Outline (white opaque framing) (dp)
        const val focusedLineWidth =
            2f // Width of the border line highlight when element is focused (dp)
    }

    private var outlinePaint: Paint = Paint() // Paint for the first transparent outline
    private var outerOutlinePaint: Paint = Paint() // Paint for the second white outline
    private var focusOutlinePaint: Paint =
        Paint() // Paint for the focus outline
    private var backgroundPaint: Paint = Paint() // Paint for the background
    private var backgroundDrawable: GradientDrawable? = null // For gradient drawable support

    private val backgroundRect: RectF = RectF() // Rect for the background
    private val outlineRect: RectF = RectF() // Rect for the outline
    private val outerOutlineRect: RectF = RectF() // Rect for the outer outline
    private val focusOutlineRect: RectF = RectF() // Rect for the focus outline

    init {
        // Initialize first (inner) outline paint (transparent)
        outlinePaint.style = Paint.Style.STROKE
        // A stroke is centred on its rect, so the 6dp stroke on a 6dp inset covers about 3dp to
        // 9dp from the edge.
        outlinePaint.strokeWidth = convertDpToPx(outlineWidth)
        outlinePaint.isAntiAlias = true
        // Transparent by default, so the first outline shows nothing until setInnerOutlineColor is
        // called.
        outlinePaint.color = Color.TRANSPARENT

        // Initialize second (outer) outline paint (opaque)
        outerOutlinePaint.style = Paint.Style.STROKE
        outerOutlinePaint.color = Color.WHITE
        outerOutlinePaint.strokeWidth = convertDpToPx(outlineOutlineWidth)
        outerOutlinePaint.isAntiAlias = true

        // Initialize focus outline paint
        focusOutlinePaint.style = Paint.Style.STROKE
        focusOutlinePaint.color = Color.rgb(0, 213, 255)
        focusOutlinePaint.strokeWidth = convertDpToPx(focusedLineWidth)
        focusOutlinePaint.isAntiAlias = true

        // Initialize background paint
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.isAntiAlias = true // Ensure edges are smooth
    }

    override fun onDraw(canvas: Canvas) {
        // Draw background (either gradient drawable or solid color)
        if (backgroundDrawable == null) {
            // Draw solid background color if no gradient background is set
            canvas.drawRect(
                convertDpToPx(innerWidth),
                convertDpToPx(innerWidth),
                width.toFloat() - convertDpToPx(innerWidth),
                height.toFloat() - convertDpToPx(innerWidth),
                backgroundPaint
            )
        } else {
            // Set the bounds of the GradientDrawable to fit the inner rect
            backgroundDrawable!!.setBounds(
                convertDpToPx(innerWidth).toInt(),
                convertDpToPx(innerWidth).toInt(),
                (width.toFloat() - convertDpToPx(innerWidth)).toInt(),
                (height.toFloat() - convertDpToPx(innerWidth)).toInt()
            )
            // Draw the gradient drawable on the canvas
            backgroundDrawable!!.draw(canvas)
        }
        super.onDraw(canvas)



        // Draw first outline
        outlineRect.set(
            convertDpToPx(outlineWidth),
            convertDpToPx(outlineWidth),
            width.toFloat() - convertDpToPx(outlineWidth),
            height.toFloat() - convertDpToPx(outlineWidth)
        )
        canvas.drawRect(outlineRect, outlinePaint)

        // Draw outer outline (second outline, white)
        outerOutlineRect.set(
            convertDpToPx(3f),
            convertDpToPx(3f),
            width.toFloat() - convertDpToPx(3f),
            height.toFloat() - convertDpToPx(3f)
        )
        canvas.drawRect(outerOutlineRect, outerOutlinePaint)

        // Draw focus outline if the view is focused
        if (hasFocus()) {
            // The 2dp stroke on a 2dp inset covers about 1dp to 3dp, just outside the white line.
            // At density 2 the inset and width are both 4.5px.
            focusOutlineRect.set(
                convertDpToPx(focusedLineWidth),
                convertDpToPx(focusedLineWidth),
                width.toFloat() - convertDpToPx(focusedLineWidth),
                height.toFloat() - convertDpToPx(focusedLineWidth)
            )
            canvas.drawRect(focusOutlineRect, focusOutlinePaint)
        }
    }

    fun setInnerOutlineColor(color: Int) {
        outlinePaint.color = color
        invalidate()
    }

    fun setOuterOutlineColor(color: Int) {
        outerOutlinePaint.color = color
        invalidate()
    }

    fun setFocusOutlineColor(color: Int) {
        focusOutlinePaint.color = color
        invalidate()
    }

    fun getBackgroundColor(): android.graphics.Color {
        // Masking with 0xFFFFFF drops alpha, so 0x80FF0000 becomes "#FF0000" and comes back fully
        // opaque. Color.valueOf needs API 26.
        val hexColor = String.format("#%06X", 0xFFFFFF and backgroundPaint.color)
        return android.graphics.Color.valueOf(android.graphics.Color.parseColor(hexColor))
    }

    override fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setGradientBackground(startColor: Int, endColor: Int) {
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)
        )
        // This sets the View's standard background, not backgroundDrawable, so onDraw still fills
        // the inset rect over it.
        background = gradientDrawable
    }

    fun setDrawableBackground(drawable: GradientDrawable) {
        // Once set, onDraw draws this drawable instead of the backgroundPaint rect.
        backgroundDrawable = drawable
        invalidate()
    }

    // Helper function to convert dp to pixels
    private fun convertDpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density + 0.5f
    }
}
