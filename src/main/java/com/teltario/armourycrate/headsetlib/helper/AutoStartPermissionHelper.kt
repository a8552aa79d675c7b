package com.teltario.armourycrate.headsetlib.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Finds the phone maker's auto-start settings screen, which lets the headset service start after
 * a reboot.
 */
class AutoStartPermissionHelper private constructor() {
    companion object {
        private val instance = AutoStartPermissionHelper()

        fun getInstance() = instance

        private val screens = listOf(
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        )
    }

    /**
     * Returns whether this phone has such a screen; opens it when [open] is true.
     */
    fun getAutoStartPermission(context: Context, open: Boolean = true): Boolean {
        val intent = screens.map { Intent().setComponent(it) }.firstOrNull {
            context.packageManager.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) != null
        } ?: return false
        if (open) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
