// Device stand-in for the platform geocoder (the device's geocoding service, which Robolectric
// lacks: its Geocoder finds no address): a small table of named places with their coordinates,
// admin area and country. A point gives the nearest place; a name gives the places whose name,
// admin area or country holds it. The launcher's Geocoder shadow (src/test/java/launcher) hands
// the app's Geocoder calls to it.
package robodevice

import android.location.Address
import java.util.Locale

object Places {
    private class Place(val name: String, val admin: String, val country: String, val code: String, val lat: Double, val lon: Double)

    /**
     * A fixed table answers in place of the geocoding service, so any point gets the nearest
     * entry, however far away it is, whereas the platform Geocoder may find no address; no range
     * check is made on the coordinates either, whereas Geocoder.getFromLocation throws
     * IllegalArgumentException for a latitude outside -90..90 or a longitude outside -180..180.
     */
    private val table = listOf(
        Place("Paris", "Île-de-France", "France", "FR", 48.8566, 2.3522),
        Place("Lyon", "Auvergne-Rhône-Alpes", "France", "FR", 45.7640, 4.8357),
        Place("Marseille", "Provence-Alpes-Côte d'Azur", "France", "FR", 43.2965, 5.3698),
        Place("London", "England", "United Kingdom", "GB", 51.5074, -0.1278),
        Place("Edinburgh", "Scotland", "United Kingdom", "GB", 55.9533, -3.1883),
        Place("Dublin", "Leinster", "Ireland", "IE", 53.3498, -6.2603),
        Place("Madrid", "Community of Madrid", "Spain", "ES", 40.4168, -3.7038),
        Place("Barcelona", "Catalonia", "Spain", "ES", 41.3874, 2.1686),
        Place("Lisbon", "Lisbon", "Portugal", "PT", 38.7223, -9.1393),
        Place("Rome", "Lazio", "Italy", "IT", 41.9028, 12.4964),
        Place("Milan", "Lombardy", "Italy", "IT", 45.4642, 9.1900),
        Place("Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050),
        Place("Munich", "Bavaria", "Germany", "DE", 48.1351, 11.5820),
        Place("Amsterdam", "North Holland", "Netherlands", "NL", 52.3676, 4.9041),
        Place("Brussels", "Brussels-Capital", "Belgium", "BE", 50.8503, 4.3517),
        Place("Zurich", "Zurich", "Switzerland", "CH", 47.3769, 8.5417),
        Place("Vienna", "Vienna", "Austria", "AT", 48.2082, 16.3738),
        Place("Prague", "Prague", "Czechia", "CZ", 50.0755, 14.4378),
        Place("Warsaw", "Masovian", "Poland", "PL", 52.2297, 21.0122),
        Place("Stockholm", "Stockholm", "Sweden", "SE", 59.3293, 18.0686),
        Place("Oslo", "Oslo", "Norway", "NO", 59.9139, 10.7522),
        Place("Helsinki", "Uusimaa", "Finland", "FI", 60.1699, 24.9384),
        Place("Athens", "Attica", "Greece", "GR", 37.9838, 23.7275),
        Place("Istanbul", "Istanbul", "Türkiye", "TR", 41.0082, 28.9784),
        Place("Cairo", "Cairo", "Egypt", "EG", 30.0444, 31.2357),
        Place("Nairobi", "Nairobi", "Kenya", "KE", -1.2921, 36.8219),
        Place("Cape Town", "Western Cape", "South Africa", "ZA", -33.9249, 18.4241),
        Place("Dubai", "Dubai", "United Arab Emirates", "AE", 25.2048, 55.2708),
        Place("Mumbai", "Maharashtra", "India", "IN", 19.0760, 72.8777),
        Place("Delhi", "Delhi", "India", "IN", 28.7041, 77.1025),
        Place("Bangkok", "Bangkok", "Thailand", "TH", 13.7563, 100.5018),
        Place("Singapore", "Singapore", "Singapore", "SG", 1.3521, 103.8198),
        Place("Beijing", "Beijing", "China", "CN", 39.9042, 116.4074),
        Place("Seoul", "Seoul", "South Korea", "KR", 37.5665, 126.9780),
        Place("Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503),
        Place("Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093),
        Place("Auckland", "Auckland", "New Zealand", "NZ", -36.8485, 174.7633),
        Place("New York", "New York", "United States", "US", 40.7128, -74.0060),
        Place("Chicago", "Illinois", "United States", "US", 41.8781, -87.6298),
        Place("San Francisco", "California", "United States", "US", 37.7749, -122.4194),
        Place("Los Angeles", "California", "United States", "US", 34.0522, -118.2437),
        Place("Toronto", "Ontario", "Canada", "CA", 43.6532, -79.3832),
        Place("Mexico City", "Mexico City", "Mexico", "MX", 19.4326, -99.1332),
        Place("São Paulo", "São Paulo", "Brazil", "BR", -23.5505, -46.6333),
        Place("Buenos Aires", "Buenos Aires", "Argentina", "AR", -34.6037, -58.3816),
    )

    /** The place nearest to the point (at most [max] addresses: the nearest alone). */
    @JvmStatic
    fun fromLocation(latitude: Double, longitude: Double, max: Int, locale: Locale): List<Address> =
        if (max < 1) emptyList() else listOf(address(table.minBy { distance(it, latitude, longitude) }, locale))

    /** The places whose name, admin area or country holds [name] (at most [max]), a place of that very name first. */
    @JvmStatic
    fun fromLocationName(name: String, max: Int, locale: Locale): List<Address> {
        val query = name.trim()
        if (query.isEmpty()) return emptyList()
        // A name is matched by a plain case-insensitive substring test on three fields, not by
        // free-text geocoding: "California" gives San Francisco, then Los Angeles, in table order,
        // since neither bears that name.
        return table.filter { place -> listOf(place.name, place.admin, place.country).any { it.contains(query, ignoreCase = true) } }
            .sortedBy { if (it.name.equals(query, ignoreCase = true)) 0 else 1 }
            .take(max).map { address(it, locale) }
    }

    private fun address(place: Place, locale: Locale) = Address(locale).apply {
        featureName = place.name
        locality = place.name
        adminArea = place.admin
        countryName = place.country
        countryCode = place.code
        latitude = place.lat
        longitude = place.lon
        setAddressLine(0, "${place.name}, ${place.admin}, ${place.country}")
    }

    /** Great-circle distance in radians. */
    private fun distance(place: Place, latitude: Double, longitude: Double): Double {
        val p1 = Math.toRadians(place.lat)
        val p2 = Math.toRadians(latitude)
        val dl = Math.toRadians(longitude - place.lon)
        val a = Math.sin((p2 - p1) / 2).let { it * it } + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2).let { it * it }
        return 2 * Math.asin(Math.sqrt(a))
    }
}
