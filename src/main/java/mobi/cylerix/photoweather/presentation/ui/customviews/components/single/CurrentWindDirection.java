/*
 * Text view that shows the 16-point wind direction text from each WeatherData update with its
 * first letter capitalized.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

import org.apache.commons.lang3.StringUtils;

public class CurrentWindDirection extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentWindDirection(Context context) {
        super(context);
    }

    public CurrentWindDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentWindDirection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        super.update(weatherData);
        // capitalize changes only the first character, so "nne" becomes "Nne", and null or empty
        // text passes through unchanged.
        setText(StringUtils.capitalize(weatherData.getWindDir16Point()));
    }
    /* END Methods */
}
