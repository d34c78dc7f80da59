/*
 * Holds the parts of one address as mutable strings, set either by the full constructor or through
 * the empty constructor and the setters. getPlaces turns them into places tagged with a provider
 * that each subclass passes in.
 */
package mobi.cylerix.appdal.model;

import java.util.ArrayList;
import java.util.List;

/** A reverse-geocoded address: its parts are the places that one provider found. */
public class AddressResult {

    private String province;
    private String city;
    private String countryCode;
    private String country;
    private String street;

    public AddressResult() {
    }

    public AddressResult(String province, String city, String countryCode, String country, String street) {
        this.province = province;
        this.city = city;
        this.countryCode = countryCode;
        this.country = country;
        this.street = street;
    }

    /**
     * Builds four places in a fixed order (street, city, province, country), each typed as in the
     * Geocoding API. A null part still yields a place with a null name, which
     * IPlace.REMOVE_IF_NULL_OR_EMPTY matches. The country code goes into no place.
     */
    protected IPlace[] getPlaces(PlaceProviderType provider) {
        List<IPlace> places = new ArrayList<>();
        places.add(new PlaceImpl(street, "route", provider));
        places.add(new PlaceImpl(city, "locality", provider));
        places.add(new PlaceImpl(province, "administrative_area_level_1", provider));
        places.add(new PlaceImpl(country, "country", provider));
        return places.toArray(new IPlace[0]);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
