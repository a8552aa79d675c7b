/*
 * Keeps the sidebar items and the bottom-navigation routes in process-wide maps, both keyed by a
 * page's int value, and launches the activity for a page. The same int is passed to that activity
 * as the NAV_EXTRA extra.
 */
package com.teltario.rog.libroguicore.ui

import android.content.Context
import android.content.Intent
import com.teltario.rog.libroguicore.ui.data.SidebarItem

object NavConfig {
    const val EXTRA: String = "NAV_EXTRA"
    enum class Pages(val `val`: Int) {
        NULL(-1),
        DEVICE_MANAGER(0),
        REMOTE_CONTROL(1),
        ROG_NEWS(2),
        USER_CENTER(3),
        SETTINGS(4),
        FEEDBACK_HUB(5)
    }

    private val navMap = mutableMapOf<Int, SidebarItem>()
    private val botNavMap = mutableMapOf<Int, String>()
    fun add(map: Map<Int, SidebarItem>) {
        // Entries whose key matches no Pages value are dropped: key 4 is stored as SETTINGS and
        // key 7 is ignored. A repeated key overwrites the earlier entry.
        map.forEach { e -> Pages.values().forEach {  if (it.`val` == e.key) navMap[e.key] = e.value }}
    }

    fun add(key: Int, value: SidebarItem) {
        Pages.values().forEach {  if (it.`val` == key) navMap[key] = value }
    }

    fun addTestMap(map: Map<Int, SidebarItem>) {
        // Stores every entry without checking its key against Pages.
        map.forEach { navMap[it.key] = it.value }
    }

    fun get() : Map<Int, SidebarItem> {
        return navMap
    }

    @Throws(ClassNotFoundException::class)
    fun navigate(context: Context, page: Pages) {
        val coreActivityString = if (page == Pages.DEVICE_MANAGER) {
            "com.example.legacyplugin.LegacyExampleActivity"
        } else {
            "com.teltario.rog.armourycrateandroid.MainActivity"
        }
        // Class.forName throws ClassNotFoundException when the named activity class is not
        // present.
        val modalIntent = Intent(context, Class.forName(coreActivityString))
        modalIntent.putExtra(EXTRA, page.`val`)
        modalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(modalIntent)
    }

    fun setBottomNavRoute(settingsRoute: String, feedbackRoute: String) {
        botNavMap[Pages.SETTINGS.`val`] = settingsRoute
        botNavMap[Pages.FEEDBACK_HUB.`val`] = feedbackRoute
    }

    val bottomNav: Map<Int, String>
        get() = botNavMap
}
