/*
 * Shows four custom colour slots for one lighting mode and lets the user pick a slot and recolour
 * it with a ColorPicker. The view must sit in a LightingActivity, whose type (1 for headset,
 * otherwise case), index and feature choose the mode whose colours are read and written.
 * currentColor holds the selected slot, with 4 meaning none, and clicks, setPoint and clearPoint
 * change it. Selecting a slot or finishing a colour choice sends the colour's red, green and blue
 * bytes with the mode's lighting ID through GtbGaiaInterface.setLedEffectRequest, while live
 * picker changes only repaint the swatch.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.LightingActivity
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.utils.asus.AsusAudio

class CustomColorsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Index of the selected slot in 0..3; 4 is the no-selection value used by setPoint, clearPoint
     * and the click bounds check.
     */
    private var currentColor = 4
    private lateinit var colorsOneBtn: FrameLayout
    private lateinit var colorsTwoBtn: FrameLayout
    private lateinit var colorsThreeBtn: FrameLayout
    private lateinit var colorsFourBtn: FrameLayout
    private lateinit var colorsOne: ImageView
    private lateinit var colorsTwo: ImageView
    private lateinit var colorsThree: ImageView
    private lateinit var colorsFour: ImageView
    /**
     * The four colours shown in the swatches, filled from the mode's customColors; the defaults
     * have zero alpha.
     */
    var colorList : ArrayList<Int> = arrayListOf(
        Color.argb(0,255,0,0), Color.argb(0,255,0,0), Color.argb(0,255,0,0), Color.argb(0,255,0,0))


    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root: View = layoutInflater.inflate(R.layout.r55es_view_custom_colors, this)
        colorsOneBtn = root.findViewById(R.id.colors_one_btn)
        colorsTwoBtn = root.findViewById(R.id.colors_two_btn)
        colorsThreeBtn = root.findViewById(R.id.colors_three_btn)
        colorsFourBtn = root.findViewById(R.id.colors_four_btn)
        colorsOne = root.findViewById(R.id.colors_one)
        colorsTwo = root.findViewById(R.id.colors_two)
        colorsThree = root.findViewById(R.id.colors_three)
        colorsFour = root.findViewById(R.id.colors_four)
        val colorsBtnArray = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        val colorArray = arrayOf(colorsOne, colorsTwo, colorsThree, colorsFour)
        
        for (i in 0 until 4) {
            colorsBtnArray[i].isActivated = false
        }
        
        // The cast fails unless the context is a LightingActivity; the mode's colours are then
        // copied slot by slot, and with fewer than four the later slots keep their defaults.
        val lightingActivity = context as LightingActivity
        (if (lightingActivity.type.value == 1) {
            lightingActivity.feature.headset.modes[lightingActivity.index].customColors
        } else {
            lightingActivity.feature.case.modes[lightingActivity.index].customColors
        }).forEachIndexed { index, color -> colorList[index] = color }
        
        for (i in 0 until 4) {
            colorArray[i].setBackgroundColor(colorList[i])
        }
        
        setClickEvent(colorsBtnArray, colorArray)
    }

    private fun setClickEvent(colorsBtnArray: Array<FrameLayout>, colorArray: Array<ImageView>) {
        for (i in 0 until 4) {
            colorsBtnArray[i].setOnClickListener {
                // Clicking the slot that is already selected does nothing, so no repeat request is
                // sent.
                if(currentColor != i) {
                    it.isActivated = true
                    // Skips the deactivation when nothing was selected, that is when currentColor
                    // is 4.
                    if (currentColor < colorsBtnArray.size && currentColor >= 0)
                        colorsBtnArray[currentColor].isActivated = false
                    currentColor = i
                    val lightingActivity = context as LightingActivity

                    // Payload is the lighting ID then the RGB bytes with alpha dropped: 0xFF336699
                    // sends 0x33, 0x66, 0x99.
                    GtbGaiaInterface.setLedEffectRequest(
                        context, lightingActivity.type,
                        intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(lightingActivity.index).uniqueID,
                                colorList[currentColor].shr(16).and(0xFF),
                                colorList[currentColor].shr(8).and(0xFF),
                                colorList[currentColor].and(0xFF)))

                    // Marks the mode as using a custom colour and records the chosen slot as its
                    // effect pointer.
                    if (lightingActivity.type.value == 1){
                        lightingActivity.feature.headset.modes[lightingActivity.index].isCustom = true
                        lightingActivity.feature.headset.modes[lightingActivity.index].effectPointer = currentColor
                    }
                    else {
                        lightingActivity.feature.case.modes[lightingActivity.index].isCustom = true
                        lightingActivity.feature.case.modes[lightingActivity.index].effectPointer = currentColor
                    }
                    lightingActivity.point = currentColor
                }
            }
        }

        val colorPicker = findViewById<ColorPicker>(R.id.picker)
        colorPicker.setOnColorChangedListener(object : ColorPicker.OnColorChangedListener {
            // Live picker changes only update colorList and repaint the selected swatch; nothing
            // is sent until a colour is selected.
            override fun onColorChanged(color : Int){
                val point = currentColor

                // With no slot selected (4), picker changes are ignored.
                if(point >= 0 && point < colorList.size){
                    colorList[point] = color
                    colorArray[point].setBackgroundColor(color)
                }
            }
        })

        colorPicker.setOnColorSelectedListener(object : ColorPicker.OnColorSelectedListener {
            override fun onColorSelected(color : Int){
                val point = currentColor

                if(point >= 0 && point < colorList.size){
                    colorList[point] = color
                    colorArray[point].setBackgroundColor(color)
                    val lightingActivity = colorPicker.context as LightingActivity

                    // Sends the picked colour for the selected slot, in the same payload layout as
                    // the click handler.
                    GtbGaiaInterface.setLedEffectRequest(
                        colorPicker.context, lightingActivity.type,
                        intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(lightingActivity.index).uniqueID,
                                color.shr(16).and(0xFF),
                                color.shr(8).and(0xFF),
                                color.and(0xFF)))

                    // Writes the colour list back to the same mode that init and setPoint read
                    // from.
                    if (lightingActivity.type.value == 1){
                        lightingActivity.feature.headset.modes[lightingActivity.index].customColors = colorList
                    }
                    else {
                        lightingActivity.feature.case.modes[lightingActivity.index].customColors = colorList
                    }
                }
            }
        })
    }

    /**
     * Reloads the colours of the activity's current mode and, if that mode is custom and point is
     * below 4, reselects that slot and resends its colour. For example point 2 on a custom mode
     * activates the third button, while point 4 or a non-custom mode leaves nothing selected and
     * sends nothing.
     */
    fun setPoint(point: Int){
        val colorsBtnArray = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        val colorArray = arrayOf(colorsOne, colorsTwo, colorsThree, colorsFour)
        // Clears the selection first so the point < currentColor test below compares against 4.
        currentColor = 4
        
        for (i in 0 until 4) {
            colorsBtnArray[i].isActivated = false
        }
        
        val lightingActivity = context as LightingActivity
        val mode = if (lightingActivity.type.value == 1) {
            lightingActivity.feature.headset.modes[lightingActivity.index]
        } else {
            lightingActivity.feature.case.modes[lightingActivity.index]
        }
        // Unlike init, this replaces colorList with whatever list the mode returns instead of
        // copying into the existing one.
        colorList = mode.customColors
        
        for (i in 0 until 4) {
            colorArray[i].setBackgroundColor(colorList[i])
        }
        if ((point < currentColor) && mode.isCustom) {
            currentColor = point
            colorsBtnArray[point].isActivated = true
            GtbGaiaInterface.setLedEffectRequest(
                context, lightingActivity.type,
                intArrayOf(AsusAudio.ValidR55ESLighting.fromSpinnerID(lightingActivity.index).uniqueID,
                    colorList[currentColor].shr(16).and(0xFF),
                    colorList[currentColor].shr(8).and(0xFF),
                    colorList[currentColor].and(0xFF)))
        }
    }

    /**
     * Deselects every slot without changing colours or sending anything to the device.
     */
    fun clearPoint(){
        currentColor = 4
        val colorsBtnArray = arrayOf(colorsOneBtn, colorsTwoBtn, colorsThreeBtn, colorsFourBtn)
        for (i in 0 until 4) {
            colorsBtnArray[i].isActivated = false
        }
    }
}
