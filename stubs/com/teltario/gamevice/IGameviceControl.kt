// Stand-in for the phone's gamepad control service (a host system service, not served by any
// registry): only the members the controller code calls. No phone offers it here, so
// AsusDeviceManager.miGameviceControl stays null and hasGamevice false.
package com.teltario.gamevice

interface IGameviceControl {
    fun setGu200aKeyRemapping(key: Int, mapping: Int)
    fun getGu200aKeyRemapping(key: Int): Int
    fun setGu200aRogButton(feature: Byte)
    fun getGu200aRogButton(): Int
    fun resetGu200a(mode: Int)
}
