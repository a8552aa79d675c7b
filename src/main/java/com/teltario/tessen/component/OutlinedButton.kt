package com.teltario.tessen.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class OutlinedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatButton(context, attrs, defStyleAttr) {

    companion object {
        const val focusedLineWidth =
            2f // Width of the border line highlight when element is focused (dp)
    }

    private var focusOutlinePaint: Paint =
        Paint() // Paint for the focus outline
    private var backgroundPaint: Paint = Paint() // Paint for the background

    private val focusOutlineRect: RectF = RectF() // Rect for the focus outline

    init {
        // Initialize focus outline paint
        focusOutlinePaint.style = Paint.Style.STROKE
        focusOutlinePaint.color = Color.rgb(0, 213, 255)
        focusOutlinePaint.strokeWidth = convertDpToPx(focusedLineWidth)
        focusOutlinePaint.isAntiAlias = true

        // Initialize background paint
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = Color.TRANSPARENT
        backgroundPaint.isAntiAlias = true // Ensure edges are smooth
    }

    override fun onDraw(canvas: Canvas) {
        // The outline is drawn after super so it sits on top of the text and background.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        super.onDraw(canvas)

        // Draw focus outline if the view is focused
        if (hasFocus()) {
            // The stroke is centred on the view's own edges, so half of its width falls outside
            // the bounds and is clipped.
            focusOutlineRect.set(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
            )
            canvas.drawRect(focusOutlineRect, focusOutlinePaint)
        }
    }

    override fun setBackgroundColor(color: Int) {
        // The color is only stored in backgroundPaint; super is not called, so the view's own
        // background is left as it was.
        backgroundPaint.color = color // Set the background color
        invalidate() // Redraw the view
    }

    // Helper function to convert dp to pixels
    private fun convertDpToPx(dp: Float): Float {
        // The 0.5f rounds up, but the result stays a float, e.g. 2dp at density 3 gives 6.5px.
        return dp * resources.displayMetrics.density + 0.5f
    }
}
