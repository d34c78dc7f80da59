/*
 * Places from the platform Geocoder: the same four address parts as AddressResult, tagged
 * GEOCODER, so they rank by that provider under PROVIDER_COMPARATOR.
 */
package mobi.cylerix.appdal.model.geocoder;

import mobi.cylerix.appdal.model.AddressResult;
import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.PlaceProviderType;

/** An address from the platform's Geocoder. */
public class GeocoderResult extends AddressResult {

    public GeocoderResult(String province, String city, String countryCode, String country, String street) {
        super(province, city, countryCode, country, street);
    }

    public IPlace[] getPlaces() {
        return getPlaces(PlaceProviderType.GEOCODER);
    }
}
