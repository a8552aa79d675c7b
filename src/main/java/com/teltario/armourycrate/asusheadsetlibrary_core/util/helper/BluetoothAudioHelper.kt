/*
 * Answers questions about a Bluetooth audio device: its connection state, display name and battery
 * level. Connection state comes from a cached headset profile proxy, which is filled in only by
 * the listener this object hands out. Name and battery are read by calling device methods through
 * reflection. Results that need the Android 12+ BLUETOOTH_CONNECT permission degrade to defaults
 * when it is missing.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import java.lang.reflect.InvocationTargetException

object BluetoothAudioHelper {

    /**
     * This stays null until a listener from mProfileListener is told that the HEADSET profile has
     * connected. Until then, isBtDeviceConnected returns 0.
     */
    private var bluetoothHeadset: BluetoothHeadset? = null

    /**
     * Each call builds a new listener, but all of them write the same shared bluetoothHeadset
     * field.
     */
    fun mProfileListener(): BluetoothProfile.ServiceListener =
        object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                if (profile == BluetoothProfile.HEADSET)
                    bluetoothHeadset = proxy as BluetoothHeadset
            }

            // The cached proxy is left as it is when the service disconnects.
            override fun onServiceDisconnected(profile: Int) {

            }
        }
    /**
     * Below API 31 (Android S), this returns true without checking, because the runtime
     * BLUETOOTH_CONNECT permission exists only from S onward.
     */
    fun checkPermission(context: Context): Boolean {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            ActivityCompat.checkSelfPermission(context,Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        }else
        {
            true
        }
    }

    /**
     * Returns one of three values: 12 for connected or connecting, 10 for disconnecting or
     * disconnected, and 0 when permission is missing, the proxy is null or the state is
     * unrecognised.
     */
    fun isBtDeviceConnected(device: BluetoothDevice,context: Context):Int {
        if (!checkPermission(context)) {
            // 沒權限直接見為離線
            return 0
        }
        val constate = bluetoothHeadset?.getConnectionState(device)
        if (constate != null && constate == BluetoothProfile.STATE_CONNECTED) {
            return 12
        } else if (constate != null && constate == BluetoothProfile.STATE_CONNECTING) {
            return 12
        } else if (constate != null && constate == BluetoothProfile.STATE_DISCONNECTING) {
            return 10
        } else if (constate != null && constate == BluetoothProfile.STATE_DISCONNECTED) {
            return 10
        } else {
            return 0
        }
    }

    /**
     * The alias, when reflection returns a non-null value, replaces the device name. The
     * reflection call runs even without permission, so the result can be an alias even when name
     * was never read.
     */
    fun getDeviceAlias(device: BluetoothDevice,context: Context): String{
        var name: String = ""
        if (checkPermission(context)){
            name = device.name ?: ""
        }
        try {
            val alias = device.javaClass.getMethod("getAlias").invoke(device)
            if (alias != null) {
                name = alias as String
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * Reads the level through reflection, so any failure, including a null result cast to Int,
     * yields 0.
     */
    fun getBatteryLevel(device: BluetoothDevice): Int {
        var level = 0
        try {
            level = device.javaClass.getMethod("getBatteryLevel").invoke(device) as Int
        } catch (e: Exception) {
            // reflection failure leaves the level at 0
        }
        // This clamps negative results to 0, so a reported -1 becomes 0 and callers never see a
        // negative level.
        return 0.coerceAtLeast(level)
    }





}
