/*
 * Activity helpers for permission checks, network validation and a themed nearby-device permission
 * dialog. The single-permission check feeds the list check, which checkBluetoothPermissions calls
 * with a permission set chosen by API level.
 */
package com.teltario.rog.librogcore.ext

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.ContextThemeWrapper
import android.widget.Button
import androidx.core.content.ContextCompat
import com.teltario.rog.librogcore.R

fun Activity.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * True only when an active network exists and the system has marked it validated. With no active
 * network the capabilities are null, so the result is false.
 */
fun Activity.isNetworkEnabled(): Boolean {
    val cm =
        (this.getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)

    return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

fun Activity.showScanPermissionDialog(callback: (() -> Unit)?) {
    AlertDialog.Builder(
        ContextThemeWrapper(
            this,
            R.style.Theme_RogACTheme_AlertDialogCustom
        )
    )
        .setView(R.layout.dialog_nearby_device_permission)
        .show().apply {
            // The lookup runs on the dialog returned by show(), once its layout is inflated. OK
            // dismisses first, then runs the optional callback.
            this.window?.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
                dismiss()
                callback?.invoke()
            }
        }
}

fun Activity.isPermissionGranted(permissions: List<String>): Boolean {
    // Starts true, so an empty list counts as granted. Each check is ANDed in, so one denial gives
    // false.
    var isGranted: Boolean = true
    permissions.forEach { permission ->
        isGranted = isGranted and isPermissionGranted(permission)
    }

    return isGranted
}

fun Activity.checkBluetoothPermissions(): Boolean {

    val permissions = mutableListOf<String>().apply {
        // From API 31 this single permission replaces the legacy BLUETOOTH and BLUETOOTH_ADMIN
        // pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add("android.permission.BLUETOOTH_CONNECT")
        else {
            add(Manifest.permission.BLUETOOTH)
            add(Manifest.permission.BLUETOOTH_ADMIN)
        }
    }

    return isPermissionGranted(permissions)
}
