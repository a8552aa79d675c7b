/*
 * Rolls a new value into place by moving the whole view. setText decides whether the text may
 * roll, sets it, then animates the view from one height below back to its place. The setters only
 * store settings that the next setText reads.
 */
package com.teltario.rog.librogcore.ticker

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view for the boost readout of old/TickerProgress: a new text whose characters are all in
 * the character lists rolls in from below over the animation duration, after the animation delay;
 * other text, or text set without animation, is shown at once.
 */
class TickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var characterLists: List<String> = emptyList()
    private var animationDelay = 0L
    private var animationDuration = 350L
    private var animateMeasurementChange = false

    fun setCharacterLists(vararg lists: String) {
        characterLists = lists.toList()
    }

    fun setAnimationDelay(delay: Long) {
        animationDelay = delay
    }

    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    /** Whether a change of the text's width is animated too (the view lays out again when the text rolls in). */
    fun setAnimateMeasurementChange(animate: Boolean) {
        animateMeasurementChange = animate
    }

    fun setText(text: String) = setText(text, true)

    fun setText(text: String, animate: Boolean) {
        // Stopping a running roll and resetting the offset keeps a quick second setText from
        // starting at a half-moved position.
        animate().cancel()
        translationY = 0f
        // Example: with the list "0123456789%", "42%" rolls, while "4a" or the text already shown
        // appears at once.
        val rolls = animate && animationDuration > 0 && text != getText().toString() &&
            text.all { c -> characterLists.any { it.indexOf(c) >= 0 } }
        super.setText(text)
        if (!rolls) return
        if (animateMeasurementChange) requestLayout()
        // A view of zero height gives no movement.
        translationY = height.toFloat()
        animate().translationY(0f).setStartDelay(animationDelay).setDuration(animationDuration).start()
    }
}
