/*
 * Checks how AddressFormatter picks an area name and a country name from a UK-locale Address. In
 * England, locality comes first, then the area in the address line before the postal code, then
 * adminArea. Outside England, adminArea is used. For the country, a United States address shows
 * its state, and other countries show the country name.
 */
package app.places

import android.app.Application
import android.location.Address
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddressFormatterTest {

    /**
     * Builds a UK-locale Address and lets each case set only the fields it needs.
     */
    private fun address(block: Address.() -> Unit) = Address(Locale.UK).apply(block)

    @Test
    fun englandFallsBackFromLocalityToPostalCodeSegmentToAdminArea() {
        assertEquals("Leeds", AddressFormatter.resolveAreaName(address { adminArea = "England"; locality = "Leeds" }))
        // With no locality, the town is taken from the address line, which holds "London" before
        // the postal code.
        assertEquals("London", AddressFormatter.resolveAreaName(address {
            adminArea = "England"; postalCode = "NW1 8QL"; setAddressLine(0, "London NW1 8QL, UK")
        }))
        // With only adminArea set, the area name falls back to it.
        assertEquals("England", AddressFormatter.resolveAreaName(address { adminArea = "England" }))
        assertEquals("Bavaria", AddressFormatter.resolveAreaName(address { adminArea = "Bavaria" }))
    }

    @Test
    fun unitedStatesShowsTheState() {
        assertEquals("Texas", AddressFormatter.resolveCountryName(address { countryName = "United States"; adminArea = "Texas" }))
        // Outside the United States, adminArea is ignored and the country name is shown.
        assertEquals("France", AddressFormatter.resolveCountryName(address { countryName = "France"; adminArea = "Normandy" }))
    }
}
