/*
 * Text view that shows the relative humidity string from each WeatherData update, with no
 * formatting of its own.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentHumidity extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentHumidity(Context context) {
        super(context);
    }

    public CurrentHumidity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentHumidity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        // The base update runs before the text is replaced, and the humidity string is shown
        // exactly as returned, with no unit added here.
        super.update(weatherData);
        setText(weatherData.getRelativeHumidity());
    }
    /* END Methods */
}
