/*
 * Activity helpers for Compose screens: finding the activity behind a context, checking the
 * Bluetooth permissions of the running platform, and starting an activity while marking ROG
 * inactive.
 */
package com.teltario.rog.libroguicore.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.core.content.ContextCompat

/**
 * Unwraps ContextWrapper layers until an Activity is found; null when there is none.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * From Android 12 (S) on BLUETOOTH_CONNECT replaces the legacy BLUETOOTH and BLUETOOTH_ADMIN pair.
 */
internal fun bluetoothPermissions(): List<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(Manifest.permission.BLUETOOTH_CONNECT)
    else listOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)

/**
 * True only when every Bluetooth permission the platform asks for is granted.
 */
fun Activity.checkBluetoothPermissions(): Boolean = bluetoothPermissions().all {
    // Example: on Android 12 only BLUETOOTH_CONNECT is checked; on Android 11 both legacy
    // permissions must be granted.
    ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
}

/**
 * Starts another activity from a ROG screen. ROG counts as inactive until the main activity
 * resumes again.
 */
@Composable
fun StartROGActivity(context: Context, intent: Intent) {
    // Keyed on Unit, so the start runs once when the composable enters, not on each recomposition.
    LaunchedEffect(Unit) {
        // Cleared before the start, so the flag is already false when the next screen comes up.
        RogViewState.isRogActive = false
        context.startActivity(intent)
    }
}
