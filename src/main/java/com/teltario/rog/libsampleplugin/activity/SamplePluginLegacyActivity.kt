/*
 * Hosts a sample screen on the ROGCompatActivity base through Hilt's generated superclass.
 * onCreate inflates the layout, runs the base's init, and then sets a fixed top app bar whose
 * action and menu callbacks only write debug log lines.
 */
package com.teltario.rog.libsampleplugin.activity

import android.os.Bundle
import android.util.Log

import androidx.compose.ui.platform.ComposeView
import androidx.drawerlayout.widget.DrawerLayout

import com.teltario.rog.libroguicore.lagacy.OnActionButtonClickedListener
import com.teltario.rog.libroguicore.lagacy.OnMenuItemSelectedListener
import com.teltario.rog.libroguicore.lagacy.ROGCompatActivity
import com.teltario.rog.libsampleplugin.R

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ROGCompatActivity::class)
class SamplePluginLegacyActivity : Hilt_SamplePluginLegacyActivity() {

    /**
     * Each of these three getters calls findViewById on every access, so they find views only
     * after setContentView has inflated activity_example; only topBarView is typed as nullable.
     */
    override val drawerLayout: DrawerLayout get() = findViewById(R.id.drawer_layout)
    override val topBarView: ComposeView? get() = findViewById<ComposeView>(R.id.layout_topbar_view)
    override val sideBarView: ComposeView get() = findViewById(R.id.layout_side_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        init()
        setToolbarExample()
    }

    private fun setToolbarExample() {
        setTopAppBar(
            title = "Title",
            subTitle = "SubTitle",
            actionIconId = com.teltario.rog.libroguicore.R.drawable.ac_mobile_more_vertical_n,
            actionDescription = "Send",
            onActionClicked = object : OnActionButtonClickedListener {
                override fun onClicked() {
                    Log.d(javaClass.simpleName, "On action clicked")
                }
            },
            menuItemList = listOf("item01", "item02", "item03"),
            onMenuItemSelected = object : OnMenuItemSelectedListener {
                override fun onSelected(item: String) {
                    Log.d(javaClass.simpleName, "On selected :" + item)
                }
            }
        )
    }
}
