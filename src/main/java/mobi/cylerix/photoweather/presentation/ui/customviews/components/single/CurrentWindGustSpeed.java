/*
 * Shows the wind gust speed from the forwarded weather data in the user's chosen wind unit,
 * followed by that unit's label. The base class calls update with a weather adapter, and this
 * override does all the work. The KPH branch prints the value unchanged and every other branch
 * converts it with a kilometres-per-hour converter, so the value is treated as km/h.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import mobi.cylerix.commonjava.math.UnitConverter;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentWindGustSpeed extends WundergroundTextViewBase {

	public CurrentWindGustSpeed(Context context) {
		super(context);
	}

	public CurrentWindGustSpeed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrentWindGustSpeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void update(WeatherData data) {
		super.update(data);
		// Stays null when the application context is not WeatherShotApplication, and setText then
		// gets null.
		String output = null;
		Context context = getContext().getApplicationContext();
		if (context instanceof WeatherShotApplication) {
			Settings settings = ((WeatherShotApplication) context).getSettings();
			int windGust = data.getWindGustSpeedValue();
			switch (settings.getWindSpeedUnit()) {
				case KPH:
					output = String.valueOf(windGust);
					break;
				case MPH:
					// The int cast drops the fraction, so 10 km/h (about 6.2 mph) shows as 6.
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR.convert(Double.valueOf(windGust)));
					break;
				case MPS:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND.convert(Double.valueOf(windGust)));
					break;
				case KTS:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_KNOT.convert(Double.valueOf(windGust)));
					break;
				case BEAUFORT:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_BEAUFORT.convert(Double.valueOf(windGust)));
					break;
				// Any unit without its own case shows the raw figure, as KPH does.
				default:
					output = String.valueOf(windGust);
					break;
			}
			Resources resources = getResources();
			// The unit's getId() is used as a string resource id. The label is joined to the
			// digits with no space added here.
			output = output + resources.getString(settings.getWindSpeedUnit().getId());
		}
		setText(output);
	}
}
