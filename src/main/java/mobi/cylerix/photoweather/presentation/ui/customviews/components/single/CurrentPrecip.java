/*
 * Text view that shows the precipitation text from each WeatherData update with its first letter
 * capitalized.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

import org.apache.commons.lang3.StringUtils;

public class CurrentPrecip extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentPrecip(Context context) {
        super(context);
    }

    public CurrentPrecip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentPrecip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        // capitalize changes only the first character, so "light rain" becomes "Light rain", and a
        // null or empty value passes through unchanged.
        super.update(weatherData);
        setText(StringUtils.capitalize(weatherData.getPrecip()));
    }
    /* END Methods */
}
