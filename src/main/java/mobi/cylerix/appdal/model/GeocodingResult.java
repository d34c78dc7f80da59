package mobi.cylerix.appdal.model;

/** An address from Google's Geocoding API. */
public class GeocodingResult extends AddressResult {

    public IPlace[] getPlaces() {
        return getPlaces(PlaceProviderType.GOOGLE_GEOCODING);
    }
}
