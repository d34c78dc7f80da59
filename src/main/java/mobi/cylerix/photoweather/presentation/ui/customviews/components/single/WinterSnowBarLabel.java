/*
 * Builds a label of the form "temperature | place | country" on top of City. The text can be set
 * three ways: setBaseText with a caller-given place, a GeocoderResult callback, or a
 * GeocodingResult callback. The temperature source depends on the session. If the user picked a
 * date, the WorldWeatherOnline model for that date is used; otherwise the Wunderground current
 * model is used. prefix and suffix are rebuilt on every path and joined around baseText. The two
 * geocoder callbacks do nothing once textFromUser is set.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.appdal.model.GeocodingResult;
import mobi.cylerix.appdal.model.geocoder.GeocoderResult;
import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.GeocoderProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.data.repository.Settings;
import units.DegreeStyle;
import mobi.cylerix.photoweather.storage.adapter.GeocoderResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.GeocodingData;
import mobi.cylerix.photoweather.storage.adapter.GeocodingResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;
import mobi.cylerix.photoweather.text.CelsiusFormat;
import mobi.cylerix.photoweather.text.FahrenheitFormat;
import mobi.cylerix.photoweather.text.TemperatureFormat;

public class WinterSnowBarLabel extends City {
	/**
	 * The temperature followed by " | ". It is rewritten on each path and never read back except
	 * in the setText call.
	 */
	private String prefix;
	/**
	 * " | " followed by the country name.
	 */
	private String suffix;

	public WinterSnowBarLabel(Context context) {
		super(context);
	}

	public WinterSnowBarLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WinterSnowBarLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBaseText(String baseText) {
		this.baseText = baseText;
		WundergroundResult wundergroundResult = DataProvider.getInstance().getWundergroundProvider().getModel();
		WorldWeatherOnlineResult worldWeatherOnlineResult = DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel();
		Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
		Session session = ((WeatherShotApplication) getContext().getApplicationContext()).getSession();
		// The 0 is always replaced by one of the two branches below.
		int temperature = 0;
		// A user-chosen date switches to WorldWeatherOnline, with the session date passed so the
		// adapter can pick that day.
		if (!session.isDateFromUser()) {
			temperature = new WundergroundResultAdapter(wundergroundResult, settings).getTemperature();
		} else {
			temperature = new WorldWeatherOnlineResultAdapter(worldWeatherOnlineResult, settings, session.getDate()).getTemperature();
		}
		TemperatureFormat temperatureFormat = null;
		// Only FAHRENHEIT selects the Fahrenheit formatter; CELSIUS and any other unit use the
		// Celsius formatter.
		switch (settings.getTemperatureUnit()) {
			case CELSIUS:
				temperatureFormat = new CelsiusFormat(temperature);
				break;
			case FAHRENHEIT:
				temperatureFormat = new FahrenheitFormat(temperature);
				break;
			default:
				temperatureFormat = new CelsiusFormat(temperature);
				break;
		}
		// The formatted value of the chosen formatter becomes the prefix.
		prefix = temperatureFormat.getValueDegree() + " | ";
		// Here the country comes from the geocoder provider's current model, not from the caller's
		// text. The place and the country can therefore come from different sources.
		suffix = " | " + new GeocoderResultAdapter(DataProvider.getInstance().getGeocoderProvider().getModel(), getResources()).getCountry();
		setText(prefix + baseText + suffix);
	}

	@Override
	public void update(Observable<GeocoderProvider.Observer, GeocoderResult> observable, GeocoderResult data) {
		// Same temperature logic as setBaseText. The difference is that city and country both come
		// from the incoming result.
		if (!textFromUser) {
			WundergroundResult wundergroundResult = DataProvider.getInstance().getWundergroundProvider().getModel();
			WorldWeatherOnlineResult worldWeatherOnlineResult = DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel();
			Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
			Session session = ((WeatherShotApplication) getContext().getApplicationContext()).getSession();
			int temperature = 0;
			if (!session.isDateFromUser()) {
				temperature = new WundergroundResultAdapter(wundergroundResult, settings).getTemperature();
			} else {
				temperature = new WorldWeatherOnlineResultAdapter(worldWeatherOnlineResult, settings, session.getDate()).getTemperature();
			}
			TemperatureFormat temperatureFormat = null;
			switch (settings.getTemperatureUnit()) {
				case CELSIUS:
					temperatureFormat = new CelsiusFormat(temperature);
					break;
				case FAHRENHEIT:
					temperatureFormat = new FahrenheitFormat(temperature);
					break;
				default:
					temperatureFormat = new CelsiusFormat(temperature);
					break;
			}
			prefix = temperatureFormat.getValueDegree() + " | ";
			GeocoderResultAdapter adapter = new GeocoderResultAdapter(data, getResources());
			// Storing the city in baseText keeps it available to the inherited City state.
			baseText = adapter.getCity();
			suffix = " | " + adapter.getCountry();
			setText(prefix + baseText + suffix);
		}
	}

	@Override
	public void update(Observable observable, GeocodingResult result) {
		if (!textFromUser) {
			WundergroundResult wundergroundResult = DataProvider.getInstance().getWundergroundProvider().getModel();
			WorldWeatherOnlineResult worldWeatherOnlineResult = DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel();
			Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
			Session session = ((WeatherShotApplication) getContext().getApplicationContext()).getSession();
			String current = null;
			if (!session.isDateFromUser()) {
				current = new WundergroundResultAdapter(wundergroundResult, settings).getCurrentTemperature(DegreeStyle.SHORT);
			} else {
				current = new WorldWeatherOnlineResultAdapter(worldWeatherOnlineResult, settings, session.getDate()).getCurrentTemperature(DegreeStyle.SHORT);
			}
			prefix = current + " | ";
			// Typed as the GeocodingData interface. Only getCity and getCountry are used.
			GeocodingData adapter = new GeocodingResultAdapter(result, getResources());
			baseText = adapter.getCity();
			suffix = " | " + adapter.getCountry();
			setText(prefix + baseText + suffix);
		}
	}
}
