/*
 * Drives the sticker flow on the camera page under Robolectric. startOnCameraPage boots
 * MainActivity with the CameraX engine, granted permissions and an anonymous Firebase sign-in
 * already started. pick then opens the catalog through TemperatureFormatter, taps one item and
 * returns the view that lands on top of the stickerManager's viewStack. The tests feed synthetic
 * MotionEvents through touch into the sticker container and assert on that view's position, scale,
 * text and removal. Each UI step is followed by idle, because fragment transactions, dialogs and
 * gesture callbacks only take effect once the main looper runs.
 */
package stickers

import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.camera.ui.CameraFragment5
import app.camera.ui.MainFragment
import app.intro.IntroSlidesFragment
import app.shared.TemperatureFormatter
import com.google.firebase.FirebaseApp
import ee.ColorPickerDialog
import com.google.firebase.auth.FirebaseAuth
import launcher.CameraDevice
import launcher.CameraFrameShadow
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The sticker catalog opened by the navigator over the camera page, a pick, and the picked sticker's gestures. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameShadow::class])
class StickerCatalogTest {
    /**
     * Advances the main looper five times by 100 ms of fake time and sleeps 50 ms of real time
     * after each, so other threads get time to post work that the next step then runs.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    /**
     * Runs after every test, passed or failed, because startOnCameraPage sets this JVM-wide
     * property and a later test would otherwise start with the engine already chosen.
     */
    @After
    fun clear() { System.clearProperty("remoteconfig.camera_engine") }

    /** One touch on [container]: [action] with each pointer's (x, y) in it (raw values on the screen). */
    private fun touch(container: ViewGroup, action: Int, vararg points: Pair<Float, Float>) {
        // Each pointer's id equals its index, so the second finger keeps id 1 across separate
        // touch calls and the gesture code can follow it from event to event.
        val ids = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val at = IntArray(2).also { container.getLocationOnScreen(it) }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first + at[0]; y = points[it].second + at[1]; pressure = 1f; size = 1f } }
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, points.size, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // The event is built with screen coordinates, which stay as its raw values, then shifted
        // back by the container's screen offset so getX/getY are container-relative. Example: a
        // container at (0, 210) and a point (100, 50) give raw (100, 260) and x, y (100, 50).
        event.offsetLocation(-at[0].toFloat(), -at[1].toFloat())
        container.dispatchTouchEvent(event)
    }

    /** The camera page (CameraX engine), as MainFragment shows it. */
    private fun startOnCameraPage(): CameraFragment5 {
        System.setProperty("remoteconfig.camera_engine", "ANDROIDX")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        CameraDevice.install(app)
        // commit() writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("on_boarding_top_user_benefits_dialog_done", true).commit()
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInAnonymously()
        idle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment
        // Page 0 holds the CameraFragment5 that the next line finds among MainFragment's children
        // by its class-name tag.
        main.selectPage(0, false)
        idle()
        return main.childFragmentManager.findFragmentByTag(CameraFragment5::class.java.name) as CameraFragment5
    }

    /** Opens the sticker catalog with the navigator, checks its first page and picks the item at [position]. */
    private fun pick(camera: CameraFragment5, position: Int): View {
        // The flag passed is whether no sticker is on the camera yet: true for a first pick, false
        // once stickers exist. The catalog opens in the camera's parent fragment manager as an
        // IntroSlidesFragment.
        TemperatureFormatter(camera.parentFragmentManager, null).openStickerCatalog(camera.stickerManager.viewStack.isEmpty())
        idle()
        val catalog = camera.parentFragmentManager.findFragmentByTag(IntroSlidesFragment::class.java.name)!!
        val page = catalog.childFragmentManager.fragments.filterIsInstance<StickerCatalogFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Six items on the first page; pages 1 and 2 hold 4 and 8, checked in the second test.
        assertEquals(6, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        // A pick closes the catalog, so no fragment with its tag remains.
        assertNull(camera.parentFragmentManager.findFragmentByTag(IntroSlidesFragment::class.java.name))
        // peek() gives the top of the viewStack, the sticker the pick has just added.
        return camera.stickerManager.viewStack.peek()
    }

    @Test
    fun pickedStickerIsMovedScaledAndDroppedOnRemove() {
        val camera = startOnCameraPage()
        // Opening the catalog and leaving it with back must add nothing, so the pick after it
        // starts from an empty stack, which single() below relies on.
        TemperatureFormatter(camera.parentFragmentManager, null).openStickerCatalog(true)
        idle()
        camera.requireActivity().onBackPressed()
        idle()
        assertNull(camera.parentFragmentManager.findFragmentByTag(IntroSlidesFragment::class.java.name))
        pick(camera, 0)
        val manager = camera.stickerManager
        val container = manager.container!!
        val sticker = manager.viewStack.single()
        assertEquals("stickers_catalog/images/sun.png", manager.viewAttributes.getValue(sticker).attributes["src"])
        val (x0, y0) = sticker.x to sticker.y
        val (cx, cy) = x0 + sticker.width / 2f to y0 + sticker.height / 2f
        // One finger down at the center, moved by (60, 30), then up: the sticker must follow by
        // that offset, within half a pixel.
        touch(container, MotionEvent.ACTION_DOWN, cx to cy)
        touch(container, MotionEvent.ACTION_MOVE, cx + 60f to cy + 30f)
        touch(container, MotionEvent.ACTION_UP, cx + 60f to cy + 30f)
        assertEquals(x0 + 60f, sticker.x, 0.5f)
        assertEquals(y0 + 30f, sticker.y, 0.5f)

        val (mx, my) = cx + 60f to cy + 30f
        touch(container, MotionEvent.ACTION_DOWN, mx to my)
        // POINTER_DOWN with index 1 shifted into the pointer-index bits reports the second finger,
        // 200 px to the right of the first.
        touch(container, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx to my, mx + 200f to my)
        // The span goes 200 at the second finger's down, then 400 and 500 on the moves. The
        // expected 1.25 is 500 / 400, so the scale counts from the first move's span, not 500 /
        // 200 = 2.5.
        touch(container, MotionEvent.ACTION_MOVE, mx to my, mx + 400f to my)
        touch(container, MotionEvent.ACTION_MOVE, mx to my, mx + 500f to my)
        touch(container, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx to my, mx + 500f to my)
        touch(container, MotionEvent.ACTION_UP, mx to my)
        assertEquals(1.25f, sticker.scaleX, 0.01f)

        val trash = container.findViewById<View>(R.id.closeEditor)
        // Position plus pivot gives the point that stays fixed while a view scales, so the finger
        // lands under the scaled sticker and over the trash view.
        val (tx, ty) = trash.x + trash.pivotX to trash.y + trash.pivotY
        val (sx, sy) = sticker.x + sticker.pivotX to sticker.y + sticker.pivotY
        touch(container, MotionEvent.ACTION_DOWN, sx to sy)
        touch(container, MotionEvent.ACTION_MOVE, tx to ty)
        touch(container, MotionEvent.ACTION_UP, tx to ty)
        // idle() runs before the checks so that a removal posted by the drop has finished: the
        // sticker must leave both the stack and the container.
        idle()
        assertTrue(manager.viewStack.isEmpty())
        assertEquals(null, sticker.parent)
    }

    @Test
    fun textStickerIsEditedAndCopiedAndEachCatalogPageLists() {
        val camera = startOnCameraPage()
        // Item 1 of the first page is a text sticker that starts as "Hello!".
        val sticker = pick(camera, 1) as TextView
        assertEquals("Hello!", sticker.text.toString())
        TemperatureFormatter(camera.parentFragmentManager, null).onStickerTouched(false)
        idle()
        val container = camera.stickerManager.container!!
        val (cx, cy) = sticker.x + sticker.width / 2f to sticker.y + sticker.height / 2f
        touch(container, MotionEvent.ACTION_DOWN, cx to cy)
        // 700 ms of looper time pass between down and up; the options dialog read next appears
        // after this hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        touch(container, MotionEvent.ACTION_UP, cx to cy)
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // List item 0 opens the text editor, a ColorPickerDialog in the activity's fragment
        // manager under the tag "InputDialogFragment".
        options.listView.performItemClick(null, 0, 0)
        idle()
        val editor = camera.requireActivity().supportFragmentManager.findFragmentByTag("InputDialogFragment") as ColorPickerDialog
        editor.requireView().findViewById<TextView>(R.id.colorPickerText).text = "Sunny day"
        editor.requireView().findViewById<View>(R.id.colorPickerOk).performClick()
        idle()
        assertEquals("Sunny day", sticker.text.toString())

        // Two taps 100 ms apart on one point add a copy: the stack grows to two and the copy on
        // top keeps the edited text.
        repeat(2) {
            touch(container, MotionEvent.ACTION_DOWN, cx to cy)
            touch(container, MotionEvent.ACTION_UP, cx to cy)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        idle()
        assertEquals(2, camera.stickerManager.viewStack.size)
        assertEquals("Sunny day", (camera.stickerManager.viewStack.peek() as TextView).text.toString())

        // false now, because the stack is no longer empty.
        TemperatureFormatter(camera.parentFragmentManager, null).openStickerCatalog(false)
        idle()
        val catalog = camera.parentFragmentManager.findFragmentByTag(IntroSlidesFragment::class.java.name)!!
        catalog.requireView().findViewById<ViewPager>(R.id.vp_demo_stickers).currentItem = 2
        idle()
        // Only resumed pages are kept, keyed by their "position" argument. After paging to 2,
        // pages 1 and 2 must both be among them.
        val pages = catalog.childFragmentManager.fragments.filterIsInstance<StickerCatalogFragment>().filter { it.isResumed }
            .associate { it.requireArguments().getInt("position") to it.requireView().findViewById<RecyclerView>(R.id.recyclerView) }
        assertEquals(4, pages.getValue(1).adapter!!.itemCount)
        assertEquals(8, pages.getValue(2).adapter!!.itemCount)
        // A non-null drawable in page 2's first cell shows its image was actually loaded.
        assertTrue((pages.getValue(2).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.imageView)).drawable != null)
    }
}
