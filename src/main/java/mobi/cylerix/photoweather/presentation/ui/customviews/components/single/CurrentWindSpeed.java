/*
 * Shows the sustained wind speed in the user's wind unit with the unit label appended, rebuilt
 * each time the base class forwards new weather data. The value is treated as km/h: KPH prints it
 * as is, and MPH, MPS, KTS and BEAUFORT pass it through the matching kilometres-per-hour
 * converter. Unit choice and label both come from the application's Settings.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import mobi.cylerix.commonjava.math.UnitConverter;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentWindSpeed extends WundergroundTextViewBase {

	public CurrentWindSpeed(Context context) {
		super(context);
	}

	public CurrentWindSpeed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurrentWindSpeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void update(WeatherData data) {
		super.update(data);
		// Left null if the application context is not WeatherShotApplication, so the view is given
		// null text.
		String output = null;
		Context context = getContext().getApplicationContext();
		if (context instanceof WeatherShotApplication) {
			Settings settings = ((WeatherShotApplication) context).getSettings();
			int windSpeed = data.getWindSpeedValue();
			switch (settings.getWindSpeedUnit()) {
				case KPH:
					output = String.valueOf(windSpeed);
					break;
				case MPH:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR.convert(Double.valueOf(windSpeed)));
					break;
				case MPS:
					// Truncating cast, so 20 km/h (about 5.6 m/s) shows as 5.
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_METERS_PER_SECOND.convert(Double.valueOf(windSpeed)));
					break;
				case KTS:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_KNOT.convert(Double.valueOf(windSpeed)));
					break;
				case BEAUFORT:
					output = String.valueOf((int) UnitConverter.KILOMETERS_PER_HOUR_TO_BEAUFORT.convert(Double.valueOf(windSpeed)));
					break;
				// Unlisted units fall back to the unconverted number.
				default:
					output = String.valueOf(windSpeed);
					break;
			}
			Resources resources = getResources();
			// The label resource comes from the same unit read by the switch.
			output = output + resources.getString(settings.getWindSpeedUnit().getId());
		}
		setText(output);
	}
}
