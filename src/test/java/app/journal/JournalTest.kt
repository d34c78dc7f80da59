/*
 * Saves photo and video records through the media repository of FeedTestApp's component, then
 * opens PlacesFragment in FeedHost and inspects its adapter's items by type: DateValueA for the
 * popup, DateValueG for the today promo and DateValueF for day entries. Items are counted and
 * indexed in the adapter's list, and after a manual layout the same indices locate the view
 * holders the test taps. The test object subscribes to EventBus only around the promo tap and
 * collects each TabResetEvent in resets. close() shuts the database after each test.
 */
package app.journal

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.data.SaveMediaDetails
import app.di.ApplicationComponent
import app.social.feed.FeedHost
import app.social.feed.FeedTestApp
import datemodel.DateValueA
import datemodel.DateValueF
import datemodel.DateValueG
import entities.PictureDetailsEntity
import events.TabResetEvent
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.room.AppDatabase
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date
import launcher.idle

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
class JournalTest {
    private val app = RuntimeEnvironment.getApplication() as FeedTestApp
    private val resets = ArrayList<TabResetEvent>()
    @Subscribe fun onEvent(e: TabResetEvent) { resets.add(e) }

    @After
    fun close() = (app.component.appDatabaseProvider.get() as AppDatabase).close()

    @Test
    fun calendarShowsTheNewestPhotoOfEachDay() {
        // Three days before now keeps both photos off today, which is why the today promo is
        // expected.
        val threeDaysAgo = Date(System.currentTimeMillis() - 3 * 86_400_000L)
        val repository = ApplicationComponent.provideMediaRepository(app.component)
        runBlocking {
            // Two photos on one day, 60,000 ms apart. Only the later path should label the day.
            for ((path, late) in listOf("/photos/old.jpg" to 0L, "/photos/new.jpg" to 60_000L))
                SaveMediaDetails(repository, PictureDetailsEntity(path = path, width = 40, height = 30, latitude = 0.0, longitude = 0.0,
                    timestamp = Date(threeDaysAgo.time + late), mimeType = "image/jpeg"))()
        }
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        val fragment = PlacesFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        val items = fragment.adapter!!.items
        // first launch: the popup is there; no photo today: the today promo is there
        assertEquals(1, items.count { it is DateValueA })
        assertEquals(1, items.count { it is DateValueG })
        // A DateValueF with a label names the newest photo of its day, so the older shot on the
        // same day adds no label.
        assertEquals(listOf("/photos/new.jpg"), items.filterIsInstance<DateValueF>().mapNotNull { it.label })

        val list = fragment.binding!!.recyclerView as RecyclerView
        // measure(0, 0) passes unspecified specs, and the explicit 1080×4000 layout gives room for
        // the positions tapped below to have view holders.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Registered only around the click, so resets holds just what the promo tap posts.
        EventBus.getDefault().register(this)
        // Finds the promo's adapter position by type and taps its row. That tap must post exactly
        // one TabResetEvent.
        list.findViewHolderForAdapterPosition(items.indexOfFirst { it is DateValueG })!!.itemView.performClick()
        EventBus.getDefault().unregister(this)
        assertEquals(1, resets.size)
        // closing the popup keeps it closed
        list.findViewHolderForAdapterPosition(items.indexOfFirst { it is DateValueA })!!.itemView.findViewById<Button>(2131362276).performClick()
        idle()
        // After the popup's button is tapped and the main looper idles, the adapter's items hold
        // no DateValueA.
        assertTrue(fragment.adapter!!.items.none { it is DateValueA })
    }

    @Test
    fun calendarMarksTheDayOfAVideo() {
        runBlocking {
            // A single video one day back, with mime type video/mp4.
            SaveMediaDetails(ApplicationComponent.provideMediaRepository(app.component), PictureDetailsEntity(path = "/videos/clip.mp4", width = 40,
                height = 30, latitude = 0.0, longitude = 0.0, timestamp = Date(System.currentTimeMillis() - 86_400_000L), mimeType = "video/mp4"))()
        }
        val host = Robolectric.buildActivity(FeedHost::class.java).setup().get()
        val fragment = PlacesFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        // The video's day entry is the only DateValueF with an error code, and that code is 3.
        assertEquals(listOf(3), fragment.adapter!!.items.filterIsInstance<DateValueF>().mapNotNull { it.errorCode })
    }
}
