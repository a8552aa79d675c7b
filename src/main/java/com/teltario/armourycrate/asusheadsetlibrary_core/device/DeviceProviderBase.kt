/*
 * Keeps the device map and the single up and down callbacks that concrete providers fire.
 * Registering again replaces the previous handler rather than adding one. Unregistering sets it
 * back to null.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

abstract class DeviceProviderBase : IDeviceProvider {
    protected var deviceUpEvent: ((String, DeviceBase) -> Unit)? = null
    protected var deviceDownEvent: ((String, DeviceBase) -> Unit)? = null
    /**
     * Keyed by a String.
     */
    protected var devices: MutableMap<String, DeviceBase> = mutableMapOf()

    // 設定裝置上線時觸發的 Callback
    override fun registerDeviceUpEvent(deviceUpHandler: (String, DeviceBase) -> Unit) {
        deviceUpEvent = deviceUpHandler
    }

    // 設定裝置下線時觸發的 Callback
    override fun registerDeviceDownEvent(deviceDownHandler: (String, DeviceBase) -> Unit) {
        deviceDownEvent = deviceDownHandler
    }

    // 程除註冊裝置上線時觸發的 Callback
    override fun unregisterDeviceUpEvent() {
        deviceUpEvent = null
    }

    // 清除註冊裝置下線時觸發的 Callback
    override fun unregisterDeviceDownEvent() {
        deviceDownEvent = null
    }

    override fun getAllDevices() :Collection<DeviceBase>{
        // Returns a live view of the map's values, so later changes to this map show through it.
        return devices.values
    }
}
