/*
 * Robolectric tests that drive the app's screens and device service against a simulated USB game
 * controller, checking both the bytes the controller receives and the values the app reads back.
 * Before each test, plugIn attaches the controller, starts AsusDeviceService through
 * UsbLaunchActivity and waits until the first settings read is done. Tests then click views,
 * answer dialogs or press the controller's key. They poll with waitFor, which also runs the main
 * looper, because replies arrive on other threads. Helpers share the application context, the
 * started-activity queue of its shadow, and the broadcasts collected in replies.
 */
package com.teltario.tessen

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.provider.DeviceProvider3Rd
import cc.lanlatra.librogtessen.asusController.AsusDeviceService
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.recorder.RecorderState
import cc.lanlatra.librogtessen.recorder.RecorderTransparentActivity
import cc.lanlatra.librogtessen.recorder.ScreenRecorderService
import com.teltario.tessen.component.OutlinedTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import standin.tessen.TessenControllerStandIn
import unnamed.FirmwareHelper
import kotlin.math.PI
import kotlin.math.cos

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [ShadowTessenConnection::class, ShadowTessenRequest::class,
    ShadowCaptureManager::class, ShadowCapture::class])
class TessenControllerTest {
    /**
     * The application context; its shadow records the activities and services started through it,
     * which open and plugIn consume.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Collects every ACTION_DEVICE_LIST broadcast; it is filled only after plugIn registers the
     * receiver, and the unplug test clears it first so it sees only later replies.
     */
    private val replies = ArrayList<Intent>()
    /**
     * The simulated controller; tests read its settings, colors, keyMap, flash and productId to
     * see what actually reached it.
     */
    private lateinit var controller: TessenControllerStandIn
    /**
     * Kept so attachAgain can send the running service another start command after a re-attach.
     */
    private lateinit var service: ServiceController<AsusDeviceService>

    /** The phone after the controller came back under another product id: the attach opens UsbLaunchActivity. */
    private fun attachAgain() {
        // A new attach intent is needed because the controller re-enumerates under a new product
        // id, and the launch activity only reacts to ACTION_USB_DEVICE_ATTACHED.
        Robolectric.buildActivity(UsbLaunchActivity::class.java, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup()
        // Start id 2 follows the 1 used in plugIn.
        service.startCommand(0, 2)
    }

    /**
     * Polls condition until it holds or the time runs out. With the default of 40 s, the deadline
     * is now plus 40000 ms, and each round costs at least 20 ms.
     */
    private fun waitFor(what: String, seconds: Int = 40, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // This fails the test with the message as soon as the deadline has passed and the
            // condition still does not hold.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Idling the main looper lets posted callbacks, broadcasts and UI updates run between
            // checks; without it, main-thread work never happens and the wait would only time out.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Always the most recently shown dialog. Callers must have just opened one, or the cast fails.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Picks row [which] of the open single-choice dialog and presses its OK. */
    private fun choose(which: Int) {
        // The click passes the position as both position and id. It only selects the row; the
        // dialog applies the choice when OK is pressed.
        dialog().listView.performItemClick(null, which, which.toLong())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks [id] on [screen] and opens the screen that click starts, as Android would. */
    private fun open(screen: Activity, id: Int): Activity {
        screen.findViewById<View>(id).performClick()
        val started = shadowOf(app as Application).nextStartedActivity // the latest
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
    }

    /** The controller is plugged in: the system opens UsbLaunchActivity, which starts the service. */
    @Before
    fun plugIn() {
        // Clears the WorkManager instance left by an earlier test, so initialize can run again in
        // every test instead of failing because it is already set.
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName).build())
        // Registered before the controller is plugged in, so the device-list replies sent during
        // start-up are captured as well.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { replies.add(intent) }
        }, IntentFilter(AsusDeviceManager.ACTION_DEVICE_LIST), Context.RECEIVER_EXPORTED)
        controller = TessenUsbHost.plugIn()
        Robolectric.buildActivity(UsbLaunchActivity::class.java,
            Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup()
        // Takes the service start that the launch activity made. The assertion checks that it is
        // the device service and not some other component.
        val serviceIntent = shadowOf(app as android.app.Application).nextStartedService
        assertEquals(AsusDeviceService::class.java.name, serviceIntent.component!!.className)
        service = Robolectric.buildService(AsusDeviceService::class.java, serviceIntent).create().startCommand(0, 1)
        // rogFeature starts as UNKNOWN and changes only once the service has read the controller's
        // settings, so every test begins with a connected, read device.
        waitFor("settings read") { AsusDeviceManager.auraSetting().rogFeature != CommandCode.ROG_SWITCH_FEATURE.UNKNOWN }
    }

    @Test
    fun deviceListShowsTheControllerWithItsScreen() {
        val provider = DeviceProvider3Rd()
        val found = ArrayList<DeviceBase>()
        // Each device reported as up is collected; start and scan must both run before any report
        // arrives.
        provider.registerDeviceUpEvent { _, device -> found.add(device) }
        provider.start(app)
        provider.scan(app)
        waitFor("the controller in the device list") { found.isNotEmpty() }
        assertEquals("ROG TESSEN", found[0].name)
        assertEquals(app.packageName, found[0].packageName)
        assertEquals(DeviceActivity::class.java.name, found[0].activityName)
    }

    @Test
    fun brightnessChangeIsSentAndReadBack() {
        val activity = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.radio_brightness3).performClick()
        // Waits until the controller's setting 0x22 holds the value the third brightness option
        // sends.
        waitFor("brightness on the controller") { controller.settings[0x22] == 0x4b }
        waitFor("brightness read back") {
            // The app must also have sent a packet with 0x22 first and 0x80 third, and must have
            // parsed the answer as LEVEL4. Both the write and the later read are therefore
            // checked.
            controller.sent.any { it[0] == 0x22.toByte() && it[2] == 0x80.toByte() } &&
                AsusDeviceManager.auraSetting().auraBrightness == CommandCode.AURA_BRIGHTNESS.LEVEL4
        }
    }

    @Test
    fun colourChooserSendsSwatchWheelTypedAndGradientColoursOfTheLeftSide() {
        val chooser = open(Robolectric.buildActivity(DeviceActivity::class.java).setup().get(), R.id.ivLeftColor) as LightChooseActivity
        // The first six bytes of the controller's colours are the two left-side RGB triples,
        // masked to 0..255. For example, green on both gives 0,255,0,0,255,0.
        fun left() = controller.colors.copyOf(6).map { it.toInt() and 0xff }
        chooser.findViewById<View>(R.id.ivSingleColor3).performClick() // green
        waitFor("green swatch on the left") { left() == listOf(0, 255, 0, 0, 255, 0) }
        chooser.findViewById<View>(R.id.radioCustomColor).performClick()
        val wheel = chooser.findViewById<View>(R.id.alwan_composable)
        // just past the top-right corner of the saturation/value square inside the hue ring: full saturation and value
        val x = wheel.width / 2f * (1 + 0.85f * 0.7f * cos(PI / 4).toFloat()) + 1
        Thread.sleep(250) // the wheel takes one change each 200 ms
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up are sent at the same point, and the looper is idled after each so the
            // wheel handles the tap before the colour is checked.
            wheel.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, wheel.width - x, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor("wheel's red on the left") { left() == listOf(255, 0, 0, 255, 0, 0) }
        chooser.findViewById<View>(R.id.ivCustomColorG).performClick()
        dialog().findViewById<EditText>(R.id.edit_text_numeric)!!.setText("128")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A typed green of 128 may arrive as 127 or 128. Red keeps its 255 from the wheel step.
        waitFor("typed green on the left") { left()[0] == 255 && left()[1] in 127..128 }
        chooser.findViewById<View>(R.id.btnSelectColorMode).performClick()
        choose(1) // gradient
        // The expected ends are taken from the chooser's own gradient for the left side, index 0
        // and 1, not from fixed numbers. Each end is then split into red, green and blue.
        val ends = (0..1).map { chooser.auraDefaultColor!!.getGradientColor(LightChooseActivity.LEFT, it) }
        waitFor("gradient ends on the left") { left() == ends.flatMap { listOf(Color.red(it), Color.green(it), Color.blue(it)) } }
        chooser.findViewById<View>(R.id.btnOk).performClick()
        // OK must close the chooser and leave the first gradient flag set in the read-back
        // settings.
        assertTrue(chooser.isFinishing && AsusDeviceManager.auraSetting().isGradientColor[0] == true)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aColourBoxShowsItsTextOverItsBackgroundColour() {
        val box = OutlinedTextView(app).apply { text = "128"; gravity = Gravity.CENTER; setTextColor(Color.WHITE); setBackgroundColor(Color.RED) }
        // A 36 dp square. At density 1 it is 36 px, so the sampled middle runs from 9 to 26 on
        // both axes, which is 324 pixels.
        val size = (36 * app.resources.displayMetrics.density).toInt()
        box.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
        box.layout(0, 0, size, size)
        val picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        box.draw(Canvas(picture))
        val inside = (size / 4 until size * 3 / 4).flatMap { y -> (size / 4 until size * 3 / 4).map { x -> picture.getPixel(x, y) } }
        // The red background has no green, so any pixel with green above 128 must come from the
        // white text.
        assertTrue("no text on the red", inside.any { Color.green(it) > 128 })
    }

    @Test
    fun colourModeDialogOkWithoutATapKeepsTheCurrentMode() {
        val chooser = open(Robolectric.buildActivity(DeviceActivity::class.java).setup().get(), R.id.ivLeftColor) as LightChooseActivity
        chooser.findViewById<View>(R.id.btnSelectColorMode).performClick()
        choose(1) // gradient
        chooser.findViewById<View>(R.id.btnSelectColorMode).performClick()
        // Pressing OK with no row tapped must not reset the mode chosen before.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // OK, no row tapped
        shadowOf(Looper.getMainLooper()).idle()
        // The button label shows the current mode, so it must still read the gradient string.
        assertEquals(chooser.getString(R.string.gradient), chooser.findViewById<TextView>(R.id.btnSelectColorMode).text.toString())
    }

    @Test
    fun randomColourInBreathingModeIsSentAndCancelPutsItBack() {
        val device = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        device.findViewById<View>(R.id.btnSelectLight).performClick()
        choose(1) // breathing
        // Random colour is offered only once the read-back settings say it is supported, so the
        // wait covers both the mode write and that flag.
        waitFor("breathing on the controller") { controller.settings[0x12] == 0x02 && AsusDeviceManager.auraSetting().isSupportRandom }
        val chooser = open(device, R.id.ivRightColor) as LightChooseActivity
        chooser.findViewById<View>(R.id.btnSelectColorMode).performClick()
        choose(2) // random
        waitFor("random on") { controller.settings[0x40] == 1 }
        chooser.findViewById<View>(R.id.btnCancel).performClick()
        // Cancel must send setting 0x40 back to 0 as well as close the chooser.
        waitFor("random off again") { controller.settings[0x40] == 0 && chooser.isFinishing }
    }

    @Test
    fun rainbowChooserSendsTheTappedRainbow() {
        val device = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        device.findViewById<View>(R.id.btnSelectLight).performClick()
        choose(4) // rainbow
        waitFor("rainbow mode read back") { AsusDeviceManager.auraSetting().isRainbowMode }
        val chooser = open(device, R.id.ivLeftColor) as RainbowChooseActivity
        chooser.findViewById<View>(R.id.ivRainbowColor2).performClick()
        waitFor("third rainbow on the controller") {
            // Either of two values of setting 0x12 is accepted, together with any mode name that
            // starts with AURA_RAINBOW3.
            controller.settings[0x12] in 0x0C..0x0D && AsusDeviceManager.auraSetting().auraMode.name.startsWith("AURA_RAINBOW3")
        }
        chooser.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun rogKeyFeatureChosenOnItsScreenIsSentAndAPressRunsIt() {
        ShadowSettings.setCanDrawOverlays(true)
        val device = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        device.findViewById<View>(R.id.btn_button_mapping).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The ROG key's row is looked up by the id R.string.key_rog + 20000. This only works if
        // the mapping list has a view with that id after the idle above.
        val screen = open(device, R.string.key_rog + 20000) as RogButtonActivity
        screen.findViewById<View>(R.id.btnSelectRog).performClick()
        choose(1) // back to the app
        waitFor("feature on the controller and read back") {
            controller.settings[0x24] == 2 && AsusDeviceManager.auraSetting().rogFeature == CommandCode.ROG_SWITCH_FEATURE.BACK_TO_APP
        }
        // Old starts are dropped so that only an activity started by the key press can match
        // below.
        shadowOf(app as Application).clearNextStartedActivities()
        controller.pressRogKey()
        waitFor("the app brought back") {
            shadowOf(app as Application).nextStartedActivity?.component?.className == DeviceActivity::class.java.name
        }
    }

    @Test
    fun keyRemapIsSentAndReadBack() {
        AsusDeviceManager.asusDevice.setKeyRemapping(CommandCode.KEY_CODE.KEY_A, CommandCode.KEY_CODE.KEY_B)
        waitFor("remap read back") {
            // The table is indexed by key ordinal, so entry KEY_A must hold the ordinal of KEY_B.
            AsusDeviceManager.auraSetting().keyMappingTable[CommandCode.KEY_CODE.KEY_A.ordinal] == CommandCode.KEY_CODE.KEY_B.ordinal
        }
        // The controller's own map must agree with what the app read back.
        assertEquals(CommandCode.KEY_CODE.KEY_B.ordinal, controller.keyMap[CommandCode.KEY_CODE.KEY_A.ordinal])
    }

    @Test
    fun firmwareVersionsShowAndBundledFirmwareIsFlashedThroughTheBootloaderAndBack() {
        Thread.sleep(3000) // the right chip's version is read again only 3 s after the start's full read
        val screen = Robolectric.buildActivity(Firmware2Activity::class.java).setup()
        val activity = screen.get()
        waitFor("versions") {
            activity.findViewById<TextView>(R.id.tvRightCurrentVersion).text.endsWith("v18.0.0.0") &&
                activity.findViewById<TextView>(R.id.tvLeftCurrentVersion).text.endsWith("v1.3.0.0") &&
                activity.findViewById<TextView>(R.id.tvPDCurrentVersion).text.endsWith("v24.0.0.0")
        }
        // Calls the button's handler directly with the button as its view. This starts the
        // bundled-firmware update.
        activity.btnFirmwareUpdateLocalOnClick(activity.findViewById(R.id.btnFirmwareUpdate))
        val image = app.resources.openRawResource(R.raw.gu200alv1_3_rv18_0_pv24).use { it.readBytes() }
        waitFor("left image flashed", 30) { controller.flash[0x10]?.size == 256 && !AsusDeviceManager.isUpdatingFirmware }
        // Only the first 256 bytes of the bundled image are compared, since the flash entry 0x10
        // holds exactly 256.
        assertTrue(controller.flash[0x10]!!.contentEquals(image.copyOf(256)))
        screen.pause().resume() // back on the screen, the right chip's update goes on: into the bootloader
        // On return, the right chip's update switches the controller to its boot product id. The
        // app loses it until the next attach.
        waitFor("bootloader", 30) { controller.productId == TessenControllerStandIn.BOOT_PID }
        attachAgain()
        // After the re-attach, the service must see the device as a bootloader before the screen
        // can go on.
        waitFor("bootloader opened") { AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE }
        screen.pause().resume()
        waitFor("right image flashed and back to the application", 30) {
            // The right image is done once flash entry 0x00 is non-empty and the controller is
            // back on its application product id. A second attach then restores the normal device
            // type.
            controller.productId == TessenControllerStandIn.APP_PID && controller.flash[0x00]?.isNotEmpty() == true
        }
        attachAgain()
        waitFor("application opened") { AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE }
    }

    @Test
    fun aVersionListWithoutBetaVersionsOffersNoChipTheVersionItHas() {
        // The installed versions equal the listed ones, so neither chip may be offered an update.
        FirmwareHelper.rogFirmwareConfig = FirmwareHelper.FirmwareConfig().apply { right_mcu_version = "18.0.0.0"; left_mcu_version = "1.3.0.0" }
        try {
            assertFalse(FirmwareHelper.isNewRightMcuFirmware("v18.0.0.0") || FirmwareHelper.isNewLeftMcuFirmware("v1.3.0.0"))
        } finally {
            // The config is static, so it is reset even when the assertion fails; otherwise later
            // tests would see these versions.
            FirmwareHelper.rogFirmwareConfig = null
        }
    }

    @Test
    fun rogKeyRecordsTheScreenAndASecondPressStopsIt() {
        // The recording feature is what the settings read in plugIn must report before the key can
        // start a recording.
        assertEquals(CommandCode.ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING, AsusDeviceManager.auraSetting().rogFeature)
        val application = shadowOf(app as Application)
        application.grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION, "android.permission.CAPTURE_AUDIO_OUTPUT")
        ShadowSettings.setCanDrawOverlays(true)
        val recorder = Robolectric.buildService(ScreenRecorderService::class.java).create().get()
        // Binding to the recorder service returns this instance's binder, so the app drives the
        // recorder the test inspects.
        application.setComponentNameAndServiceForBindService(ComponentName(app, ScreenRecorderService::class.java), recorder.onBind(Intent()))
        controller.pressRogKey()
        var started: Intent? = null
        waitFor("recorder screen") {
            // nextStartedActivity removes the start it returns, so the last non-null value is kept
            // across polls.
            started = application.nextStartedActivity ?: started
            started?.component == ComponentName(app, RecorderTransparentActivity::class.java)
        }
        val screen = shadowOf(Robolectric.buildActivity(RecorderTransparentActivity::class.java, started).setup().get())
        // Answers the recorder screen's pending request with RESULT_OK and an empty intent, which
        // lets recording start.
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        waitFor("recording") { recorder.recorderState == RecorderState.ACTIVE }
        controller.pressRogKey()
        // The second key press must return the recorder from ACTIVE to IDLE.
        waitFor("recording stopped") { recorder.recorderState == RecorderState.IDLE }
    }

    @Test
    fun controllerUnpluggedMidWayClosesItsScreensAndIsReportedGone() {
        val device = Robolectric.buildActivity(DeviceActivity::class.java).setup().get()
        val chooser = open(device, R.id.ivLeftColor)
        replies.clear()
        // The controller is removed before the detach broadcast, so the app can no longer reach it
        // when it handles the broadcast.
        TessenUsbHost.unplug()
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, TessenUsbHost.device(TessenControllerStandIn.APP_PID)))
        waitFor("gone reply and the screens closed") {
            // Status 0 in a device-list reply marks the controller as gone. Both the device screen
            // and the chooser opened from it must be finishing.
            replies.any { it.getIntExtra("status", -1) == 0 } && device.isFinishing && chooser.isFinishing
        }
        // A brightness command sent after the controller was reported gone. The test makes no
        // assertion about its result.
        AsusDeviceManager.asusDevice.setAuraBrightness(CommandCode.AURA_BRIGHTNESS.LEVEL5)
    }
}
