/*
 * Process-wide store for the one ASUS USB controller and the handlers of the screens attached to
 * it. Handlers may be set before asusDevice exists: each setter keeps its handler in an m-field
 * and also pushes it into the device once asusDevice has been assigned. findUSB and
 * hasUSBPermission both go through findDevice, so they judge the same USB device. Callers check
 * asusDeviceInit before getAsusDevice, while auraSetting falls back to a default when no device is
 * set.
 */
package cc.lanlatra.librogtessen.asusController

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import cc.lanlatra.librogtessen.recorder.RecorderService

import com.teltario.gamevice.IGameviceControl
import com.teltario.rog.libroglogger.RLog
import com.teltario.tessen.DeviceActivity

import java.io.InputStream

/**
 * Holds the one controller the app talks to, the handlers of the screens that show it, and the
 * broadcasts that tell the device list whether it is plugged in.
 */
object AsusDeviceManager {
    const val TAG = "AsusDeviceManager"
    const val ACTION_DEVICE_LIST = "com.teltario.armourycrate.devicelist"

    /**
     * The explicit getAsusDevice function below would share the JVM name of this property's
     * getter, so the getter is renamed to avoid the clash.
     */
    @get:JvmName("asusDeviceProperty")
    lateinit var asusDevice: AsusUsbDevice

    private val defaultAuraSetting = AuraSetting()

    var mLightHandler: IAsusLightHandler? = null
    var mKeyHandler: IAsusKeyHandler? = null
    var mFirmwareHandler: IAsusFirmwareHandler? = null

    var isGu200aSupport = false
    var mBound = false
    var hasGamevice = false
    var miGameviceControl: IGameviceControl? = null

    var recorderService: RecorderService? = null
    var sendRogKey = false

    var updatingFirmware = false
    val isUpdatingFirmware: Boolean
        get() = updatingFirmware
    var firmwareStream: InputStream? = null

    /**
     * Throws UninitializedPropertyAccessException until asusDevice has been assigned.
     */
    fun getAsusDevice(): AsusUsbDevice = asusDevice

    fun asusDeviceInit(): Boolean = ::asusDevice.isInitialized

    fun auraSetting(): AuraSetting = if (asusDeviceInit()) asusDevice.auraSetting else defaultAuraSetting

    var asusDeviceFirmwareHandler: IAsusFirmwareHandler?
        get() = mFirmwareHandler
        set(handler) {
            mFirmwareHandler = handler
            // A null handler is stored but not passed on, so the device keeps the handler it had;
            // the key handler setter, by contrast, forwards null.
            if (handler != null && asusDeviceInit()) asusDevice.setFirmwareHandler(handler)
        }

    fun setAsusDeviceLightHandler(handler: IAsusLightHandler) {
        mLightHandler = handler
        if (asusDeviceInit()) asusDevice.setLightHandler(handler)
    }

    fun setAsusDeviceKeyHandler(handler: IAsusKeyHandler?) {
        mKeyHandler = handler
        if (asusDeviceInit()) asusDevice.setKeyHandler(handler)
    }

    private fun findDevice(context: Context): UsbDevice? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Takes the first match in UsbManager's list, whether it runs in application or bootloader
        // mode; with several matching devices the pick follows the map's order.
        return usbManager.deviceList.values.firstOrNull {
            it.vendorId == AsusUsbDevice.ASUS_VENDOR_ID &&
                (it.productId == AsusUsbDevice.ASUS_APP_PID || it.productId == AsusUsbDevice.ASUS_BOOT_PID)
        }
    }

    fun findUSB(context: Context): AsusUsbDevice.ASUS_DEVICE {
        val device = findDevice(context) ?: return AsusUsbDevice.ASUS_DEVICE.NO_DEVICE
        return if (device.productId == AsusUsbDevice.ASUS_APP_PID) AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE
        else AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE
    }

    fun hasUSBPermission(context: Context): Boolean {
        val device = findDevice(context) ?: return false
        // False both when no matching device is attached and when permission is missing.
        return (context.getSystemService(Context.USB_SERVICE) as UsbManager).hasPermission(device)
    }

    /**
     * Tells the device list about the controller: status 1 is connected, 0 is gone. The list opens
     * the named activity of this package when the entry is chosen.
     */
    fun sendDeviceBroadcast(context: Context, status: Int, name: String = AsusUsbDevice.MODEL_NAME) {
        RLog.v(TAG, "sendDeviceBroadcast $name $status")
        // setPackage keeps the broadcast inside this app. The address extra is always MODEL_NAME,
        // whatever name is passed.
        context.sendBroadcast(Intent(ACTION_DEVICE_LIST).setPackage(context.packageName)
            .putExtra("address", AsusUsbDevice.MODEL_NAME)
            .putExtra("name", name)
            .putExtra("status", status)
            .putExtra("package", context.packageName)
            .putExtra("activity", DeviceActivity::class.java.name))
    }

    /**
     * The ROG key's "back to app" feature: brings the controller screen to the front.
     */
    fun sendAppBroadcast(context: Context) {
        // NEW_TASK lets a non-activity context start the activity; REORDER_TO_FRONT brings an
        // existing DeviceActivity forward instead of stacking another.
        context.startActivity(Intent(context, DeviceActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
