/*
 * Runs an Android service that watches USB attach, detach and permission broadcasts, finds a
 * supported controller through AsusDeviceManager, builds an AsusUsbDevice for it, and opens,
 * starts or stops that device. onStartCommand routes the START, STOP and START_FOREGROUND actions.
 * onCreate registers both receivers before any USB event can be handled, and onDestroy unregisters
 * them. Device state lives in the AsusDeviceManager singleton: initUSB replaces its asusDevice and
 * copies its handlers onto it, while the receiver and releaseUSB act on whatever asusDevice it
 * holds. Connection status goes out through sendDeviceBroadcast, with 1 for present and 0 for
 * absent.
 */
package cc.lanlatra.librogtessen.asusController

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationManagerCompat

import cc.lanlatra.librogtessen.R
import cc.lanlatra.librogtessen.receiver.RogDeviceBroadcastReceiver

import com.teltario.rog.libroglogger.RLog

class AsusDeviceService : Service() {
    companion object {
        const val TAG = "AsusDeviceService"
    }
    /**
     * Set by startService and cleared by stopService. stopService only clears this flag; it does
     * not stop or close the device.
     */
    var isServiceStarted: Boolean = false

    /**
     * Passed into every AsusUsbDevice that initUSB builds. Every callback except disconnect only
     * logs; disconnect stops the device held by AsusDeviceManager.
     */
    private val mConnectionHandler: IUsbConnectionHandler = object : IUsbConnectionHandler {
        override fun onDeviceConnected() {
            RLog.d(TAG, "onDeviceConnected")
        }

        override fun onDeviceDisconnected() {
            RLog.d(TAG, "onDeviceDisconnected")
            AsusDeviceManager.asusDevice.stop()
        }

        override fun onDeviceNotFound() {
            RLog.d(TAG, "onDeviceNotFound")
        }

        override fun onDevicePermissionDenied() {
            RLog.d(TAG, "onDevicePermissionDenied")
        }

        override fun onRequestPermissionSuccess() {
            RLog.d(TAG, "onRequestPermissionSuccess")
        }
    }

    private val rogDeviceBroadcastReceiver = RogDeviceBroadcastReceiver()
    /**
     * Binding is not supported, so clients drive the service only through start intents carrying
     * one of the actions handled in onStartCommand.
     */
    override fun onBind(intent: Intent): IBinder? {
        RLog.v(TAG, "Some component want to bind with the service");
        return null;
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RLog.v(TAG, "onStartCommand executed with startId: " + startId);
        if (intent != null) {
            val action = intent.action
            RLog.v(TAG, "using an intent with action $action")
            // Actions are matched as plain strings, and an intent with an unknown or null action
            // is only logged.
            when (action) {
                "START" -> this.startService()
                "STOP" -> this.stopService()
                "START_FOREGROUND" -> this.startForeService()
                else -> RLog.v(TAG, "This should never happen. No action in the received intent")
            }
        } else {
            // After a sticky restart the intent is null, so no action runs here and initUSB waits
            // for a later attach broadcast or start intent.
            RLog.v(TAG, "with a null intent. It has been probably restarted by the system.")
        }
        // by returning this we make sure the service is restarted if the system kills the service
        return START_STICKY
    }

    private fun startService() {
        RLog.v(TAG, "Starting the foreground service task")
        isServiceStarted = true
        this.initUSB()
    }

    private fun stopService() {
        RLog.v(TAG, "Stopping the foreground service")
        isServiceStarted = false
    }

    private fun startForeService() {
        RLog.v(TAG, "startForeService")
        // startService runs before startForeground, so device lookup and any permission request
        // happen before the service is promoted; id 3 identifies this service's ongoing
        // notification.
        startService()
        // Create the Foreground Service
        startForeground(3, createNotification())
    }

    override fun onCreate() {
        super.onCreate()
        RLog.v(TAG, "onCreate")

        // The permission action is the same one used for the PendingIntent in
        // requestUSBPermission, so the user's grant or denial comes back to usbReceiver.
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(USBDevice.ACTION_USB_PERMISSION)
        }

        val deviceQueryFilter = IntentFilter().apply {
            addAction(RogDeviceBroadcastReceiver.ROG_USB_DEVICE_ACTION)
        }
        // Above TIRAMISU, export flags are passed: the USB receiver is not exported, while the
        // device-query receiver is exported so other apps can send ROG_USB_DEVICE_ACTION. Older
        // versions use the overload without flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            registerReceiver(rogDeviceBroadcastReceiver, deviceQueryFilter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(usbReceiver, filter)
            registerReceiver(rogDeviceBroadcastReceiver, deviceQueryFilter)
        }
    }
    /**
     * Acts only on a device matching the vendor id together with the application product id, or on
     * any device whose product id equals the boot product id, whatever its vendor. All other
     * devices are ignored.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val device = intent?.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)
            // Only react to the supported controller vendor/product ids
            if (device != null && ((device.vendorId == AsusUsbDevice.ASUS_VENDOR_ID
                        && device.productId == AsusUsbDevice.ASUS_APP_PID) ||
                (device.productId == AsusUsbDevice.ASUS_BOOT_PID))) {
                // On attach, initUSB first rebuilds asusDevice. If the manager then reports a
                // device and permission is already held, the device is opened, started and
                // announced, named ROG TESSEN(B) when it is a bootloader device. Without
                // permission nothing more happens here; the grant is handled by the permission
                // branch below.
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent?.action) {
                    RLog.v("AsusDeviceServiceReceiver", "ACTION_USB_DEVICE_ATTACHED")
                    initUSB()
                    if (!AsusDeviceManager.asusDeviceInit()) {
                        RLog.v("AsusDevice not initial")
                        return
                    } else {
                        if (AsusDeviceManager.hasUSBPermission(context ?: applicationContext)) {
                            AsusDeviceManager.asusDevice.open()
                            AsusDeviceManager.asusDevice.start()
                            if (context != null) {
                                if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE) {
                                    AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1, "ROG TESSEN(B)")
                                } else {
                                    AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1)
                                }
                            }
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent?.action) {
                    RLog.v("AsusDeviceServiceReceiver", "ACTION_USB_DEVICE_DETACHED")
                    // The device is released only when findUSB returns NO_DEVICE, so a detach
                    // leaves the device running while findUSB still reports a supported device.
                    if (AsusDeviceManager.findUSB(applicationContext) == AsusUsbDevice.ASUS_DEVICE.NO_DEVICE) {
                        releaseUSB()
                    }
                } else if (USBDevice.ACTION_USB_PERMISSION == intent?.action) {
                    // Locks on the receiver object, so permission results delivered to this
                    // receiver are handled one at a time.
                    synchronized(this) {
                        // The check passes when the product name contains TESSEN. It also passes
                        // when the device or its name is missing, because a null chain compared
                        // with != false is true.
                        if (intent?.getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)?.productName?.contains("TESSEN") != false) {
                            // Continues only when the broadcast reports a grant and the manager
                            // also confirms permission. It then opens, starts and announces the
                            // device the same way the attach branch does.
                            if (intent?.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) == true &&
                                AsusDeviceManager.hasUSBPermission(context ?: applicationContext)) {
                                RLog.v("AsusDeviceServiceReceiver", "PERMISSION AGREE")
                                if (AsusDeviceManager.asusDeviceInit()) {
                                    AsusDeviceManager.asusDevice.open()
                                    AsusDeviceManager.asusDevice.start()

                                    if (context != null) {
                                        if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE) {
                                            AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1, "ROG TESSEN(B)")
                                        } else {
                                            AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1)
                                        }
                                    }
                                } else {
                                    RLog.v("AsusDevice not initial")
                                }
                            } else {
                                RLog.v("AsusDeviceServiceReceiver", "PERMISSION Denied")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters the two receivers that onCreate registered; unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    override fun onDestroy() {
        RLog.v(TAG, "onDestroy")
        unregisterReceiver(usbReceiver)
        unregisterReceiver(rogDeviceBroadcastReceiver)
        super.onDestroy()
    }


    /**
     * Chooses the device class from findUSB. NO_DEVICE broadcasts 0 and returns before asusDevice
     * is touched. APPLICATION_DEVICE builds a device whose game-event flag comes from
     * isGu200aSupport. Any other result builds a device for the boot product id.
     */
    private fun initUSB() {
        RLog.v(TAG, "initUSB")
        val device = AsusDeviceManager.findUSB(applicationContext)
        if (device == AsusUsbDevice.ASUS_DEVICE.NO_DEVICE) {
            RLog.v(TAG, "NO Device")
            AsusDeviceManager.sendDeviceBroadcast(applicationContext, 0)
            return
        } else if (device == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE) {
            AsusDeviceManager.asusDevice = AsusUsbDevice(
                this.applicationContext,
                this.mConnectionHandler,
                isSupportGameEvent = AsusDeviceManager.isGu200aSupport
            )
        } else {
            AsusDeviceManager.asusDevice =
                AsusUsbDevice(this.applicationContext, this.mConnectionHandler, AsusUsbDevice.ASUS_BOOT_PID)
        }
        // deviceType must be set here because the broadcasts below and the receiver's bootloader
        // check read it.
        AsusDeviceManager.asusDevice.deviceType = device
        RLog.v(TAG, "found device : " + device.name)
        // Handlers stored on the manager are reattached because each call replaces asusDevice with
        // a new instance.
        if (AsusDeviceManager.mLightHandler != null) {
            AsusDeviceManager.asusDevice.setLightHandler(AsusDeviceManager.mLightHandler!!)
        }

        if (AsusDeviceManager.mKeyHandler != null) {
            AsusDeviceManager.asusDevice.setKeyHandler(AsusDeviceManager.mKeyHandler!!)
        }

        if (AsusDeviceManager.mFirmwareHandler != null) {
            AsusDeviceManager.asusDevice.setFirmwareHandler(AsusDeviceManager.mFirmwareHandler!!)
        }

        if (device == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE ||
            device == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE) {
            // A present broadcast is sent when permission is held, or in Gu200a mode when mBound
            // is set. Otherwise permission is requested only outside Gu200a mode.
            if (AsusDeviceManager.hasUSBPermission(applicationContext) ||
                (AsusDeviceManager.isGu200aSupport && AsusDeviceManager.mBound)) {
                if (device == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE) {
                    AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1, "ROG TESSEN(B)")
                } else {
                    AsusDeviceManager.sendDeviceBroadcast(applicationContext, 1)
                }
            } else {
                if (!AsusDeviceManager.isGu200aSupport) requestUSBPermission(applicationContext)
            }
        }
        // In Gu200a mode the device is configured through doRogPhoneAuraConfig once mBound is set,
        // and it is not started here. In the other mode it is started only when USB permission is
        // held.
        if (AsusDeviceManager.isGu200aSupport) {
            if (AsusDeviceManager.mBound) {
                AsusDeviceManager.asusDevice.doRogPhoneAuraConfig()
            }
        } else {
            if (AsusDeviceManager.hasUSBPermission(applicationContext)) {
                AsusDeviceManager.asusDevice.start()
            }
        }
    }


    /**
     * Announces absence first, then stops and closes the device only if the manager reports one
     * initialised.
     */
    private fun releaseUSB() {
        AsusDeviceManager.sendDeviceBroadcast(applicationContext, 0)
        if (AsusDeviceManager.asusDeviceInit()) {
            AsusDeviceManager.asusDevice.stop()
            AsusDeviceManager.asusDevice.close()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        RLog.v(TAG, "onTaskRemoved")
        val context = this.applicationContext
        // Nothing is prepared when findUSB reports no supported device.
        if (AsusDeviceManager.findUSB(context) == AsusUsbDevice.ASUS_DEVICE.NO_DEVICE) {
            RLog.v(TAG, "No device")
            return;
        }
        val restartServiceIntent = Intent(context, AsusDeviceService::class.java).also {
            it.setPackage(packageName)
            it.setAction("START_FOREGROUND")
        }
    }

    /**
     * Returns false when no device is initialised, and true either when permission is already held
     * or once a request has been sent. The user's answer arrives later in the
     * ACTION_USB_PERMISSION branch of usbReceiver.
     */
    fun requestUSBPermission(context: Context): Boolean {
        if (!AsusDeviceManager.asusDeviceInit()) {
            return false
        }

        val usbManager = context?.getSystemService(Context.USB_SERVICE) as UsbManager
        if (usbManager.hasPermission(AsusDeviceManager.asusDevice.device)) {
            return true
        }
        // From UPSIDE_DOWN_CAKE the PendingIntent is mutable and allows an implicit intent. From S
        // it is mutable, which lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to
        // it. Before S it is one-shot.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
        // The broadcast is limited to this app's package, so only the app's own receivers get the
        // permission result.
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(USBDevice.ACTION_USB_PERMISSION).setPackage(context.packageName),
            flags
        )
        RLog.v("AsusDeviceManager", "request USB permission");
        usbManager.requestPermission(AsusDeviceManager.asusDevice.device, permissionIntent)
        return true
    }

    /**
     * Creates the channel on every call; creating an existing channel id again only updates its
     * settings. The notification carries nothing but a small icon.
     */
    private fun createNotification(): Notification {
        RLog.v("AsusDeviceService", "create Asus Device Service")

        val context = this
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
        val channelId = "asus_device_service" // The id of the channel.
        val channelName = "Asus USB Monitor Service" // The user-visible name of the channel.
        notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = "Asus Service channel"
            lightColor = Color.RED
        })
        val builder = Notification.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_launcher)

        return builder.build()
    }


}
