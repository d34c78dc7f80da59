package launcher

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.provider.MediaStore
import android.view.MotionEvent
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
import org.robolectric.util.ReflectionHelpers
import provider.BoundCamera
import robodevice.CameraFrames

/**
 * The start command (README): starts the app as Android would (the manifest's Application, then its
 * launcher activity), with the device at -Dlocation=lat,lon and the stand-in servers up, applies the
 * user actions of -Dactions (separated by ';'), and after the start and each action prints what the
 * screen shows and writes a PNG to target/screens/.
 *
 * Actions: click:<id name or shown text>, type:<id name or shown text>=<text>, allow, deny, back,
 * wait[:<ms>], swipe:<pager's id name>[=right] (to the next page; =right: to the previous one), scroll:<list's id name>
 * (half its height down), refresh:<SwipeRefreshLayout's id name> (a pull), and what the rest of the device does:
 * push:<key>=<value>,... (a push to the manifest's messaging service), token:<t> (a new FCM token), widget (adds
 * the home-screen widget), work (runs the earliest enqueued work now), tap:<notification title or text>,
 * dismiss:<notification title or text>, home (the app goes to the background), share:image / share:video (another
 * app shares a photo or video made in the run). -Dclock=HH:MM sets the device's time of day. The device's fix
 * reaches the app's location listeners, its geocoder answers from stubs/robodevice/Places.kt, popup menus show as
 * windows and toasts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [CameraFrameShadow::class, VideoRecorderShadow::class, GeocoderShadow::class, PopupMenuShadow::class])
class Launcher {
    private lateinit var controller: org.robolectric.android.controller.ActivityController<out Activity>
    /** The activities below the shown one, each with whether the home screen was in front of it. */
    private val below = mutableListOf<Pair<org.robolectric.android.controller.ActivityController<out Activity>, Boolean>>()
    /** The home screen is in front: the app is in the background. */
    private var home = false
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgetIds = mutableListOf<Int>()
    private lateinit var fix: (String) -> Location
    private val fixed = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<LocationListener, Boolean>())
    private var toastsShown = 0
    private val widgetProviders = mutableListOf<android.content.BroadcastReceiver>()
    private var broadcastsSeen = 0

    @Test
    fun run() {
        startServers()
        // -Dqualifiers=<Robolectric qualifiers> sets the device's screen (for example +h900dp for a taller one)
        System.getProperty("qualifiers")?.takeIf { it.isNotBlank() }?.let { RuntimeEnvironment.setQualifiers(it) }
        System.getProperty("clock")?.takeIf { it.isNotBlank() }?.let { setClock(it) }
        val app = RuntimeEnvironment.getApplication()
        // A device names the app's default process after the package (Robolectric leaves it null); WorkManager runs work there
        app.applicationInfo.processName = app.packageName
        placeDevice(app, System.getProperty("location")?.takeIf { it.isNotBlank() } ?: "48.8584,2.2945")
        // the widget providers get their broadcasts from the host (deliverWidgetBroadcasts), not from Robolectric
        for (wrapper in shadowOf(app).registeredReceivers) if (wrapper.broadcastReceiver is android.appwidget.AppWidgetProvider) {
            widgetProviders.add(wrapper.broadcastReceiver)
            app.unregisterReceiver(wrapper.broadcastReceiver)
        }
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
            if (!home) controller.pause().stop()
            below.add(controller to home)
            home = false
            @Suppress("UNCHECKED_CAST")
            controller = Robolectric.buildActivity(target as Class<Activity>, intent).setup()
            settle()
        } else if (!home && current.isFinishing && below.isNotEmpty()) {
            controller.pause().stop().destroy()
            below.removeAt(below.size - 1).let { (back, wasHome) -> controller = back; home = wasHome }
            if (!home) controller.restart().resume()
            settle()
        }
    }

    /** The device's clock shows [hhmm]: its time zone is set so (the JVM's clock can't be set). */
    private fun setClock(hhmm: String) {
        val (h, m) = hhmm.split(':').map { it.trim().toInt() }
        val minutes = Math.floorMod(h * 60 + m - (System.currentTimeMillis() / 60_000L % 1440L).toInt() + 720, 1440) - 720
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT%s%02d:%02d".format(if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)))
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
        fix = { provider -> Location(provider).apply {
            latitude = lat; longitude = lon; accuracy = 10f; time = now
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        } }
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).setLastKnownLocation(provider, fix(provider))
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
            reportFix()
            deliverWidgetBroadcasts()
        }
    }

    /**
     * The widget's broadcasts reach its provider with the application context, as on a device (Robolectric hands a
     * receiver the sender's context, whose AppWidgetManager is not the one that holds the home screen's widgets).
     */
    private fun deliverWidgetBroadcasts() {
        val intents = shadowOf(app).broadcastIntents
        for (intent in intents.drop(broadcastsSeen)) if (intent.action?.startsWith("android.appwidget.action.") == true)
            widgetProviders.filter { intent.component?.className ?: it.javaClass.name == it.javaClass.name }.forEach { it.onReceive(app, intent) }
        broadcastsSeen = intents.size
    }

    /** As a device does: once the app registers for location updates, its fix reaches the new listeners as an update. */
    private fun reportFix() {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        val listeners = manager.locationUpdateListeners
        if (fixed.containsAll(listeners)) return
        fixed.addAll(listeners)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) manager.simulateLocation(fix(provider))
    }

    private fun act(activity: Activity, action: String) {
        val name = action.substringBefore(':')
        val arg = action.substringAfter(':', "")
        when (name) {
            "click" -> when (val view = find(activity, arg, false)) {
                null -> println("!! no view '$arg' to click")
                // a row of a list (a dialog's choices, a menu's items): the list takes the click
                else -> generateSequence(view) { v -> (v.parent as? View)?.takeIf { v.parent !is android.widget.AdapterView<*> && !v.isClickable } }.last()
                    .takeIf { it.parent is android.widget.AdapterView<*> }?.let { row ->
                        val list = row.parent as android.widget.AdapterView<*>
                        val position = list.getPositionForView(row)
                        list.performItemClick(row, position, list.getItemIdAtPosition(position))
                    } ?: clickable(view).performClick()
            }
            "type" -> {
                val view = find(activity, arg.substringBefore('=')) as? EditText
                if (view == null) println("!! no text field '${arg.substringBefore('=')}'") else view.setText(arg.substringAfter('='))
            }
            "allow", "deny" -> answerPermissions(activity, name == "allow")
            "back" -> if (home) println("!! the app is in the background") else {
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
            "refresh" -> (find(activity, arg, false) as? androidx.swiperefreshlayout.widget.SwipeRefreshLayout)?.let { pull(it) } ?: println("!! no SwipeRefreshLayout '$arg'")
            "push" -> messagingService()?.onMessageReceived(com.google.firebase.messaging.RemoteMessage(
                arg.split(',').filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }))
            "token" -> {
                // Play services give the install its new token (the FCM stand-in keeps it in these preferences), then tell the service
                app.getSharedPreferences("fcm_stand_in", 0).edit().putString("token", arg).commit()
                messagingService()?.onNewToken(arg)
            }
            "widget" -> addWidget()
            "work" -> runWork()
            "tap", "dismiss" -> notification(arg, name == "tap")
            "home" -> goHome()
            "share" -> share(arg == "video")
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

    /** A user's pull: a drag down from the top of [layout], further than its trigger distance. */
    private fun pull(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        val x = layout.width / 2f
        val start = android.os.SystemClock.uptimeMillis()
        val ys = (0..10).map { it * layout.height * 0.08f }
        ys.forEachIndexed { i, y -> layout.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x, y, 0)) }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 200L, MotionEvent.ACTION_UP, x, ys.last(), 0))
        // the spinner's animation ends as the display would end it (Robolectric draws no frames): its end calls the refresh listener
        ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField<View>(layout, "mCircleView"), "onAnimationEnd")
    }

    /** The service that the manifest registers for com.google.firebase.MESSAGING_EVENT, created as Android creates a service. */
    private fun messagingService(): com.google.firebase.messaging.FirebaseMessagingService? {
        val info = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).firstOrNull()?.serviceInfo
            ?: return null.also { println("!! no messaging service in the manifest") }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(Class.forName(info.name) as Class<android.app.Service>).create().get() as com.google.firebase.messaging.FirebaseMessagingService
    }

    private fun goHome() {
        if (!home) controller.pause().stop()
        home = true
    }

    /**
     * What a launcher app does when the user adds the app's widget: from the home screen, binds a new widget id to
     * the provider that the manifest names (its widget XML gives the first layout and the configure activity), shows
     * the first layout and starts the configure activity with the id (without one, it asks the provider for an update).
     */
    private fun addWidget() {
        goHome()
        val receiver = app.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), PackageManager.GET_META_DATA)
            .map { it.activityInfo }.firstOrNull { it.metaData?.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) == true }
            ?: return println("!! the app has no home-screen widget")
        val xml = app.resources.getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) continue
        val ns = "http://schemas.android.com/apk/res/android"
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName(receiver.packageName, receiver.name)
            initialLayout = xml.getAttributeResourceValue(ns, "initialLayout", 0)
            configure = xml.getAttributeValue(ns, "configure")?.let { ComponentName(receiver.packageName, it) }
        }
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).addInstalledProvider(info)
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        val id = (widgetIds.maxOrNull() ?: 0) + 1
        if (!manager.bindAppWidgetIdIfAllowed(id, info.provider)) return println("!! the widget could not be bound")
        widgetIds.add(id)
        manager.updateAppWidget(id, android.widget.RemoteViews(app.packageName, info.initialLayout))
        val configure = info.configure
        if (configure != null) app.startActivity(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        else app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /** The widgets on the home screen, each laid out at its cell size. */
    private fun widgetViews(): List<Pair<Int, View>> = widgetIds.mapNotNull { id ->
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)?.let { view ->
            val size = (110 * app.resources.displayMetrics.density).toInt()
            view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, size, size)
            id to view
        }
    }

    /** Runs [block] off the main thread (WorkManager's database refuses the main thread) and hands back its result. */
    private fun <T> offMain(block: () -> T): T = java.util.concurrent.FutureTask(block).also { Thread(it).start() }.get()

    /** The enqueued work of the app's WorkManager (none before the app starts it). */
    private fun enqueuedWork(): List<androidx.work.impl.model.WorkSpec> {
        @Suppress("DEPRECATION")
        val workManager = androidx.work.impl.WorkManagerImpl.getInstance() ?: return emptyList()
        return offMain { workManager.workDatabase.workSpecDao().let { dao -> dao.getWorkSpecs(dao.allUnfinishedWork).filter { it.state == androidx.work.WorkInfo.State.ENQUEUED } } }
    }

    /**
     * The app's earliest enqueued work (by its enqueue time, which a retry renews; then the nearest due) runs now, as when
     * its delay has passed; returns once the worker has ended.
     */
    private fun runWork() {
        val work = enqueuedWork().minWithOrNull(compareBy({ it.periodStartTime }, { it.calculateNextRunTime() })) ?: return println("!! no enqueued work")
        val workManager = androidx.work.impl.WorkManagerImpl.getInstance(app)
        val dao = workManager.workDatabase.workSpecDao()
        workManager.startWork(work.id)
        for (i in 0 until 200) {
            idle(1, 50)
            val now = offMain { dao.getWorkSpec(work.id) } ?: break
            if (now.state.isFinished || now.state == androidx.work.WorkInfo.State.ENQUEUED && now.runAttemptCount > work.runAttemptCount) break
        }
    }

    /** The notification shade: a tap sends the notification's content intent (and clears an auto-cancel one), a dismiss its delete intent. */
    private fun notification(text: String, tap: Boolean) {
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = manager.activeNotifications.sortedBy { it.notification.flags and Notification.FLAG_GROUP_SUMMARY }
            .firstOrNull { n -> listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).any { n.notification.extras.getCharSequence(it)?.toString() == text } }
            ?: return println("!! no notification '$text'")
        val notification = posted.notification
        (if (tap) notification.contentIntent else notification.deleteIntent)?.send() ?: println("!! the notification has no ${if (tap) "content" else "delete"} intent")
        if (!tap || notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
    }

    /** Another app shares a photo (with its EXIF date) or a video, made now, from the media store: the manifest's ACTION_SEND activity starts with it. */
    private fun share(video: Boolean) {
        val type = if (video) "video/mp4" else "image/jpeg"
        val send = Intent(Intent.ACTION_SEND).setType(type)
        val target = app.packageManager.queryIntentActivities(send, 0).firstOrNull()?.activityInfo ?: return println("!! no activity takes ACTION_SEND of $type")
        val values = android.content.ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "shared_${System.currentTimeMillis()}.${if (video) "mp4" else "jpg"}")
            put(MediaStore.MediaColumns.MIME_TYPE, type)
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (video) "Movies/Other" else "Pictures/Other")
            put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = app.contentResolver.insert(if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(path).parentFile?.mkdirs()
        val frame = { java.io.ByteArrayOutputStream().also { CameraFrames.capture(BoundCamera("0", android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK)).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray() }
        if (video) writeVideo(path, List(3) { frame() }) else {
            File(path).writeBytes(frame())
            androidx.exifinterface.media.ExifInterface(path).apply {
                val date = java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
                setAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME_ORIGINAL, date)
                setAttribute(androidx.exifinterface.media.ExifInterface.TAG_DATETIME, date)
                saveAttributes()
            }
        }
        app.contentResolver.update(uri, android.content.ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        app.startActivity(send.setClassName(target.packageName, target.name).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The popup windows (popup and overflow menus) that show. */
    private fun popups(): List<View> = ReflectionHelpers.getField<List<View>>(ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews")
        .toList().filter { it.javaClass.name == "android.widget.PopupWindow\$PopupDecorView" && it.isShown }

    /** The windows in front, each with its name: the activity's, its shown dialogs and popups (topmost last); none from the home screen. */
    private fun windows(activity: Activity): List<Pair<String, View>> = if (home) emptyList() else
        listOf("activity window" to activity.window.decorView) + shownDialogs().mapNotNull { it.window?.decorView }.mapIndexed { i, v -> "dialog window ${i + 1}" to v } +
            popups().map { "popup window" to it }

    /** Roots to search and print: the windows in front (topmost last). */
    private fun roots(activity: Activity): List<View> = windows(activity).map { it.second }

    private fun find(activity: Activity, key: String, click: Boolean = true): View? {
        for (root in roots(activity).reversed() + widgetViews().map { it.second }) {
            val found = walk(root).lastOrNull { v -> generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE } && (idName(v) == key || (v as? TextView)?.text?.toString() == key || v.contentDescription?.toString() == key) }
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
        if (home) out.append("activity: none (the home screen is in front; ${activity.javaClass.name} is in the background)\n") else {
            out.append("activity: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}\n")
            if (activity is FragmentActivity) {
                out.append("fragments:\n")
                fragments(activity.supportFragmentManager, "  ", out)
            }
            out.append("dialogs: ${shownDialogs().joinToString { it.javaClass.name }.ifEmpty { "none" }}\n")
        }
        windows(activity).forEach { (name, root) ->
            out.append("view tree ($name):\n")
            tree(root, "  ", out)
        }
        widgetViews().forEach { (id, view) ->
            out.append("view tree (home-screen widget $id):\n")
            tree(view, "  ", out)
        }
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsShown).forEach { out.append("toast: \"${ReflectionHelpers.getField<String>(shadowOf(it), "text")}\"\n") }
        toastsShown = toasts.size
        val notifications = app.getSystemService(NotificationManager::class.java).activeNotifications
        if (notifications.isNotEmpty()) out.append("notifications:\n")
        for (posted in notifications) {
            val extras = posted.notification.extras
            out.append("  \"${extras.getCharSequence(Notification.EXTRA_TITLE) ?: ""}\" \"${extras.getCharSequence(Notification.EXTRA_TEXT) ?: extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) ?: ""}\"")
            posted.notification.group?.let { out.append(" group=").append(it) }
            if (posted.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) out.append(" [summary]")
            out.append('\n')
        }
        val work = enqueuedWork()
        if (work.isNotEmpty()) out.append("enqueued work:\n")
        @Suppress("DEPRECATION")
        val tags = androidx.work.impl.WorkManagerImpl.getInstance()?.workDatabase?.workTagDao()
        for (spec in work.sortedBy { it.calculateNextRunTime() }) {
            val delay = Duration.ofMillis(maxOf(0L, spec.calculateNextRunTime() - System.currentTimeMillis()))
            val tag = offMain { tags!!.getTagsForWorkSpecId(spec.id) }.filter { it != spec.workerClassName }
            out.append("  ${spec.workerClassName.substringAfterLast('.')} $tag in ${delay.toDays()}d %02d:%02d${if (spec.runAttemptCount > 0) " (tried ${spec.runAttemptCount}x)" else ""}\n".format(delay.toHoursPart(), delay.toMinutesPart()))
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
        if (!home) decor.draw(Canvas(window)) else Canvas(window).let { home ->
            // the home screen: the widgets side by side
            home.drawColor(Color.DKGRAY)
            widgetViews().forEach { (_, view) -> view.draw(home); home.translate(view.width + 16f, 0f) }
        }
        // A shown TextureView (a camera preview) leaves its area clear here: the panel shows black through it
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(window, 0f, 0f, null)
        for (dialog in if (home) emptyList() else shownDialogs()) {
            val view = dialog.window?.decorView ?: continue
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate(((width - view.width) / 2).toFloat(), ((height - view.height) / 2).toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        for (popup in if (home) emptyList() else popups()) {
            val params = popup.layoutParams as? android.view.WindowManager.LayoutParams ?: continue
            canvas.save()
            canvas.translate(params.x.toFloat(), params.y.toFloat())
            popup.draw(canvas)
            canvas.restore()
        }
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }
}
