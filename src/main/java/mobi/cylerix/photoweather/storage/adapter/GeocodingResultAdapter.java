/*
 * Adapts a GeocodingResult that may be null to GeocodingData, returning the result's own fields
 * when present and fallbacks otherwise.
 */
package mobi.cylerix.photoweather.storage.adapter;

import android.content.res.Resources;

import java.util.Locale;

import mobi.cylerix.appdal.model.GeocodingResult;
import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.photoweather.R;

public class GeocodingResultAdapter implements GeocodingData {

  /**
   * Fallback for province and street when there is no result.
   */
  private static final String  TEXT_PLACE_HOLDER = "-";

  private final GeocodingResult data;
  private final Resources       resources;

  public GeocodingResultAdapter(GeocodingResult data,
				Resources resources) {
    this.data = data;
    this.resources = resources;
  }

  private boolean isNotNull(Object object) {
    return object != null;
  }

  @Override
  public String getCity() {
    String iAmHere = resources.getString(R.string.i_am_here);

    // Without a result the city falls back to the i_am_here string resource, which is fetched on
    // each call regardless.
    return (isNotNull(data)) ? data.getCity() : iAmHere;
  }

  @Override
  public String getCountry() {
    String localeCountry = Locale.getDefault().getDisplayCountry();

    return (isNotNull(data)) ? data.getCountry() : localeCountry;
  }

  @Override
  public String getCountryCode() {
    String localeCountryCode = Locale.getDefault().getCountry();

    return (isNotNull(data)) ? data.getCountryCode() : localeCountryCode;
  }

  @Override
  public IPlace[] getPlaces() {
    // A fresh empty array is built on every call, so the no-result case gives zero places instead
    // of null.
    IPlace[] emptyIPlaceArray = new IPlace[0];

    return (isNotNull(data)) ? data.getPlaces() : emptyIPlaceArray;
  }

  @Override
  public String getProvince() {
    return (isNotNull(data)) ? data.getProvince() : TEXT_PLACE_HOLDER;
  }

  @Override
  public String getStreet() {
    return (isNotNull(data)) ? data.getStreet() : TEXT_PLACE_HOLDER;
  }

}
