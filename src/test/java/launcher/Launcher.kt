package launcher

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): starts the app as Android would (the manifest's Application, then its
 * launcher activity), with the device at -Dlocation=lat,lon and the stand-in servers up, applies the
 * user actions of -Dactions (separated by ';'), and after the start and each action prints what the
 * screen shows and writes a PNG to target/screens/.
 *
 * Actions: click:<id name or shown text>, type:<id name or shown text>=<text>, allow, deny, back,
 * wait[:<ms>], swipe:<pager's id name>[=right] (to the next page; =right: to the previous one), scroll:<list's id name>
 * (half its height down).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [CameraFrameShadow::class, VideoRecorderShadow::class])
class Launcher {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<out Activity>
    private val below = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    @Test
    fun run() {
        startServers()
        // -Dqualifiers=<Robolectric qualifiers> sets the device's screen (for example +h900dp for a taller one)
        System.getProperty("qualifiers")?.takeIf { it.isNotBlank() }?.let { RuntimeEnvironment.setQualifiers(it) }
        val app = RuntimeEnvironment.getApplication()
        placeDevice(app, System.getProperty("location")?.takeIf { it.isNotBlank() } ?: "48.8584,2.2945")
        CameraDevice.install(app)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        controller = Robolectric.buildActivity(activityClass, intent).setup()
        val activity = controller.get()
        settle()
        CameraDevice.showPreviews(activity)
        show(activity, 0, "start")
        val actions = (System.getProperty("actions") ?: "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        actions.forEachIndexed { i, action ->
            act(controller.get(), action)
            settle()
            follow()
            CameraDevice.showPreviews(controller.get())
            show(controller.get(), i + 1, action)
        }
    }

    /** An activity of the app that the shown one started comes to the front; a finished one returns to the one below. */
    private fun follow() {
        val current = controller.get()
        val intent = shadowOf(current).nextStartedActivity
        val target = intent?.component?.className?.let { name -> runCatching { Class.forName(name) }.getOrNull() }
        if (intent != null && target == null) println("started outside the app: $intent")
        if (target != null && Activity::class.java.isAssignableFrom(target)) {
            controller.pause().stop()
            below.add(controller)
            @Suppress("UNCHECKED_CAST")
            controller = Robolectric.buildActivity(target as Class<Activity>, intent).setup()
            settle()
        } else if (current.isFinishing && below.isNotEmpty()) {
            controller.pause().stop().destroy()
            controller = below.removeAt(below.size - 1)
            controller.restart().resume()
            settle()
        }
    }

    /** The weather helper's local server, when the build has it. */
    private fun startServers() {
        try {
            Class.forName("server.WeatherStubServer").getMethod("startAndPoint").invoke(null)
        } catch (e: ClassNotFoundException) {
            println("(no weather stand-in server in this build)")
        }
    }

    private fun placeDevice(app: android.app.Application, latLon: String) {
        val (lat, lon) = latLon.split(',').map { it.trim().toDouble() }
        val manager = app.getSystemService(LocationManager::class.java)
        // one fix at one time for both providers (LocationTracker picks neither of two equally accurate fixes apart in time)
        val now = System.currentTimeMillis()
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val location = Location(provider).apply {
                latitude = lat; longitude = lon; accuracy = 10f; time = now
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            }
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).setLastKnownLocation(provider, location)
        }
        // and online (a validated network, as the app's NetworkMonitor asks before a purchase)
        val network = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    private fun settle() {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun act(activity: Activity, action: String) {
        val name = action.substringBefore(':')
        val arg = action.substringAfter(':', "")
        when (name) {
            "click" -> when (val view = find(activity, arg, false)) {
                null -> println("!! no view '$arg' to click")
                // a row of a list (a dialog's choices): the list takes the click
                else -> (view.parent as? android.widget.AdapterView<*>)?.let { list ->
                    val position = list.getPositionForView(view)
                    list.performItemClick(view, position, list.getItemIdAtPosition(position))
                } ?: clickable(view).performClick()
            }
            "type" -> {
                val view = find(activity, arg.substringBefore('=')) as? EditText
                if (view == null) println("!! no text field '${arg.substringBefore('=')}'") else view.setText(arg.substringAfter('='))
            }
            "allow", "deny" -> answerPermissions(activity, name == "allow")
            "back" -> {
                val dialog = shownDialogs().lastOrNull()
                // A dialog gets the key as on a device (its key listener may keep it open)
                if (dialog != null) for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) dialog.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
                else activity.onBackPressed()
            }
            "wait" -> {
                val ms = arg.toLongOrNull() ?: 1000L
                Thread.sleep(ms)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            }
            "swipe" -> when (val pager = find(activity, arg.substringBefore('='), false)) {
                is androidx.viewpager.widget.ViewPager -> pager.setCurrentItem(pager.currentItem + if (arg.endsWith("=right")) -1 else 1, true)
                is androidx.viewpager2.widget.ViewPager2 -> pager.setCurrentItem(pager.currentItem + if (arg.endsWith("=right")) -1 else 1, true)
                else -> println("!! no pager '${arg.substringBefore('=')}' to swipe")
            }
            "scroll" -> find(activity, arg, false)?.let { it.scrollBy(0, it.height / 2) } ?: println("!! no list '$arg' to scroll")
            else -> println("!! unknown action '$action'")
        }
    }

    private fun answerPermissions(activity: Activity, allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (request == null) {
            println("!! no permission prompt is open"); return
        }
        val perms = request.requestedPermissions
        if (allow) shadowOf(activity.application).grantPermissions(*perms)
        else shadowOf(activity.application).denyPermissions(*perms)
        // As on a device: once denied, the app is told to show its rationale on the next request
        if (!allow) perms.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val results = IntArray(perms.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The system's prompt covers the activity: paused while it shows, resumed after the answer
        controller.pause()
        activity.onRequestPermissionsResult(request.requestCode, perms, results)
        controller.resume()
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Roots to search and print: the shown dialogs (topmost last) over the activity's window. */
    private fun roots(activity: Activity): List<View> =
        listOf(activity.window.decorView) + shownDialogs().mapNotNull { it.window?.decorView }

    private fun find(activity: Activity, key: String, click: Boolean = true): View? {
        for (root in roots(activity).reversed()) {
            val found = walk(root).lastOrNull { it.isShown && (idName(it) == key || (it as? TextView)?.text?.toString() == key || it.contentDescription?.toString() == key) }
            if (found != null) return if (click) clickable(found) else found
        }
        return null
    }

    /** A text inside a clickable row clicks the row. */
    private fun clickable(view: View): View {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        return v ?: view
    }

    private fun walk(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }

    private fun show(activity: Activity, step: Int, action: String) {
        val out = StringBuilder("==== step $step: $action\n")
        out.append("activity: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}\n")
        if (activity is FragmentActivity) {
            out.append("fragments:\n")
            fragments(activity.supportFragmentManager, "  ", out)
        }
        out.append("dialogs: ${shownDialogs().joinToString { it.javaClass.name }.ifEmpty { "none" }}\n")
        roots(activity).forEachIndexed { i, root ->
            out.append(if (i == 0) "view tree (activity window):\n" else "view tree (dialog window $i):\n")
            tree(root, "  ", out)
        }
        println(out)
        png(activity, "%02d-%s".format(step, action.replace(Regex("[^A-Za-z0-9]+"), "_").take(40)))
    }

    private fun fragments(fm: FragmentManager, indent: String, out: StringBuilder) {
        for (f: Fragment in fm.fragments) {
            if (!f.isAdded) continue
            val state = if (f is DialogFragment && f.dialog?.isShowing == true) "dialog shown" else if (f.isVisible) "visible" else "hidden"
            out.append("$indent${f.javaClass.name} [$state]\n")
            fragments(f.childFragmentManager, "$indent  ", out)
        }
    }

    private fun tree(view: View, indent: String, out: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        out.append(indent).append(view.javaClass.simpleName)
        idName(view)?.let { out.append(" #").append(it) }
        (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { out.append(" \"").append(it.toString().replace("\n", "\\n")).append('"') }
        if (view !is TextView) view.contentDescription?.takeIf { it.isNotEmpty() }?.let { out.append(" (").append(it).append(')') }
        if (!view.isEnabled) out.append(" [disabled]")
        if (view is Checkable) out.append(if (view.isChecked) " [checked]" else " [unchecked]")
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), "$indent  ", out)
    }

    private fun png(activity: Activity, name: String) {
        val decor = activity.window.decorView
        val width = decor.width.takeIf { it > 0 } ?: 1080
        val height = decor.height.takeIf { it > 0 } ?: 1920
        val window = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(window))
        // A shown TextureView (a camera preview) leaves its area clear here: the panel shows black through it
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(window, 0f, 0f, null)
        for (dialog in shownDialogs()) {
            val view = dialog.window?.decorView ?: continue
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate(((width - view.width) / 2).toFloat(), ((height - view.height) / 2).toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }
}
