/*
 * Tries a fixed list of settings activities in order and uses the first one that the package
 * manager can resolve on this phone; false means none resolved. The helper keeps no state, so its
 * single instance is only a shared handle.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Finds the phone maker's "auto start" settings screen, which lets the app start after a reboot.
 * Phones without such a screen don't support the setting.
 */
class AutoStartPermissionHelper private constructor() {

    companion object {
        private val instance = AutoStartPermissionHelper()

        fun getInstance() = instance

        /**
         * Package and activity class pairs; to support another phone, add its pair here.
         */
        private val AUTO_START_SCREENS = listOf(
            "com.asus.mobilemanager" to "com.asus.mobilemanager.autostart.AutoStartActivity",
            "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
        )
    }

    /**
     * Returns whether the phone has an auto start screen, and opens it when [open] is true.
     */
    @Throws(Exception::class)
    fun getAutoStartPermission(context: Context, open: Boolean = true): Boolean {
        // map builds every intent, but firstOrNull stops resolving at the first match, so earlier
        // pairs win.
        val intent = AUTO_START_SCREENS
            .map { (pkg, cls) -> Intent().setComponent(ComponentName(pkg, cls)) }
            .firstOrNull {
                context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null
            } ?: return false
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen; errors
        // from startActivity reach the caller. With open false nothing starts.
        if (open) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
