/*
 * Text view that shows the UV text from each WeatherData update with its first letter capitalized.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

import org.apache.commons.lang3.StringUtils;

public class CurrentUV extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentUV(Context context) {
        super(context);
    }

    public CurrentUV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentUV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        // capitalize upper-cases only the first character, so "high" shows as "High", and null or
        // empty text passes through unchanged.
        super.update(weatherData);
        setText(StringUtils.capitalize(weatherData.getUV()));
    }
    /* END Methods */
}
