/*
 * Wraps a geocoder result that may be null as GeocodingData: with a result each getter passes the
 * wrapped value through, and without one it returns a fallback.
 */
package mobi.cylerix.photoweather.storage.adapter;

import android.content.res.Resources;

import java.util.Locale;

import mobi.cylerix.appdal.model.IPlace;
import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.photoweather.R;

public class GeocoderResultAdapter implements GeocodingData {

  private static final String  TEXT_PLACE_HOLDER = "-";

  private final GeocoderResult data;
  private final Resources      resources;

  public GeocoderResultAdapter(GeocoderResult data,
			       Resources resources) {
    this.data = data;
    this.resources = resources;
  }

  private boolean isNotNull(Object object) {
    return object != null;
  }

  @Override
  public String getCity() {
    // The fallback text is looked up on every call, even when a result is present and the lookup
    // goes unused.
    String iAmHere = resources.getString(R.string.i_am_here);

    return (isNotNull(data)) ? data.getCity() : iAmHere;
  }

  @Override
  public String getCountry() {
    // With no result the default locale names the country; for example an English locale in the
    // United States gives "United States" here and "US" from getCountryCode below.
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
