/*
 * Abstract auto-resizing text view that feeds weather data to subclasses through the hook
 * update(WeatherData). It implements both provider observer interfaces. The WorldWeatherOnline
 * callback forwards only when the session has a user-chosen date, and the Wunderground callback
 * forwards only when it does not. The initial pull happens in the onCreate override and again on
 * each refresh, with models read from the DataProvider singleton. Subclasses such as the wind and
 * forecast views call super.update first and then set their own text.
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
import mobi.cylerix.commonandroid.widget.AutoResizeTextView;
import mobi.cylerix.commonjava.base.Refreshable;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

public abstract class WundergroundTextViewBase extends AutoResizeTextView implements
		WundergroundProvider.Observer, WorldWeatherOnlineProvider.Observer, Refreshable {

	public WundergroundTextViewBase(Context context) {
		super(context);
	}

	public WundergroundTextViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WundergroundTextViewBase(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onCreate(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// The parent's setup runs before the first update, so the view is configured before any
		// subclass sets text.
		super.onCreate(context, attrs, defStyle, defStyleRes);
		// Both models are pulled with a null observable. The session flag lets only one of them
		// reach the hook.
		update(null, DataProvider.getInstance().getWundergroundProvider().getModel());
		update(null, DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel());
	}

	@Override
	public void refresh() {
		// refresh re-reads the cached models rather than waiting for a provider push.
		update(null, DataProvider.getInstance().getWundergroundProvider().getModel());
		update(null, DataProvider.getInstance().getWorldWeatherOnlineProvider().getModel());
	}

	@Override
	public void update(Observable<WorldWeatherOnlineProvider.Observer, WorldWeatherOnlineResult> observable, WorldWeatherOnlineResult data) {
		Context context = getContext().getApplicationContext();
		if (context instanceof WeatherShotApplication) {
			Session session = ((WeatherShotApplication) context).getSession();
			if (session.isDateFromUser()) {
				Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
				// The session date goes to the adapter so it reports that day's values.
				update(new WorldWeatherOnlineResultAdapter(data, settings, session.getDate()));
			}
		}
	}

	@Override
	public void update(Observable<WundergroundProvider.Observer, WundergroundResult> observable, WundergroundResult data) {
		Context context = getContext().getApplicationContext();
		// When the application context is not WeatherShotApplication, neither callback reaches the
		// hook and the text stays unchanged.
		if (context instanceof WeatherShotApplication && !((WeatherShotApplication) context).getSession().isDateFromUser()) {
			Settings settings = ((WeatherShotApplication) getContext().getApplicationContext()).getSettings();
			update(new WundergroundResultAdapter(data, settings));
		}
	}

	/**
	 * Empty by default, so the subclasses' super.update(data) calls do nothing.
	 */
	protected void update(WeatherData data) {
	}
}
