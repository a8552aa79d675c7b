/*
 * Shows a full-screen picker of rainbow aura variants and sends each choice to the device as soon
 * as it is tapped. onCreate saves the current aura mode before the swatches are wired up, so
 * Cancel can write it back; OK instead stores the shared aura setting's current mode as the
 * default. The highlighted swatch starts at the index that CommandCode.AURA_MODE.rainbowModeIndex
 * gives for the current mode.
 */
package com.teltario.tessen

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import com.teltario.tessen.component.OutlinedTextView

class RainbowChooseActivity : AppCompatActivity() {
    var rainbowLayout: ConstraintLayout? = null
    /**
     * One slot per swatch. Entries stay null until initUI binds them, and the outline updates skip
     * null slots.
     */
    var rainbowViews = arrayOfNulls<OutlinedTextView>(7)
    var rainbowSelectedId: Int = 0
    var backupAuraMode: CommandCode.AURA_MODE = CommandCode.AURA_MODE.AURA_STATIC

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow_choose)
        hideStatusBar()
        hideNavigationBar()
        // Taken before initUI, so it is captured ahead of any tap that could change the device's
        // mode.
        backupCurrentAuraMode()
        initUI()
        rainbowModeInitProcessor()
    }
    private fun hideStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }


    private fun backupCurrentAuraMode() {
        backupAuraMode = AsusDeviceManager.auraSetting().auraMode
    }

    private fun initUI() {
        val rainbowRes = intArrayOf(
            R.id.ivRainbowColor0,
            R.id.ivRainbowColor1,
            R.id.ivRainbowColor2,
            R.id.ivRainbowColor3,
            R.id.ivRainbowColor4,
            R.id.ivRainbowColor5,
            R.id.ivRainbowColor6
        )
        //setup rainbow colors
        for (i in 0..<rainbowRes.size - 1) {
            rainbowViews[i] = findViewById(rainbowRes[i])
            rainbowViews[i]!!.setDrawableBackground(RainbowDrawable.getRainbowDrawable(i))
            // The tag carries the index that rainbowViewsOnClick reads back.
            rainbowViews[i]?.tag = i
            rainbowViews[i]?.setOnClickListener(this::rainbowViewsOnClick)
        }
        rainbowLayout = findViewById(R.id.layoutRainbowColor)
    }

    /**
     * Example: tapping the swatch tagged 2 gives it the selected outline and turns the others
     * white, then sends rainbow mode 3, since the value sent is one above the view index.
     */
    fun rainbowViewsOnClick(view: View) {
        val iRainbowId = view.tag.toString().toInt()
        updateRainbowViews(iRainbowId)
        rainbowSelectedId = iRainbowId
        updateRainbowColor(iRainbowId + 1)
    }

    /**
     * An index outside 0..6 leaves every swatch white.
     */
    private fun updateRainbowViews(iCheck: Int) {
        for (i in 0..<rainbowViews.size) {
            if (i == iCheck) {
                rainbowViews[i]?.setOuterOutlineColor(getColor(R.color.selected))
            } else {
                rainbowViews[i]?.setOuterOutlineColor(getColor(R.color.white))
            }
        }
    }

    private fun rainbowModeInitProcessor() {
        val rainbowModeIndex: Int =
            CommandCode.AURA_MODE.rainbowModeIndex(AsusDeviceManager.auraSetting().auraMode)
        updateRainbowViews(rainbowModeIndex)
    }

    private fun updateRainbowColor(iRainbow: Int) {
        // Nothing is sent when asusDeviceInit returns false, so a tap then only moves the
        // highlight.
        if (AsusDeviceManager.asusDeviceInit()) {
            AsusDeviceManager.asusDevice.setAuraRainbowMode(iRainbow)
        }
    }

    /**
     * Stores whatever mode the shared aura setting holds at that moment as the default, through
     * AuraPrefSetting, and then closes.
     */
    fun btnOkOnClick(view: View) {
        val auraPrefSetting = AuraPrefSetting()
        auraPrefSetting.init(this)
        auraPrefSetting.setAuraDefaultMode(AsusDeviceManager.auraSetting().auraMode)
        finish()
    }

    fun btnCancelOnClick(view: View) {
        // The backed-up mode is restored in the settings first, and it is then written to the
        // device whatever mode it is.
        AsusDeviceManager.auraSetting().auraMode = backupAuraMode
        if (AsusDeviceManager.asusDeviceInit()) {
            AsusDeviceManager.asusDevice.setAuraMode(AsusDeviceManager.auraSetting().auraMode)
        }
        finish()
    }

    companion object {
        const val TAG: String = "RainbowChooseActivity"
    }
}
