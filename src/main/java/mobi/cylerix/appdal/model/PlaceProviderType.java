/*
 * The five sources a place result can come from, stored as its provider.
 */
package mobi.cylerix.appdal.model;

public enum PlaceProviderType {
    GOOGLE_GEOCODING, FOURSQUARE_PLACE_SEARCH,
    GEOCODER, PLACE_LIKELIHOOD,
    GOOGLE_PLACE_SEARCH
}
