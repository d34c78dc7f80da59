/*
 * Base for weather adapters, giving subclasses shared unit labels and placeholder text, plus a
 * helper that picks the temperature suffix.
 */
package mobi.cylerix.photoweather.storage.adapter;

import units.DegreeStyle;
import mobi.cylerix.photoweather.domain.model.TemperatureUnit;

public class WeatherBaseAdapter {

  protected static final String INCH                   = "in";
  protected static final String KPH                    = "km/h";
  protected static final String KNOT                   = "w.";
  protected static final String MM                     = "mm";
  protected static final String MPH                    = "mph";
  protected static final String HPA                    = "hPa";
  protected static final String PERCENT                = "%";
  protected static final String TEXT_PLACE_HOLDER      = "-";

  /**
   * Gets the temperature suffix.
   *
   * @param degreeStyle degree style
   * @param temperatureUnit temperature unit
   * @return the temperature suffix
   */
  protected String getTemperatureSuffix(DegreeStyle degreeStyle,
	TemperatureUnit temperatureUnit) {
    // Starts empty, which is also what any unlisted style or unit returns.
    String temperatureSuffix = "";

    switch (degreeStyle) {
      case NONE :
	temperatureSuffix = "";
	break;
      case SHORT :
	// SHORT gives the degree sign alone, the same for either unit.
	temperatureSuffix = String.valueOf('\u00B0');
	break;
      case LONG :
	// LONG adds the unit letter: FAHRENHEIT yields the degree sign followed by F, and any other
	// unit falls to the default and keeps the empty suffix.
	switch (temperatureUnit) {
	  case CELSIUS :
	    temperatureSuffix = String.valueOf("\u00B0C");
	    break;
	  case FAHRENHEIT :
	    temperatureSuffix = String.valueOf("\u00B0F");
	    break;
	  default :
	    break;
	}
	break;
      default :
	break;
    }

    return temperatureSuffix;
  }

}
