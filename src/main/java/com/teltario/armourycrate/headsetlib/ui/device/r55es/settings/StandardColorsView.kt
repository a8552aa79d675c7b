/*
 * Shows four swatches from an eight-entry palette, lets the user pick one standard color and sends
 * it to the device as an LED effect. The constructor inflates the layout, paints the first page
 * and wires the listeners. The arrows slide the visible window one entry at a time. A swatch
 * click, and setPoint when restoring a stored color, packs the mode ID and the red, green and blue
 * bytes into an int array for GtbGaiaInterface.setLedEffectRequest. The view casts its context to
 * LightingActivity, reading its type and index, and a click also writes the mode and point back to
 * it.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.LightingActivity
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class StandardColorsView : LinearLayout {
    private lateinit var standardColorsLeft: ImageButton
    private lateinit var standardColorsRight: ImageButton
    private lateinit var colorsOneBtn: FrameLayout
    private lateinit var colorsTwoBtn: FrameLayout
    private lateinit var colorsThreeBtn: FrameLayout
    private lateinit var colorsFourBtn: FrameLayout
    private lateinit var colorsOne: ImageView
    private lateinit var colorsTwo: ImageView
    private lateinit var colorsThree: ImageView
    private lateinit var colorsFour: ImageView
    /**
     * Entries are opaque colors. currentColor, colorPointer and a mode's effectPointer all hold
     * indices into this list.
     */
    private val colorList = arrayListOf(
        Color.rgb(255, 0, 0),
        Color.rgb(255, 100, 0),
        Color.rgb(255, 255, 0),
        Color.rgb(0, 255, 0),
        Color.rgb(0, 255, 255),
        Color.rgb(0, 0, 255),
        Color.rgb(255, 0, 255),
        Color.rgb(0, 0, 0)
    )
    /**
     * Palette index shown in the first swatch; the swatches show colorPointer to colorPointer + 3,
     * so with eight entries it stays within 0 to 4.
     */
    private var colorPointer = 0
    // colorList.size means no color is selected
    private var currentColor = colorList.size


    /**
     * Inflating with this as the root attaches the layout's children to this view, so v is this
     * view itself.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v =
            layoutInflater.inflate(
                R.layout.r55es_view_standard_colors,
                this
            )
        standardColorsLeft = v.findViewById(R.id.standard_colors_left)
        standardColorsRight = v.findViewById(R.id.standard_colors_right)
        colorsOneBtn = v.findViewById(R.id.colors_one_btn)
        colorsTwoBtn = v.findViewById(R.id.colors_two_btn)
        colorsThreeBtn = v.findViewById(R.id.colors_three_btn)
        colorsFourBtn = v.findViewById(R.id.colors_four_btn)
        colorsOne = v.findViewById(R.id.colors_one)
        colorsTwo = v.findViewById(R.id.colors_two)
        colorsThree = v.findViewById(R.id.colors_three)
        colorsFour = v.findViewById(R.id.colors_four)
        // Starting at page 0 there is nothing to the left, so only the right arrow shows.
        standardColorsLeft.visibility = INVISIBLE
        standardColorsRight.visibility = VISIBLE
        val colorsFrameLayout = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        for (i in colorsFrameLayout.indices) {
            colorsFrameLayout[i].isActivated = false
        }
        val colorsImageView = arrayOf(colorsOne, colorsTwo, colorsThree, colorsFour)
        (0 until 4).forEach { i ->
            colorsImageView[i].setBackgroundColor(colorList[colorPointer + i])
        }
        // Listeners are set only after every lateinit view is found, because they use those views.
        setClickEvent()
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter what the swatches paint.
     */
    fun getColorList(): ArrayList<Int> {
        return colorList
    }

    private fun setClickEvent() {
        val colorsFrameLayout = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        val colorsImageView = arrayOf(colorsOne, colorsTwo, colorsThree, colorsFour)
        (0 until colorsFrameLayout.size).forEach { i ->
            colorsFrameLayout[i].setOnClickListener{
                // Clicking the swatch that is already selected does nothing and sends no request.
                if (currentColor != colorPointer + i) {
                    it.isActivated = true
                    // The old highlight is cleared only when it is on the current page. For
                    // example, currentColor 6 with colorPointer 1 gives slot 5, which is skipped;
                    // paging already cleared every frame.
                    if (currentColor - colorPointer < colorsFrameLayout.size && currentColor - colorPointer >= 0) {
                        colorsFrameLayout[currentColor - colorPointer]!!.isActivated = false
                    }
                    currentColor = colorPointer + i
                    context.let {
                        // Color.rgb(255, 100, 0) is 0xFFFF6400, so the shifts give 255, 100 and 0,
                        // and the alpha byte is dropped.
                        val rgb = intArrayOf(
                            AsusAudio.ValidR55ESLighting.fromSpinnerID((context as LightingActivity).index).uniqueID,
                            (colorList[currentColor] shr 16) and 0xff,
                            (colorList[currentColor] shr 8) and 0xff,
                            (colorList[currentColor]) and 0xff
                        )

                        GtbGaiaInterface.setLedEffectRequest(context, (context as LightingActivity).type, rgb)
                        // A type value of 1 selects the headset modes; any other value selects the
                        // case modes. isCustom false marks the mode as using this palette, with
                        // effectPointer as the index.
                        if ((context as LightingActivity).type.value == 1) {
                            ((context as LightingActivity).feature.headset.modes[(context as LightingActivity).index]).isCustom = false
                            ((context as LightingActivity).feature.headset.modes[(context as LightingActivity).index]).effectPointer = currentColor
                        } else {
                            ((context as LightingActivity).feature.case.modes[(context as LightingActivity).index]).isCustom = false
                            ((context as LightingActivity).feature.case.modes[(context as LightingActivity).index]).effectPointer = currentColor
                        }

                        (context as LightingActivity).point = currentColor
                    }
                }
            }
        }

        standardColorsLeft.setOnClickListener {
            // There is no lower-bound check here. The left arrow is hidden at 0, so this never
            // reaches a negative index.
            colorPointer--
            standardColorsRight.visibility = VISIBLE
            (colorsImageView.indices).forEach { index ->
                colorsImageView[index].let { imageView ->
                    colorsFrameLayout[index].isActivated = false
                    imageView.setBackgroundColor(colorList[colorPointer + index])
                    // The selection is highlighted again if it falls on the new page.
                    if (colorPointer + index == currentColor) {
                        colorsFrameLayout[index].isActivated = true
                    }
                }
            }
            if (colorPointer == 0) {
                standardColorsLeft.visibility = INVISIBLE
            }
        }

        standardColorsRight.setOnClickListener {
            colorPointer++
            standardColorsLeft.visibility = VISIBLE
            (colorsImageView.indices).forEach { index ->
                colorsImageView[index].let { imageView ->
                    colorsFrameLayout[index].isActivated = false
                    imageView.setBackgroundColor(colorList[colorPointer + index])
                    if (colorPointer + index == currentColor) {
                        colorsFrameLayout[index].isActivated = true
                    }
                }
            }
            // colorList.size - 4 is 4, the last start index whose four swatches stay inside the
            // list.
            if (colorPointer >= colorList.size - 4) {
                standardColorsRight.visibility = INVISIBLE
            }
        }
    }

    /**
     * Restores a stored palette index, clearing the selection and highlights first. When the mode
     * is custom, nothing beyond that clearing happens.
     */
    fun setPoint(point: Int) {
        val colorsFrameLayout = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        val colorsImageView = arrayOf(colorsOne, colorsTwo, colorsThree, colorsFour)
        currentColor = colorList.size
        for (i in colorsFrameLayout.indices) {
            colorsFrameLayout[i].isActivated = false
        }

        (context as LightingActivity).let { activity ->
            val modeItem = if (activity.type.value == 1) activity.feature.headset.modes[activity.index] else activity.feature.case.modes[activity.index]
            // An index at or past the list size means nothing is selected, so the view resets to
            // the first page and sends no request.
            if (point >= colorList.size && !modeItem.isCustom) {
                colorPointer = 0
                standardColorsLeft.visibility = INVISIBLE
                standardColorsRight.visibility = VISIBLE
                (colorsImageView.indices).forEach { index ->
                    colorsImageView[index].setBackgroundColor(colorList[colorPointer + index])
                }
            } else if (!modeItem.isCustom) {
                this.currentColor = point
                // Jumps to one of two fixed pages. Point 5 gives pointer 4 and slot 1; point 3
                // gives pointer 0 and slot 3. Because the pointer is 0 or 4, currentColor % 4 is
                // the slot.
                this.colorPointer = if (currentColor >= 4) 4 else 0

                // Page 0 is the first page and page 4 the last, so each hides the arrow pointing
                // past its end.
                if (colorPointer == 0) {
                    standardColorsLeft.visibility = INVISIBLE
                    standardColorsRight.visibility = VISIBLE
                } else {
                    standardColorsLeft.visibility = VISIBLE
                    standardColorsRight.visibility = INVISIBLE
                }

                // Assumes point is a valid palette index. The earlier branch only catches values
                // at or above the list size.
                colorsFrameLayout[currentColor % 4].isActivated = true
                (colorsImageView.indices).forEach { index ->
                    colorsImageView[index].setBackgroundColor(colorList[colorPointer + index])
                }

                activity.let {
                    val rgb = intArrayOf(
                        AsusAudio.ValidR55ESLighting.fromSpinnerID(it.index).uniqueID,
                        (colorList[currentColor] shr 16) and 0xff,
                        (colorList[currentColor] shr 8) and 0xff,
                        (colorList[currentColor]) and 0xff
                    )

                    // Resends the restored color to the device. Unlike a click, this does not
                    // write the activity's mode or point.
                    GtbGaiaInterface.setLedEffectRequest(context, it.type, rgb)
                }
            }
        }
    }

    /**
     * Clears only the selection and its highlight. The page, the swatch colors and the activity's
     * state stay as they are, and nothing is sent.
     */
    fun clearPoint() {
        currentColor = colorList.size
        val colorsFrameLayout = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        for (i in colorsFrameLayout.indices) {
            colorsFrameLayout[i].isActivated = false
        }
    }
}
