/*
 * Abstract image view that listens to two weather providers and hands one of them, wrapped as
 * WeatherData, to the subclass hook update(WeatherData). The session's date flag picks the source.
 * With a user-chosen date only the WorldWeatherOnline callback reaches the hook; otherwise only
 * the Wunderground callback does. Because of that, pulling both models in a row reaches the hook
 * once when the application context is WeatherShotApplication, and not at all otherwise.
 * Construction and refresh both pull the current models from the DataProvider singleton.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.appdal.providers.WorldWeatherOnlineProvider;
import mobi.cylerix.appdal.providers.WundergroundProvider;
import mobi.cylerix.commonandroid.widget.ClipImageView;
import mobi.cylerix.commonjava.base.Refreshable;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

public abstract class WundergroundImageViewBase extends ClipImageView implements
		WundergroundProvider.Observer, WorldWeatherOnlineProvider.Observer, Refreshable {

	public WundergroundImageViewBase(Context context) {
		super(context);
		// Every constructor calls onCreate after super, so the hook first runs inside the
		// constructor, before any subclass field initialisers have run.
		onCreate(context, null, 0);
	}

	public WundergroundImageViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context, attrs, 0);
	}

	public WundergroundImageViewBase(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context, attrs, defStyle);
	}

	@Override
	protected void onCreate(Context context, AttributeSet attrs, int defStyle) {
		// The null observable marks a pull of the cached model rather than a provider push.
		// Neither callback reads it.
		update(null, DataProvider.getInstance().getWundergroundProvider().getModel());
		update(null, DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel());
	}

	@Override
	public void refresh() {
		// refresh repeats the same pull, so any change to the session date or to settings shows up
		// on the next call.
		update(null, DataProvider.getInstance().getWundergroundProvider().getModel());
		update(null, DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel());
	}

	@Override
	public void update(Observable<WorldWeatherOnlineProvider.Observer, WorldWeatherOnlineResult> observable, WorldWeatherOnlineResult data) {
		Context context = getContext().getApplicationContext();
		if (context instanceof WeatherShotApplication) {
			Session session = ((WeatherShotApplication) context).getSession();
			// Wunderground data is skipped here, and WorldWeatherOnline data is skipped in the
			// other callback; each ignores the mode that belongs to the other.
			if (session.isDateFromUser()) {
				Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
				update(new WorldWeatherOnlineResultAdapter(data, settings, session.getDate()));
			}
		}
	}

	@Override
	public void update(Observable<WundergroundProvider.Observer, WundergroundResult> observable, WundergroundResult data) {
		Context context = getContext().getApplicationContext();
		// Both conditions are in one test: the application type is checked first, so the cast
		// cannot fail.
		if (context instanceof WeatherShotApplication && !((WeatherShotApplication) context).getSession().isDateFromUser()) {
			Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
			update(new WundergroundResultAdapter(data, settings));
		}
	}

	/**
	 * Empty by default. Subclasses override it to draw from the adapter.
	 */
	protected void update(WeatherData data) {
	}
}
