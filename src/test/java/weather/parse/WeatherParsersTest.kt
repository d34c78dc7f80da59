/*
 * Checks the weather parsers' icon mappings and unit conversions on small hand-written responses,
 * one provider per case. Each test calls a parser directly and compares single fields, so a change
 * in rounding, scaling or mapping shows up as a wrong number.
 */
package weather.parse

import android.app.Application
import location.GeoCoordinates
import mobi.cylerix.photowheater.data.weather.models.WeatherData.Icon
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherParsersTest {

    @Test
    fun forecaSymbolGivesCloudPrecipitationAndIntensity() {
        assertEquals(Icon.THUNDER, MetNoParser.iconFromSymbol("d240", 0))
        assertEquals(Icon.RAIN, MetNoParser.iconFromSymbol("d310", 0))
        assertEquals(Icon.SLEET, MetNoParser.iconFromSymbol("d311", 0))
        assertEquals(Icon.SNOW, MetNoParser.iconFromSymbol("d322", 0))
        // without precipitation, strong wind wins over the cloud cover
        assertEquals(Icon.WIND, MetNoParser.iconFromSymbol("d300", 30))
        assertEquals(Icon.SUNNY, MetNoParser.iconFromSymbol("d000", 29))
        // The second argument may be null; the symbol alone then picks the icon.
        assertEquals(Icon.PARTLY_CLOUDY, MetNoParser.iconFromSymbol("d200", null))
        assertEquals(Icon.FOG, MetNoParser.iconFromSymbol("d600", null))
    }

    @Test
    fun aerisCodedWeatherOverridesTheCloudCode() {
        assertEquals(Icon.CLOUDY, WeatherParser.iconFromCodes("OV", null))
        assertEquals(Icon.THUNDER, WeatherParser.iconFromCodes("CL", "::T"))
        assertEquals(Icon.SNOW, WeatherParser.iconFromCodes("OV", "L:H:S"))
        // very light weather keeps the cloud icon; a sky code defers to it; an unknown code is unknown
        assertEquals(Icon.PARTLY_CLOUDY, WeatherParser.iconFromCodes("SC", ":VL:R"))
        assertEquals(Icon.CLEAR, WeatherParser.iconFromCodes("FW", "::FW"))
        assertEquals(Icon.UNKNOWN, WeatherParser.iconFromCodes("CL", "::XX"))
    }

    @Test
    fun unitsAreConvertedAsTheProvidersSendThem() {
        // 0.634 gives 63 and 0.5 gives 50, so fractions become percent. 21.6 gives 22, so
        // temperature is rounded, not cut off.
        val darkSky = DarkSkyParser().parseCurrent("""{"currently":{"humidity":0.634,"temperature":21.6,"windSpeed":12.4},
            "daily":{"data":[{"humidity":0.5,"sunriseTime":1000}]}}""", null, null)
        assertEquals(63, darkSky.current!!.humidity)
        assertEquals(22, darkSky.current!!.temperature)
        assertEquals(50, darkSky.daily!!.days[0].humidity)

        // sunriseEpoch in seconds comes back in milliseconds. 57 is (40 + 75) / 2 with the half
        // dropped, and the phrase gets a capital first letter.
        val foreca = MetNoParser().parseDaily("""{"forecast":[{"sunriseEpoch":1700000000,"minRelHumidity":40,"maxRelHumidity":75,
            "symbolPhrase":"light rain","windDir":90}]}""").days[0]
        assertEquals(1_700_000_000_000L, foreca.sunriseTime)
        assertEquals(57, foreca.humidity)
        assertEquals("Light rain", foreca.summary)

        // 7.5 gives 8 for both temperature fields, and a JSON null gust stays null.
        val aeris = WeatherParser.parseCurrent("""{"response":[{"periods":[{"tempC":7.5,"windGustKPH":null}]}]}""").current!!
        assertEquals(8, aeris.temperature)
        assertEquals(8, aeris.temperatureHigh)
        assertEquals(null, aeris.windGust)
    }

    @Test
    fun worldWeatherOnlineSunTimesParseInAnyLocaleWithoutHourlyEntries() {
        val saved = Locale.getDefault()
        // Under a Korean default locale the AM/PM times must still parse; finally restores the old
        // locale for later tests.
        Locale.setDefault(Locale.KOREA)
        try {
            val current = WeatherDataParser().parse("""{"data":{"weather":[{"date":"2024-03-05",
                "astronomy":[{"sunrise":"06:45 AM","sunset":"06:10 PM"}],"hourly":[]}]}}""", null, GeoCoordinates(0.0, 0.0)).current!!
            // 06:45 AM to 06:10 PM is 11 h 25 min = 41 100 000 ms, and the empty hourly array must
            // not stop current from being built.
            assertEquals((11 * 60 + 25) * 60_000L, current.sunsetTime!! - current.sunriseTime!!)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
