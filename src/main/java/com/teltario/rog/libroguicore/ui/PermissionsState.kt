/*
 * Compose permission-state helpers that keep Accompanist's experimental opt-in in one place; the
 * Bluetooth list follows the platform version.
 */
package com.teltario.rog.libroguicore.ui

import androidx.compose.runtime.Composable
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.teltario.rog.libroguicore.ext.bluetoothPermissions

/**
 * State of the Bluetooth permissions that checkBluetoothPermissions tests.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberBluetoothPermissionsState(): MultiplePermissionsState =
    rememberMultiplePermissionsState(bluetoothPermissions())

/**
 * Passes straight through to Accompanist's function of the same name. That function is called by
 * its full name because this one shadows it.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberPermissionState(permission: String): PermissionState =
    com.google.accompanist.permissions.rememberPermissionState(permission)
