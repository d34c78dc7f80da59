/*
 * Exercises the media use cases against the Room database that FragmentComponentImpl builds
 * through DependencyFactory. Each use case is an object built with the repository and invoked with
 * (), inside runBlocking. JUnit makes a new test instance for each test, so each test gets a fresh
 * component and repository, and close() shuts the database afterwards.
 */
package app.data

import android.app.Application
import app.di.ApplicationComponent
import app.di.DependencyFactory
import app.room.dao.DayInfoDao
import injection.FragmentComponentImpl
import entities.PictureDetailsEntity
import entities.WeatherDataCurrentEntity
import java.util.Date
import kotlinx.coroutines.runBlocking
import mobi.cylerix.photoweather.room.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaDataTest {
    // "app_database" and its DAOs as the app's container makes them through DependencyFactory
    private val component = FragmentComponentImpl(RuntimeEnvironment.getApplication(), ::DependencyFactory) { _, _ -> Provider { null } }
    private val repository = ApplicationComponent.provideMediaRepository(component)
    /**
     * All timestamps below are offsets in milliseconds from this value.
     */
    private val noon = Date(1_700_000_000_000L)

    /**
     * Builds an entity with a fixed size, coordinates, places and posts, so only path, time and
     * weather vary. The read-back assertion relies on two calls with the same arguments comparing
     * equal.
     */
    private fun shot(path: String, time: Date, weather: WeatherDataCurrentEntity? = null) = PictureDetailsEntity(
        path = path, width = 40, height = 30, latitude = 48.85, longitude = 2.35, timestamp = time,
        places = listOf("Louvre", "Paris"), posts = listOf("post1"), weatherData = weather, mimeType = "image/jpeg")

    @After
    fun close() = (component.appDatabaseProvider.get() as AppDatabase).close()

    @Test
    fun savedShotIsReadBackForItsDayOnly() = runBlocking {
        val weather = WeatherDataCurrentEntity(null, 60, "clear-day", null, 0, 1013, "Clear", null, null, 21, 24, 12, 5, 180, null, 10, 800)
        SaveMediaDetails(repository, shot("/photos/a.jpg", noon, weather))()
        // The second shot is two days later (2 × 86,400,000 ms), so it falls outside the day
        // queried below.
        SaveMediaDetails(repository, shot("/photos/b.jpg", Date(noon.time + 86_400_000L * 2)))()

        // Queries one hour (3,600,000 ms) after the first shot. The result must hold only that
        // shot, equal field by field to a freshly built entity, weather included.
        val day = LoadMediaDetailsForDate(Date(noon.time + 3_600_000L), repository)()
        assertEquals(listOf(shot("/photos/a.jpg", noon, weather)), day)
        assertEquals(2, LoadAllMediaDetails(repository)().size)
        // A path that was never saved reads back as null, not as an exception.
        assertNull(LoadMediaDetailsByPath(repository, "/photos/c.jpg")())
    }

    @Test
    fun importedMediaMovesToItsNewUri() = runBlocking {
        // The database is empty at the start of each test, so HasAnyMedia is false before the
        // insert.
        assertFalse(HasAnyMedia(repository)())
        InsertMediaList(repository, listOf(shot("/legacy/a.jpg", noon), shot("/legacy/b.mp4", noon)))()
        assertTrue(HasAnyMedia(repository)())
        // AnyMediaExists is true when at least one of the given entities is stored: b.mp4 is
        // stored and /x.jpg is not.
        assertTrue(AnyMediaExists(repository, listOf(shot("/legacy/b.mp4", noon), shot("/x.jpg", noon)))())

        // UpdateMediaRecord re-keys the record from its legacy path to a content URI and sets its
        // mime type. Afterwards, the old path no longer exists.
        UpdateMediaRecord(repository, "/legacy/b.mp4", "content://media/external/video/media/7", "video/mp4")()
        assertFalse(MediaExistsByPath(repository, "/legacy/b.mp4")())
        assertEquals("video/mp4", LoadMediaDetailsByPath(repository, "content://media/external/video/media/7")()!!.mimeType)
    }

    @Test
    fun daysAroundADateGiveTheirPlaceAndTemperature() = runBlocking {
        val weather = WeatherDataCurrentEntity(null, null, "rain", null, null, null, "Rain", null, null, 9, null, null, null, null, null, null, 500)
        SaveMediaDetails(repository, shot("/photos/a.jpg", noon, weather))()
        // The range spans 86,400,000 ms on either side of the shot. DayInfoStore wraps the DAO
        // from the same component, so it sees what SaveMediaDetails wrote.
        val days = LoadDayInfoRange(DayInfoStore(component.dayInfoDao.get() as DayInfoDao), Date(noon.time - 86_400_000L), Date(noon.time + 86_400_000L))()
        // The day's location joins the shot's places with ", " in their stored order.
        assertEquals("Louvre, Paris", days.single().location)
        assertEquals(9, days.single().temperature)
    }
}
