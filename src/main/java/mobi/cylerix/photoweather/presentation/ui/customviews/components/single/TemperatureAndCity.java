/*
 * Shows the current temperature with a degree sign, a space, then the place text, as in "21°
 * Oslo". Both setBaseText and the geocoder callback build the same string. In both, the
 * temperature is read from the Wunderground provider's current model, whatever date the session
 * holds. baseText and textFromUser are not declared here, so they are inherited.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.GeocoderProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

public class TemperatureAndCity extends City {
	private static final String SEPARATOR = " ";

	/**
	 * The last temperature prefix, for example "21°". Both methods overwrite it.
	 */
	private String additionalText;

	public TemperatureAndCity(Context context) {
		super(context);
	}

	public TemperatureAndCity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TemperatureAndCity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBaseText(String baseText) {
		this.baseText = baseText;
		WundergroundResult wundergroundResult = DataProvider.getInstance().getWundergroundProvider().getModel();
		// Casts without a check, so the application context must be WeatherShotApplication or this
		// throws ClassCastException.
		Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
		String output = null;
		// A temperature of 21 gives "21°" here, and with baseText "Oslo" the view shows "21°
		// Oslo".
		output = new WundergroundResultAdapter(wundergroundResult, settings).getTemperature() + "\u00B0";
		additionalText = output;
		setText(additionalText + SEPARATOR + baseText);
	}

	@Override
	public void update(Observable<GeocoderProvider.Observer, GeocoderResult> observable, GeocoderResult data) {
		// Once the user has set their own text, geocoder results are ignored and the text stays as
		// it is.
		if (!textFromUser) {
			GeocoderResultAdapter adapter = new GeocoderResultAdapter(data, getResources());
			// The geocoded city replaces baseText, so a later setBaseText call overwrites it
			// again.
			baseText = adapter.getCity();
			WundergroundResult wundergroundResult = DataProvider.getInstance().getWundergroundProvider().getModel();
			Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
			String output = null;
			output = new WundergroundResultAdapter(wundergroundResult, settings).getTemperature() + "\u00B0";
			additionalText = output;
			setText(additionalText + SEPARATOR + baseText);
		}
	}
}
