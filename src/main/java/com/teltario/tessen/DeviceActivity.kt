/*
 * Hosts the controller screen. onCreate makes sure the device service is running, builds the
 * layout, wires the tab buttons and the settings button, and shows the lighting tab first. Both
 * tab fragments are created once with the activity, and showTab swaps them into the panel, so each
 * tab click reuses the same instance. Key presses reach the button mapping fragment only while it
 * is the visible tab. The USB-detach registration made at the end of onCreate is undone in
 * onDestroy.
 */
package com.teltario.tessen

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusDeviceService
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice
import com.teltario.tessen.fragment.ButtonMappingFragment
import com.teltario.tessen.fragment.LightFragment

/**
 * The controller screen the device list opens: a tab bar switching between lighting and button
 * mapping, and the settings button leading to the firmware screen.
 */
class DeviceActivity : ROGBaseActivity() {
    /**
     * Kept as fields so that the fragment showTab puts into the panel is the same object onKeyDown
     * and onKeyUp check with isVisible.
     */
    private val lightFragment = LightFragment()
    private val buttonMappingFragment = ButtonMappingFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened from the device list while the controller was plugged in before the app ran: the
        // device service (started on plug-in by UsbLaunchActivity) opens it now.
        if (!AsusDeviceManager.asusDeviceInit())
            startService(Intent(this, AsusDeviceService::class.java).setAction("START"))
        // Set before init and the findViewById calls below, which need the layout's views to
        // exist.
        setContentView(R.layout.activity_device)
        init()
        hideStatusBar()
        setToolbarTitle(AsusUsbDevice.MODEL_NAME)
        findViewById<View>(R.id.btn_setting).setOnClickListener {
            startActivity(Intent(this, Firmware2Activity::class.java))
        }
        findViewById<View>(R.id.btn_lighting).setOnClickListener { showTab(it, lightFragment) }
        findViewById<View>(R.id.btn_button_mapping).setOnClickListener { showTab(it, buttonMappingFragment) }
        showTab(findViewById(R.id.btn_lighting), lightFragment)
        registerUSBDetached()
    }

    override fun onDestroy() {
        unregisterUSBDetached()
        super.onDestroy()
    }

    private fun showTab(tab: View, fragment: Fragment) {
        // Marks only the tapped child of the tab bar as selected and clears every other, so
        // exactly one tab looks active.
        findViewById<ViewGroup>(R.id.tab_bar).children.forEach { it.isSelected = it == tab }
        supportFragmentManager.beginTransaction().replace(R.id.panel, fragment).commit()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is forwarded and still passed on to super, so the activity's own key handling
        // keeps working whichever tab is shown.
        if (buttonMappingFragment.isVisible) buttonMappingFragment.onKeyDown(keyCode, event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (buttonMappingFragment.isVisible) buttonMappingFragment.onKeyUp(keyCode, event)
        return super.onKeyUp(keyCode, event)
    }
}
