/*
 * Launches the app under Robolectric from its launcher activity, then carries out the steps given
 * in a system property, printing each screen's texts and saving it as a PNG. ProgramStart keeps
 * its own stack of ActivityControllers. Its settle method moves the main looper and the Compose
 * clock forward in small slices and follows every activity that is started or finished, so open,
 * settle and the stack must stay in agreement. Each step is carried out, settled and then printed,
 * either by views found in the window list or by Compose semantics nodes. LegacyProgramStart and
 * ProgramStartB301 prepare a headset, then run ProgramStart.start inside its Compose rule, and
 * top-level helpers give the steps their QR code, web page, sign-in and PcStandIn actions.
 */
package com.teltario.rog.roggamingcenter3

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.teltario.rog.standin.StandIn
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.teltario.rog.standin.camera.CameraStandIn
import com.teltario.rog.standin.pc.PcStandIn
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the program as a phone does from its launcher icon and prints what is on screen.
 * Not a test (surefire's default includes skip it); run it with the command in README.md:
 *   mvn -q test-compile surefire:test -Dtest=ProgramStart -Dsteps='tap:Settings;back;wait:500'
 * Steps, separated by ';': tap:TEXT (text or content description), type:TEXT (into the focused or
 * first editable field), type:LABEL=TEXT (into the field with that label), back, wait:MS,
 * above:TEXT (tap just above TEXT: an icon labelled by the text under it, as home's buttons),
 * allow (the system's permission dialog: grant what the activity asked for last, then resume it),
 * menu (the top bar's navigation button: the drawer's, or back), end:TEXT (tap the end of the row
 * that shows TEXT, where its radio button or switch is), left:TEXT (the check box left of TEXT),
 * qr:TEXT (the camera sees a QR code holding TEXT; qr:pc the PC stand-in's), pc:gone, top:TEXT (tap TEXT
 * in the topmost window that shows it), toast (print the last toast).
 * Each screen is printed and saved as target/screens/step-N.png (in app/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ProgramStart {
    /**
     * The method is static so that LegacyProgramStart and ProgramStartB301 can call it directly;
     * JUnit runs it only for this class.
     */
    companion object {
        /** -Dstandin: the stand-in server (stubs/) in this process, the program's hosts pointed at it. */
        @JvmStatic @BeforeClass
        fun standIn() {
            if (System.getProperty("standin") != null) println("stand-in server: " + StandIn.start().url)
        }
    }

    /**
     * The rule launches no activity of its own: every activity is built by open. Other classes
     * apply the rule by hand around start.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Activities in the order they were opened, the top one last. Activities below the top are
     * paused and stopped but not destroyed, so settle can bring one back when the one above it
     * finishes.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The number of the next screen, used in the printed header and the PNG's file name; it goes
     * up by one after every screen.
     */
    private var shot = 0

    @Test
    fun start() {
        // The Compose clock moves only when settle advances it, so animations and delays take
        // exactly the time the steps give them.
        compose.mainClock.autoAdvance = false
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity that answers the launcher intent for this package is the one opened,
        // as a phone's launcher icon would open it.
        val info = app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()?.activityInfo
            ?: error("no MAIN/LAUNCHER activity in the merged manifest")
        println("application: ${app.javaClass.name}; launcher activity: ${info.name}")
        ManifestProviders.start()
        // Opening it also settles it, so any activity it starts at once is already on the stack
        // before the first screen is printed.
        open(launcher.setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        screen("start")
        // A missing property means no steps, and empty pieces are dropped: "tap:Settings;;back"
        // gives two steps.
        val steps = System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            // The step splits at its first colon only, and the kind is lower-cased: "TAP:a:b"
            // gives the kind "tap" and the argument "a:b". A step without a colon gets an empty
            // argument.
            val (kind, arg) = step.split(':', limit = 2).let { it[0].lowercase() to it.getOrElse(1) { "" } }
            when (kind) {
                "tap" -> tap(arg)
                "type" -> type(arg)
                "back" -> back()
                "wait" -> settle(arg.toLong(), realTime = true)
                "above" -> onScreen(hasText(arg))?.performTouchInput { click(Offset(centerX, -40.dp.toPx())) }
                    ?: error("above: nothing on screen reads '$arg'")
                "allow" -> allow()
                // left:TEXT taps the check box left of the text that contains TEXT (the box has no label of its own):
                // one tap 25 dp left of the text, within the box's touch area whether set apart or right against it
                "left" -> (onScreen(hasText(arg, substring = true)) ?: error("left: nothing on screen reads '$arg'"))
                    .performTouchInput { click(Offset(-25.dp.toPx(), centerY)) }
                // end:TEXT taps the end of the row that shows TEXT (where a row's switch or radio button is)
                "end" -> (onScreen(hasText(arg)) ?: error("end: nothing on screen reads '$arg'")).fetchSemanticsNode().boundsInWindow.center.y.let { y ->
                    compose.onAllNodes(isRoot(), true)[0].performTouchInput { click(Offset(width - 33.dp.toPx(), y)) }
                }
                "qr" -> showQrCode(arg)
                "menu" -> menu()
                "pc" -> if (arg == "gone") pcGone() else error("unknown step '$step' (pc:gone)")
                // signin:LOGIN=PASSWORD — the account's web page signed in (-Dstandin); announce — the PC
                // stand-in found by LAN discovery; qrbt:rfcomm / qrbt:gatt — the camera sees its Bluetooth QR code;
                // advertise:ROGID — the PC stand-in, signed in with ROGID, advertises its GATT service
                "signin" -> signIn(stack.last().get() as com.teltario.rog.librogaccore.ROGComposeActivity, arg)
                "announce" -> announcePc()
                "qrbt" -> showQrCode(bluetoothPc(arg))
                "advertise" -> advertisePc(arg)
                // top:TEXT taps what shows TEXT in the topmost window that shows it (a dialog's, not the page's under it)
                "top" -> roots().asReversed().firstNotNullOfOrNull { w -> compose.onAllNodes(matches(arg), true).let { all ->
                    all.fetchSemanticsNodes().indexOfFirst { (it.root as? View)?.rootView === w && it.boundsInWindow.width > 0f }.takeIf { it >= 0 }?.let { all[it] }
                } }?.performTouchInput { click() } ?: error("top: nothing on screen reads '$arg'")
                // toast: prints the last toast the program showed
                "toast" -> println("  [toast] ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
                "web" -> web(stack.last().get(), arg)
                "answer" -> stack.map { it.get() }.last { it is com.teltario.rog.librogaccore.ROGComposeActivity }.let { asker ->
                    if (stack.last().get() !== asker) stack.last().get().finish()
                    // When something else is above the activity that asked for the sign-in, it is
                    // finished first, and the answer then goes to that activity.
                    answer(asker, arg)
                }
                // capture (-Dtessen): the recorder screen's host prompts answered as a user who allows them
                "capture" -> capture()
                else -> error("unknown step '$step' (tap:TEXT, type:[LABEL=]TEXT, back, wait:MS, above:TEXT, allow, left:TEXT, end:TEXT, qr:TEXT, pc:gone, menu, top:TEXT, toast, signin:LOGIN=PASSWORD, announce, qrbt:rfcomm|gatt, advertise:ROGID, web:[LOGIN/PASSWORD|TEXT], answer:ID[/EMAIL]|cancel, capture)")
            }
            // Every step gets at least 300 ms of program time, and then the screen is printed
            // under the step's own text.
            settle()
            screen(step)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        // An intent without a component fails here; settle resolves implicit intents before
        // calling open.
        val name = intent.component!!.className
        val cls = try { Class.forName(name) as Class<Activity> } catch (e: ClassNotFoundException) {
            error("activity $name is not in the build yet")
        }
        // The activity under the new one is only paused and stopped, as on a phone.
        stack.lastOrNull()?.pause()?.stop()
        stack += Robolectric.buildActivity(cls, intent).setup()
        // open and settle call each other, so a chain of activities, each starting the next, is
        // followed to its end.
        settle()
    }

    /**
     * Runs the main looper and the Compose clock until things settle; follows started/finished activities.
     * realTime (the wait: step): as much real time passes as the program's clock moves, as for a user who waits,
     * so the work that runs in real time on its own threads (transfers, downloads, server calls) gets as far.
     */
    private fun settle(ms: Long = 300, realTime: Boolean = false) {
        val looper = shadowOf(Looper.getMainLooper())
        val begun = System.nanoTime()
        var left = ms
        while (true) {
            // Time moves in slices of at most 100 ms: 300 ms is three slices, and 250 ms is slices
            // of 100, 100 and 50.
            val step = minOf(left, 100)
            // The sleep lets the wall clock catch up with the program time reached by the end of
            // this slice. With ms 300 on the second slice, the target is 200 ms after begun, minus
            // the milliseconds already gone.
            if (realTime) Thread.sleep(maxOf(0L, ms - left + step - (System.nanoTime() - begun) / 1_000_000))
            // The looper runs due tasks before and after the Compose clock moves, so work posted
            // by a frame runs in the same slice.
            looper.idle()
            compose.mainClock.advanceTimeBy(step)
            looper.idleFor(Duration.ofMillis(step))
            // Compose waits 2.5 s for a resumed Compose screen that a view-only top screen doesn't have: skipped there.
            if (stack.lastOrNull()?.get()?.window?.decorView?.let { d -> shownViews(d).any { it.javaClass.name.startsWith("androidx.compose") } } != false) runCatching { compose.waitForIdle() }
            // left never drops below 0, because a slice is never longer than the time left.
            left -= step
            // A started activity is opened, and the loop goes on without the break test. Even
            // after the last slice, one more zero-length round then looks for further starts or
            // finishes.
            val next = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            if (next != null) {
                // An implicit intent is resolved through the package manager of the top activity.
                val resolved = next.component ?: next.resolveActivity(stack.last().get().packageManager)
                if (resolved != null) { open(next.setComponent(resolved)); continue }
                // An intent that nothing in the build handles is only printed; the run goes on.
                println("(started ${next.action ?: next} : no activity in the build handles it)")
            }
            val top = stack.lastOrNull()
            // A finishing top activity is destroyed and popped, and the one below is restarted and
            // resumed, as back navigation does.
            if (top != null && top.get().isFinishing) {
                top.pause().stop().destroy(); stack.removeAt(stack.size - 1)
                stack.lastOrNull()?.restart()?.resume()
                continue
            }
            if (left <= 0) break
        }
    }

    private fun roots(): List<View> {
        // The window list is read from a hidden platform field by reflection, because no public
        // call lists every window. The callers treat its order as bottom to top.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        // Windows that are detached or not visible are left out, so a dismissed dialog is no
        // longer printed or tapped.
        return views.filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }
    }

    /**
     * Yields every semantics node of every Compose root, depth-first, or an empty list when no
     * Compose content exists to query.
     */
    private fun composeNodes(): List<SemanticsNode> = runCatching {
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { all(it) }
    }.getOrDefault(emptyList())

    /**
     * The node itself comes first, then each child's subtree in order.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun screen(title: String) {
        println("=== screen $shot: $title (${stack.lastOrNull()?.get()?.javaClass?.name ?: "no activity left: the program has closed"})")
        for (root in roots()) for (v in shownViews(root)) {
            val desc = v.contentDescription?.toString().orEmpty()
            // EditText is tested before TextView because an EditText is also a TextView. A view
            // with neither text nor a content description prints nothing.
            when {
                v is EditText -> println("  [field] ${v.hint ?: ""}: ${v.text}")
                v is TextView && v.text.isNotBlank() -> println("  ${v.text}")
                desc.isNotBlank() -> println("  [${desc}]")
            }
            // -Dbounds: each view's place and size on the screen (px), marked where it is 0 px or off the screen
            if (System.getProperty("bounds") != null) {
                val at = rectOnScreen(v)
                val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("${v.id}") else ""
                // A view is flagged with "!" when it has no area or reaches past its window's root
                // view on any side.
                val off = at.isEmpty || at.left < 0 || at.top < 0 || at.right > root.rootView.width || at.bottom > root.rootView.height
                println("    <${v.javaClass.simpleName} $id ${at.left},${at.top} ${at.width()}x${at.height()}${if (off) " !" else ""}>")
            }
        }
        for (n in composeNodes()) {
            val texts = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ").orEmpty()
            val edit = n.config.getOrNull(SemanticsProperties.EditableText)
            val desc = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ").orEmpty()
            // A field without text of its own is labelled by the texts of the nodes under it;
            // drop(1) leaves out the node itself.
            val label = texts.ifBlank { all(n).drop(1).mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }.flatten().joinToString(" ") }
            if (edit != null) println("  [field] $label: $edit")
            else if (texts.isNotBlank()) println("  $texts")
            if (desc.isNotBlank()) println("  [$desc]")
        }
        // The picture is taken before the counter goes up, so its number matches the printed
        // header.
        png()
        shot++
    }

    private fun png() {
        val roots = roots()
        // No window, or a window not yet laid out, gives no picture; the screen's number is still
        // used up.
        val base = roots.firstOrNull() ?: return
        if (base.width == 0 || base.height == 0) return
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in roots) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            // A dialog window that dims what lies behind it darkens the picture before it is
            // drawn: a dimAmount of 0.6 gives black at alpha 153 over the windows below.
            if (root !== base && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            // Each window is drawn at its own screen position, in list order, so later windows
            // cover earlier ones.
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        // The path is relative to the working directory; the folder is created when missing.
        val file = File("target/screens/step-$shot.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: $file)")
    }

    /**
     * A label matches a node's whole text or its whole content description.
     */
    private fun matches(label: String) = hasText(label) or hasContentDescription(label)

    // Unmerged tree: merging the drawer's pane title fails with these Compose versions.
    // A closed drawer lies left of the screen: the first match that lies on it is taken.
    private fun onScreen(m: SemanticsMatcher) = runCatching {
        val all = compose.onAllNodes(m, true)
        // When no node lies on the screen, require throws, and runCatching turns that into null
        // for the caller.
        all[all.fetchSemanticsNodes().indexOfFirst { it.boundsInWindow.left >= 0f && it.boundsInWindow.top >= 0f && it.boundsInWindow.width > 0f }
            .also { require(it >= 0) }]
    }.getOrNull()

    private fun allow() {
        val top = stack.last()
        // The top activity must have asked for permissions; the permissions it asked for last are
        // the ones granted.
        val asked = shadowOf(top.get()).lastRequestedPermission ?: error("allow: no permission was asked for")
        shadowOf(top.get().application).grantPermissions(*asked.requestedPermissions)
        // The array of zeros reports every permission as PERMISSION_GRANTED, which is 0.
        top.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // Pausing and resuming reruns the activity's onResume, which can check the permissions
        // again.
        top.pause().resume()
    }

    private fun tap(label: String) {
        // A touch rather than a click action, so controls that read taps themselves are tapped too.
        val node = onScreen(matches(label)) ?: onScreen(hasText(label, substring = true, ignoreCase = true))
        if (node != null) { node.performTouchInput { click() }; return }
        // Windows are searched from the top down, and only the first window with an exact match is
        // used.
        val found = roots().reversed().map { root -> shownViews(root).filter {
            (it as? TextView)?.text?.toString() == label || it.contentDescription?.toString() == label
        }.toList() }.firstOrNull { it.isNotEmpty() } ?: error("tap: nothing on screen reads '$label'")
        // In the top window that shows it, a button before a title of the same text: the first clickable match.
        val view = found.firstOrNull { it.isClickable } ?: found.first()
        // An item of a list (a dialog's choices) is chosen through the list.
        generateSequence(view) { it.parent as? View }.zipWithNext().firstOrNull { it.second is AdapterView<*> }?.let { (item, list) ->
            (list as AdapterView<*>).getPositionForView(item).let { list.performItemClick(item, it, list.getItemIdAtPosition(it)) }
            return
        }
        // The view itself or its nearest clickable ancestor is clicked; when none is clickable,
        // the view's own performClick is called.
        generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() ?: view.performClick()
    }

    private fun type(arg: String) {
        // Splits at the first '=' only: "Name=a=b" types "a=b" into the field labelled Name. With
        // no '=', the whole argument is typed into the focused or first field.
        val (label, text) = arg.split('=', limit = 2).let { if (it.size == 2) it[0] to it[1] else null to arg }
        val fields = roots().flatMap { shownViews(it).toList() }.filterIsInstance<EditText>()
        // A view field with a label is found by its hint or its content description; without a
        // label, the focused field is taken, or else the first field.
        val viewField = if (label != null) fields.firstOrNull { it.hint?.toString() == label || it.contentDescription?.toString() == label }
            else fields.firstOrNull { it.isFocused } ?: fields.firstOrNull()
        val editable: SemanticsMatcher = hasSetTextAction()
        val node = runCatching {
            // A Compose field is matched by its label, by a label in a node under it, or by having
            // focus when no label is given.
            val m = if (label != null) editable and (matches(label) or hasAnyDescendantLabel(label)) else editable and isFocused()
            // Held by its id: a focused field no longer shows its label.
            val id = compose.onAllNodes(m, true)[0].fetchSemanticsNode().id
            compose.onAllNodes(SemanticsMatcher("id $id") { it.id == id }, true)[0]
        }.getOrNull() ?: if (label == null && viewField == null) runCatching { compose.onAllNodes(editable)[0].also { it.fetchSemanticsNode() } }.getOrNull() else null
        // A Compose field found here is used before a view field.
        when {
            node != null -> node.performTextInput(text)
            // The view field gets focus first, and its text is then replaced rather than added to.
            viewField != null -> { viewField.requestFocus(); viewField.setText(text) }
            else -> error("type: no editable field${label?.let { " labelled '$it'" } ?: ""} on screen")
        }
    }

    /**
     * Matches a field whose label is held by a text node inside it.
     */
    private fun hasAnyDescendantLabel(label: String) =
        androidx.compose.ui.test.hasAnyDescendant(matches(label))

    private fun back() {
        val top = roots().lastOrNull()
        // With no window on screen, the top activity handles back itself.
        if (top == null) { stack.last().get().onBackPressed(); return }
        // A key down and key up go to the topmost window, so an open dialog gets back before the
        // page under it does.
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The top bar's navigation button: the click target nearest the top left corner (no full-width area). */
    private fun menu() {
        // Only buttons narrower than half the root's width count, so full-width rows and bars are
        // never chosen.
        val half = compose.onAllNodes(isRoot(), true)[0].fetchSemanticsNode().boundsInWindow.width / 2
        val nodes = compose.onAllNodes(hasClickAction(), true)
        // Among nodes on the screen, the one with the smallest left plus top is nearest the
        // top-left corner. A button at (0, 24) with sum 24 beats one at (300, 10) with sum 310.
        val i = nodes.fetchSemanticsNodes().withIndex().filter { it.value.boundsInWindow.let { b -> b.left >= 0f && b.width > 0f && b.width < half } }
            .minByOrNull { it.value.boundsInWindow.left + it.value.boundsInWindow.top }?.index ?: error("menu: no button on screen")
        nodes[i].performTouchInput { click() }
    }

    /**
     * -Dtessen: the Tessen controller's stand-in (stubs/standin/tessen) is plugged in before the start and
     * its device service runs, as plugging it in starts it. -Dtessen=EVENT@MS,... also presses the
     * controller's ROG key (rog) or unplugs it (unplug) once the program's clock (the steps' waits) reaches MS.
     */
    @org.junit.Before
    fun tessen() {
        // Without -Dtessen nothing is set up.
        val events = System.getProperty("tessen") ?: return
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.applicationInfo.processName = app.packageName // as on a phone: WorkManager runs work only in the app's own process
        ManifestProviders.start()
        val controller = com.teltario.tessen.TessenUsbHost.plugIn()
        // The service is created and given its first start command, with start id 1.
        val service = Robolectric.buildService(cc.lanlatra.librogtessen.asusController.AsusDeviceService::class.java, Intent("START")).create().startCommand(0, 1)
        // Back under another product id, the phone opens UsbLaunchActivity, whose START runs the service again.
        val reenumerate = controller.onReenumerate
        // The earlier callback, if any, still runs first. The new activity and the second start
        // command, with start id 2, are posted to the main looper, so they happen when the next
        // settle runs it.
        controller.onReenumerate = { pid ->
            reenumerate?.invoke(pid)
            android.os.Handler(Looper.getMainLooper()).post {
                app.startActivity(Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    .setClassName(app, "com.teltario.tessen.UsbLaunchActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                service.startCommand(0, 2)
            }
        }
        // Only creation is watched: every recorder screen created is stored in recorder, so
        // capture acts on the last one.
        app.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: android.os.Bundle?) {
                if (activity is cc.lanlatra.librogtessen.recorder.RecorderTransparentActivity) recorder = activity
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: android.os.Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Entries without '@' are skipped. "rog@2000,unplug@9000" presses the key at 2 s and
        // unplugs the controller at 9 s of looper time. Any event other than rog unplugs it.
        for ((what, at) in events.split(',').filter { '@' in it }.map { it.split('@') }) android.os.Handler(Looper.getMainLooper()).postDelayed({
            // Before each event, the controller's settings, its key map and the recorder's state
            // are printed.
            println("(tessen: $what; the controller's settings ${controller.settings}, key map ${controller.keyMap.toList()}; recording ${cc.lanlatra.librogtessen.asusController.AsusDeviceManager.recorderService?.recorderState})")
            if (what == "rog") controller.pressRogKey() else {
                com.teltario.tessen.TessenUsbHost.unplug()
                // The detach broadcast carries the device for the controller's current product id,
                // as the system would send it.
                app.sendBroadcast(Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(app.packageName)
                    .putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, com.teltario.tessen.TessenUsbHost.device(controller.productId)))
            }
        }, at.toLong())
    }

    /** The recorder screen the ROG key opened last (-Dtessen): it closes once it has asked for permissions. */
    private var recorder: Activity? = null

    /**
     * capture: the recorder's host prompts answered as a user who allows them. With the screen-capture prompt
     * open (the recorder screen on top), its Start: the system runs the recording service and tells the screen
     * OK. Else the permission dialog the recorder screen left (it outlives the screen) granted, and the overlay
     * setting its dialog asks for switched on.
     */
    private fun capture() {
        // A run without a recorder screen stops with an error.
        val screen = recorder ?: error("capture: the ROG key opened no recorder screen")
        // Takes every activity the recorder screen started for a result, which empties that queue,
        // and keeps the last one aimed at the system UI package.
        val prompt = generateSequence { shadowOf(screen).nextStartedActivityForResult }.toList().lastOrNull { it.intent.`package` == "com.android.systemui" }
        // The prompt is answered only while the recorder screen is the top activity; otherwise the
        // permission branch below runs.
        if (prompt != null && stack.last().get() === screen) {
            val app = screen.application
            val service = Robolectric.buildService(cc.lanlatra.librogtessen.recorder.ScreenRecorderService::class.java).create().get()
            // Binding to the recording service is answered with the binder of the service built
            // here, so the screen gets a working service when it binds.
            shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, service.javaClass), service.onBind(Intent()))
            shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, Intent())
            return
        }
        val asked = shadowOf(screen).lastRequestedPermission ?: error("capture: the recorder screen asked for nothing")
        println("  (granted: ${asked.requestedPermissions.joinToString()}; overlay on)")
        // Every permission the recorder screen asked for last is granted, and drawing over other
        // apps is switched on.
        shadowOf(screen.application).grantPermissions(*asked.requestedPermissions)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
    }
}

/** The PC stand-in (stubs/) that `qr:pc` starts in this process. */
private var pc: PcStandIn? = null

/**
 * qr:TEXT — the phone's camera (stand-in) sees a QR code holding TEXT, as the PC shows it;
 * qr:pc — the code of the PC stand-in, started in this process on first use.
 */
private fun showQrCode(text: String) {
    // For "pc", the first call creates the PcStandIn and prints its port; later calls reuse it.
    // Any other text is encoded as it stands.
    val code = if (text == "pc") (pc ?: PcStandIn(0).also { pc = it; println("PC stand-in on 127.0.0.1:${it.port()}") }).qrCode() else text
    val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400)
    val picture = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    // Each QR module becomes one black or white pixel.
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    // The picture is built first, and the run then fails when no camera analyzer is open to
    // receive it.
    checkNotNull(CameraStandIn.analyzer) { "qr: no camera is open" }
    // The test rule runs the screens' coroutines unconfined, so a navigation that the link's callback
    // starts runs on the link's thread (on a phone it is dispatched to the main thread).
    ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun isMainThread() = true })
    // The code is shown to the camera only after the main-thread check has been replaced.
    CameraStandIn.show(picture)
}

/** pc:gone — the PC stand-in goes away: its server and every open link close. */
private fun pcGone() = checkNotNull(pc) { "pc:gone: no PC stand-in was started (qr:pc)" }.close()

/**
 * The start command with a legacy headset's stand-in up (stubs/standin/legacy; for the R55ES also the firmware
 * server's files and, once the package is fetched, the earbuds' FOTA end R55ESEarbudsStandIn; for the R55 the download
 * manager fetches what the app asks for, from the stand-in server with -Dstandin):
 *   mvn -q test-compile surefire:test -Dtest=LegacyProgramStart -Dlegacy=r55es -Dsteps='...'
 * -Dlegacy: rgo, r55 or r55es, bonded and connected before the program starts, or dongle: the R55ES USB dongle plugged in. -Dlegacy.goneAfter=MS: the
 * headset drops its link MS ms (of the steps' time) into the run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi",
    shadows = [com.teltario.armourycrate.headsetlib.DongleConnection::class, com.teltario.armourycrate.headsetlib.DongleRequest::class])
/**
 * Only the Compose rule of the ProgramStart built below is applied, so its tessen method does not
 * run.
 */
class LegacyProgramStart {
    @Test
    fun start() {
        ProgramStart.standIn()
        val hosts = com.teltario.armourycrate.headsetlib.LegacyHosts
        val r55 = com.teltario.armourycrate.headsetlib.utils.GTB.R55.uuid
        // The headset or dongle is bonded and its services answer before the app starts, so the
        // app finds it already there.
        val device = when (System.getProperty("legacy")) {
            "rgo" -> hosts.bondedHeadset("00:11:22:33:44:01", "ROG Strix Go")
            "r55" -> hosts.bondedHeadset("00:11:22:33:44:02", "ROG CETRA TRUE WIRELESS", uuid = r55).also {
                hosts.serveRfcomm(it, r55, standin.legacy.BeeProHeadsetStandIn()::serve)
                com.teltario.armourycrate.asusheadsetlibrary_ui.fetchDownloads()
                // the download service's broadcast: the page takes it only from a sender holding this permission
                shadowOf(hosts.app).grantPermissions("android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS")
            }
            "r55es" -> hosts.bondedHeadset(com.teltario.rog.standin.earbuds.R55ESEarbudsLink.ADDRESS, "ASUS R55ES", uuid = java.util.UUID.randomUUID()).also {
                hosts.serveRfcomm(it, java.util.UUID.randomUUID(), standin.legacy.R55ESHeadsetStandIn()::serveGaia)
                hosts.serveDownloads(hosts.r55esFirmware { hosts.earbudsForUpdate() })
            }
            "dongle" -> hosts.bondedHeadset("00:11:22:33:44:23", "nothing bonded").also {
                hosts.plugDongle(standin.legacy.R55ESHeadsetStandIn())
                hosts.serveDownloads(hosts.r55esFirmware())
            }
            else -> error("-Dlegacy=rgo|r55|r55es|dongle")
        }
        // The phone's battery reads 80 % for any page that shows it.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(android.os.BatteryManager::class.java))
            .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        // The headset service is started as a broadcast receiver would start it before the app
        // opens.
        hosts.startServiceFromReceiver()
        // The drop is posted to the main looper, so it happens once settle has moved the looper
        // clock MS ms forward.
        System.getProperty("legacy.goneAfter")?.let { ms ->
            android.os.Handler(Looper.getMainLooper()).postDelayed({
                shadowOf(hosts.headsetProfile).removeDevice(device)
                hosts.app.sendBroadcast(Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device))
            }, ms.toLong())
        }
        // start runs inside the Compose rule's statement, so the rule is set up before any screen
        // opens and is torn down afterwards.
        val program = ProgramStart()
        program.compose.apply(object : org.junit.runners.model.Statement() {
            override fun evaluate() = program.start()
        }, org.junit.runner.Description.EMPTY).evaluate()
    }
}

/**
 * The start command with the stand-in B301 earbuds (stubs/standin/b301) bonded, connected and
 * answering on their RFCOMM links (the page's GAIA link, a firmware update's link), the phone's
 * battery at 80 % and its download manager fetching what the app asks for (-Dstandin as for
 * ProgramStart: the firmware server is the stand-in server's):
 *   mvn -q test-compile surefire:test -Dtest=ProgramStartB301 -Dstandin -Dsteps='...'
 * -Db301.drop=MS: the earbuds drop the link MS ms after the app first writes to it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ProgramStartB301 {
    /**
     * The setup order matters: the earbuds are bonded and their links answer, downloads are served
     * and the battery is set, all before the app starts.
     */
    @Test
    fun start() {
        ProgramStart.standIn()
        val headset = standin.b301.B301HeadsetStandIn()
        val b301 = com.teltario.armourycrate.asusheadsetlibrary_ui.bondB301()
        com.teltario.armourycrate.asusheadsetlibrary_ui.serveB301Links(b301, headset, System.getProperty("b301.drop")?.toLong())
        com.teltario.armourycrate.asusheadsetlibrary_ui.fetchDownloads()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(android.os.BatteryManager::class.java))
            .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        val program = ProgramStart()
        program.compose.apply(object : org.junit.runners.model.Statement() {
            override fun evaluate() = program.start()
        }, org.junit.runner.Description.createTestDescription(ProgramStart::class.java, "start")).evaluate()
        // Printed after the run, so the size includes any firmware the app sent during the steps.
        println("(B301 stand-in: it keeps a firmware image of ${headset.firmware.size()} bytes)")
    }
}

/**
 * web: — the web page the WebView on screen was asked for loads (Robolectric's WebView loads none; Browser in
 * Screen.kt fetches it from the server and tells the program's WebView client); web:LOGIN/PASSWORD — then its
 * form is sent with LOGIN and PASSWORD; web:TEXT — then its link (button) that reads TEXT is followed.
 */
private fun web(activity: Activity, arg: String) {
    // Fails when no web page is on the current screen.
    val web = Browser.shown(activity) ?: error("web: no web page on screen")
    // An empty argument only loads the page. The argument splits at its first '/': "me/secret"
    // sends the form, and any text without '/' follows the link that reads it.
    val page = Browser.open(web)?.let { p -> if (arg.isEmpty()) p
        else arg.split('/', limit = 2).let { if (it.size == 2) Browser.submit(web, p, it[0], it[1]) else Browser.follow(web, p, arg) } }
    // Prints the page reached, or Browser's note when there is none.
    println(page?.let { "(web page ${it.url}: ${it.text})" } ?: "(web: ${Browser.note})")
}

/**
 * answer:ID[/EMAIL] — the sign-in activity the program started for a result answers with the account of ID:
 * the QQ app's open id (for the QQ stand-in's request), Facebook's user id (for Facebook's login activity:
 * FacebookService), else Google's account of ID and EMAIL; answer:cancel — the sign-in is canceled.
 */
private fun answer(activity: Activity, arg: String) {
    // The request the program started for a result is taken off the activity's queue, so each
    // sign-in is answered once.
    val asked = shadowOf(activity).nextStartedActivityForResult ?: error("answer: the program started no sign-in")
    // The first matching case decides: cancel, then the QQ login action, then Facebook's login
    // activity, and Google for anything else.
    val data = when {
        arg == "cancel" -> null
        asked.intent.action == com.tencent.tauth.Tencent.ACTION_LOGIN -> SignInAnswer.qq(arg)
        asked.intent.component?.className == com.facebook.FacebookActivity::class.java.name -> FacebookService.answer(asked.intent, arg)
        else -> arg.split('/', limit = 2).let { SignInAnswer.google(it[0], it.getOrElse(1) { "" }) }
    }
    // A null result is sent as RESULT_CANCELED, and any other result as RESULT_OK.
    shadowOf(activity).receiveResult(asked.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
}

/** The PC stand-in of qr:pc, started in this process on first use. */
private fun pcStandIn() = pc ?: PcStandIn(0).also { pc = it; println("PC stand-in on 127.0.0.1:${it.port()}") }

/**
 * signin:LOGIN=PASSWORD — the account's web page signed in (as web:LOGIN/PASSWORD). The links that Connect by ROG ID then
 * starts call back on their own threads (their navigation: as for qr:).
 */
private fun signIn(activity: com.teltario.rog.librogaccore.ROGComposeActivity, arg: String) {
    // The main-thread check is replaced before the web page is sent, since the links started
    // afterwards call back on their own threads.
    ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() { override fun isMainThread() = true })
    // Only the first '=' becomes '/': "me=p=w" reaches web as "me/p=w" and is sent as login "me"
    // with password "p=w".
    web(activity, arg.replaceFirst('=', '/'))
}

/**
 * announce — the PC stand-in (started if none) announces itself to the signed-in account as LAN
 * discovery hears it, 30 times 300 ms apart.
 */
private fun announcePc() {
    // Fails unless both multicast properties are set.
    val (address, port) = discoveryHere()
    // Fails when no account is signed in.
    val account = checkNotNull(com.teltario.rog.librogaccore.service.LoginService.cus_id) { "announce: no one is signed in (signin:LOGIN=PASSWORD)" }
    pcStandIn().announce(account, java.net.InetAddress.getByName(address), port, 30)
}

/** advertise:ROGID — the PC stand-in (started if none), signed in with ROGID, advertises its GATT service. */
private fun advertisePc(rogId: String) {
    // Called only for its check: the address and port are not used here.
    discoveryHere()
    // The PcStandIn signs in with the given id before it advertises.
    pcStandIn().signIn(rogId)
    com.teltario.rog.librogaccore.PcBluetooth.advertising(pcStandIn())
}

/**
 * The discovery runs on this machine: the multicast setting (-Drog.multicast.address=127.0.0.1
 * -Drog.multicast.port=PORT) is required, so no run uses the group address the code names.
 */
private fun discoveryHere(): Pair<String, Int> {
    // Integer.getInteger gives null for a property that is missing or not a whole number, and the
    // check below then fails.
    val address = System.getProperty("rog.multicast.address")
    val port = Integer.getInteger("rog.multicast.port")
    check(address != null && port != null) { "set -Drog.multicast.address=127.0.0.1 -Drog.multicast.port=PORT" }
    return address to port
}

/** qrbt:rfcomm — the PC stand-in bonded, answering on RFCOMM; qrbt:gatt — advertising its GATT service (Robolectric's Bluetooth shadows). */
private fun bluetoothPc(link: String) = when (link) {
    "rfcomm" -> com.teltario.rog.librogaccore.PcBluetooth.bonded(pcStandIn())
    "gatt" -> com.teltario.rog.librogaccore.PcBluetooth.advertising(pcStandIn())
    else -> error("qrbt:rfcomm or qrbt:gatt")
}
