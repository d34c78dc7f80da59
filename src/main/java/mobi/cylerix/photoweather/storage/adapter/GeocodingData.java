/*
 * Location fields a geocoding adapter exposes: city, country and its code, places, province and
 * street.
 */
package mobi.cylerix.photoweather.storage.adapter;

import mobi.cylerix.appdal.model.IPlace;

public interface GeocodingData {

  String getCity();

  String getCountry();

  String getCountryCode();

  IPlace[] getPlaces();

  String getProvince();

  String getStreet();

}
