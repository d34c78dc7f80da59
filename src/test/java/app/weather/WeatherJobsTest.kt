/*
 * Exercises the weather, place and location code against a local HTTP server that records each
 * request, so tests count requests by path substring to prove caching and token refresh. A
 * DataViewModel is built by hand around one WeatherRepository and LocationTracker. Its
 * RemoteConfig answers every key with an empty string, false or zero. Results arrive through
 * LiveData on the main looper, so await() drains the looper until a value appears. job() runs
 * suspend work on the IO dispatcher and awaits its completion flag. The server is stopped after
 * each test.
 */
package app.weather

import analytics.api.AnalyticsRegistry
import android.app.Application
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.Manifest
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.location.LocationCallback
import app.location.LocationTracker
import app.location.NetworkChangeCallback
import app.location.NetworkMonitor
import app.viewmodel.data.FetchForecastJob
import app.viewmodel.data.pastForecastFetch
import com.google.android.gms.maps.model.LatLng
import forecast.AerisWeatherDataSource
import forecast.DarkSkyDataSource
import forecast.ForecastClient
import forecast.WorldWeatherOnlineDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mobi.cylerix.photoweather.v2.WundergroundDao
import mobi.cylerix.photoweather.v2.WundergroundService
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import places.LocationPresenter
import remoteconfig.RemoteConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import server.WeatherStubServer
import java.lang.reflect.Proxy
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherJobsTest {
    /**
     * Each test instance starts its own server, which stop() shuts down after the test.
     */
    private val server = WeatherStubServer.startAndPoint()
    private val context = RuntimeEnvironment.getApplication()
    private val tracker = LocationTracker(context)
    private val repository = WeatherRepository(context)
    /**
     * Every lookup returns an empty string, false or 0, so the model sees no remote values.
     */
    private val model = DataViewModel(context, AnalyticsRegistry(), object : RemoteConfig {
        override fun getString(key: String) = ""
        override fun isAvailable(key: String) = false
        override fun getBoolean(key: String) = false
        override fun getLong(key: String) = 0L
        override fun getValue(key: String) = ""
        override fun fetchAndActivate() {}
    }, LocationPresenter(context), repository, tracker)

    @After
    fun stop() = server.stop()

    /**
     * Polls up to 200 times, draining the main looper and sleeping 25 ms between tries, about 5 s
     * in all; it returns the first non-null value, and if none comes it throws AssertionError.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no result")
    }

    /** Runs a job off the main thread (its results come back through the main looper) and waits for it. */
    private fun job(block: suspend () -> Unit) {
        var done = false
        // The coroutine is not tied to the test; if block throws, done stays false and await fails
        // after its timeout.
        GlobalScope.launch(Dispatchers.IO) { block(); done = true }
        await { if (done) Unit else null }
    }

    /**
     * Counts, while holding the list's monitor, every recorded request that contains path
     * anywhere, so a fragment also matches longer URLs.
     */
    private fun served(path: String) = synchronized(server.requests) { server.requests.count { it.contains(path) } }

    /**
     * Builds a GPS fix with only latitude and longitude set.
     */
    private fun at(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng }

    @Test
    fun currentWeatherComesFromForecaAndIsReusedNearbyWithinThreeHours() {
        // The device fix equals the asked point, so the later request about 0.0001° away is within
        // the 1 km reach of the cache.
        tracker.lastLocation = at(52.23, 21.01)
        model.fetchCurrentWeather("default", 52.23, 21.01, "en")
        val current = await { repository.observeWeather("default").value?.current }
        // A single token request shows the first fetch was authorized once.
        assertEquals(1, served("authorize/token"))
        assertTrue(current.summary.isNotEmpty() && current.temperature != null)
        // valueOf throws unless the icon string names an Icon constant, which is the check here.
        WeatherData.Icon.valueOf(current.icon)

        // within 1 km of the device and under 3 h old: the cache answers
        model.fetchCurrentWeather("default", 52.2301, 21.0101, "en")
        await { if (served("forecast/hourly") == 1) Unit else null }
        // Waits 200 ms more, so a second hourly request, if one were made, is recorded before the
        // count is checked.
        Thread.sleep(200)
        assertEquals(1, served("forecast/hourly"))

        // the device is far from the asked place: the server is asked again, and another place has other weather
        tracker.lastLocation = at(40.0, -3.7)
        // With the device at 40.0, -3.7, the asked point -33.9, 151.2 is far from it, so the
        // nearby-cache rule cannot apply.
        model.fetchCurrentWeather("default", -33.9, 151.2, "en")
        await { if (served("forecast/hourly") == 2) Unit else null }
        // the cached weather may be posted again first: wait for Sydney's own
        await { repository.observeWeather("default").value?.current?.takeIf { it.temperature != current.temperature } }
    }

    @Test
    fun foreca401RefreshesTheTokenOnce() {
        // The first fetch gets a token and fills the cache; expireTokens then makes the server
        // reject that token on the next job.
        model.fetchCurrentWeather("default", 48.85, 2.35, "en")
        await { repository.observeWeather("default").value }
        server.expireTokens()
        job { FetchForecastJob(48.85, 2.35, "en", model).run() }
        val days = await { repository.observeWeather("default").value?.daily?.days?.takeIf { it.isNotEmpty() } }
        // Two token requests: the first one and exactly one refresh after the rejection.
        assertEquals(2, served("authorize/token"))
        assertEquals(7, days.size)
        assertTrue(days[0].temperatureHigh!! >= days[0].temperatureLow!!)
        // the first day's high, low and sun times go to the current weather
        assertEquals(days[0].sunriseTime, repository.observeWeather("default").value!!.current!!.sunriseTime)
    }

    @Test
    fun eachProviderGivesTheCurrentWeatherWithTheSameWindBearing() {
        // at longitude 9 the stand-in's wind blows from the east (90°), a point that Foreca's eight names hold too
        val sources = listOf(ForecastClient(context) to "forecast/hourly", AerisWeatherDataSource(context) to "aeris/forecasts", DarkSkyDataSource() to "units=ca")
        // Each source is put into the same repository in turn and its result is stored under its
        // own key (the path), so one provider's data is never read as another's.
        for ((source, path) in sources) {
            repository.remoteSource = source
            model.fetchCurrentWeather(path, 10.0, 9.0, "en")
            val data = await { repository.observeWeather(path).value }
            assertTrue(served(path) > 0)
            assertTrue(data.current!!.temperature != null && data.current!!.windSpeed != null)
            // The path is the assertion message, naming the provider whose bearing differs.
            assertEquals(path, 90, data.current!!.windDirection)
        }
    }

    @Test
    fun pastWeatherFromAerisAndWorldWeatherOnline() {
        // Five days of 86,400,000 ms each before now.
        val date = Date(System.currentTimeMillis() - 5 * 86_400_000L)
        model.fetchPastWeather("past", 35.0, 139.0, date)
        val aeris = await { repository.observeWeather("past").value?.current }
        // Exactly one conditions request for the first past fetch.
        assertEquals(1, served("aeris/conditions"))
        // the past days come from the observations summary, one a day from the date on
        job { pastForecastFetch(model, 35.0, 139.0, date) }
        val days = await { repository.observeWeather("past").value?.daily?.days?.takeIf { it.isNotEmpty() } }
        assertEquals(7, days.size)
        assertTrue(days.all { it.temperatureHigh!! >= it.temperatureLow!! && it.icon != null })
        // sun times in the place's zone (Tokyo's, not the device's)
        assertTrue(days.all { it.sunriseTime!! < it.sunsetTime!! })

        // From here the repository's diskCache is the WorldWeatherOnline source, and a new key
        // keeps its result apart from the earlier one.
        repository.diskCache = WorldWeatherOnlineDataSource(context)
        model.fetchPastWeather("past_weather_wars", 35.0, 139.0, date)
        val wwo = await { repository.observeWeather("past_weather_wars").value?.current }
        val day = java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        // The comma in the query may arrive encoded as %2C or literal, so both counts are summed
        // and must total exactly one.
        assertTrue(served("past-weather.ashx/?key=&q=35.0%2C139.0&date=$day") + served("past-weather.ashx/?key=&q=35.0,139.0&date=$day") == 1)
        // The two providers must agree only on whether an icon is given, not on which one.
        assertEquals(aeris.icon.isNotEmpty(), wwo.icon.isNotEmpty())
        assertTrue(wwo.sunriseTime!! < wwo.sunsetTime!!)
    }

    @Test
    fun placeNamesFromTheGeocoderNearestFirst() {
        val near = Address(Locale.UK).apply {
            latitude = 51.5007; longitude = -0.1246; featureName = "Big Ben"; thoroughfare = "Bridge Street"
            locality = "London"; adminArea = "England"; countryName = "United Kingdom"; countryCode = "GB"
        }
        val far = Address(Locale.UK).apply { latitude = 51.6; longitude = -0.2; featureName = "12-14" }
        // The geocoder answers with the farther address first; the expected list holds only the
        // near address's fields, so the code must choose by distance, not by order.
        shadowOf(model.placesRepository.addressLookup.geocoder).setFromLocation(listOf(far, near))
        model.fetchPlace(51.5007, -0.1246, "default")
        val places = await { model.diskCache.observePlaces("default").value }
        // Fields must come in exactly this order, with adminArea last though it is set before
        // countryName.
        assertEquals(listOf("feature" to "Big Ben", "thoroughfare" to "Bridge Street", "locality" to "London",
            "countryName" to "United Kingdom", "countryCode" to "GB", "adminArea" to "England"),
            places.map { it.type to it.name })
    }

    @Test
    fun wundergroundCallsBackWhenTheRequestFails() {
        // no network: the HTTPS proxy is a closed port, so the request fails before any answer
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "1")
        // The proxy properties are cleared in finally so later tests in the same JVM are not
        // routed to the closed port.
        try {
            var data: Map<String, String>? = null
            WundergroundDao().request(LatLng(48.85, 2.35)) { data = it }
            // A failed request still calls back, with an empty map.
            assertEquals(emptyMap<String, String>(), await { data })
        } finally { System.clearProperty("https.proxyHost"); System.clearProperty("https.proxyPort") }
    }

    @Test
    fun wundergroundCallsBackWhenTheBodyIsNotItsJson() {
        val dao = WundergroundDao()
        // the service answers 200 with a page that isn't JSON
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { proxy, method, args ->
            @Suppress("UNCHECKED_CAST")
            if (method.name == "enqueue") (args[0] as Callback<String>).onResponse(proxy as Call<String>, Response.success("<html>busy</html>"))
            // Every proxied method returns null, including enqueue, which returns nothing.
            null
        }
        // Replaces the dao's private service by reflection with a proxy whose every method returns
        // the call above.
        WundergroundDao::class.java.getDeclaredField("wundergroundService").apply { isAccessible = true }
            .set(dao, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WundergroundService::class.java)) { _, _, _ -> call })
        var data: Map<String, String>? = null
        dao.request(LatLng(48.85, 2.35)) { data = it }
        // No await is needed: the proxy's enqueue answers on the calling thread, so data is set
        // before request returns.
        assertEquals(emptyMap<String, String>(), data)
    }

    @Test
    fun weatherCacheIsWrittenOnStopAndRestoredOnStart() {
        model.fetchCurrentWeather("default", 60.0, 25.0, "en")
        val saved = await { repository.observeWeather("default").value?.current }
        // Writes the model's repository to disk; a fresh WeatherRepository then restores from it,
        // so its values can only come from the file.
        job { WriteDiskCacheCoroutine(model.repository).invoke() }
        val restarted = WeatherRepository(context)
        job { restarted.restoreFromDisk() }
        val restored = await { restarted.observeWeather("default").value?.current }
        assertEquals(saved.temperature, restored.temperature)
        assertEquals(saved.summary, restored.summary)
        // The raw JSON kept after restoring contains the text "forecast".
        assertTrue(restarted.cachedJson!!.contains("forecast"))
    }

    @Test
    fun locationAndNetworkStateReachTheirCallbacks() {
        val events = ArrayList<String>()
        // One object implements both callback interfaces, so location and network events land in
        // one list.
        val callback = object : LocationCallback, NetworkChangeCallback {
            override fun onLocationChanged(location: Location) { events.add("fix ${location.latitude}") }
            override fun onAvailable() { events.add("available") }
            override fun onLost() { events.add("lost") }
        }
        tracker.addCallback(callback)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(LocationManager::class.java)
        // ON_RESUME is delivered by hand after the permission is granted, which starts the
        // tracking.
        tracker.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME)
        shadowOf(manager).simulateLocation(at(45.0, 7.0))
        shadowOf(Looper.getMainLooper()).idle()
        // Disabling both providers is what produces the "lost" event.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        // Compared as a set because the order of the fix and the loss is not checked.
        assertEquals(setOf("fix 45.0", "lost"), events.toSet())
        // The best location is still the last fix after both providers are disabled.
        assertEquals(45.0, tracker.getBestLocation()!!.latitude, 0.0)

        events.clear()
        val network = NetworkMonitor(context).apply { addCallback(callback) }
        network.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_RESUME)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Each registered callback gets a loss then an availability, so with one callback the list
        // must match exactly in this order.
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)); it.onAvailable(ShadowNetwork.newInstance(2)) }
        assertEquals(listOf("lost", "available"), events)
    }
}
