/*
 * Text view that shows the pressure string from each WeatherData update, with no formatting of its
 * own.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentPressure extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentPressure(Context context) {
        super(context);
    }

    public CurrentPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentPressure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        // The base update runs first, then the pressure string is shown exactly as WeatherData
        // returns it, with no unit added here.
        super.update(weatherData);
        setText(weatherData.getPressure());
    }
    /* END Methods */
}
