/*
 * Text view that shows the altitude string from each WeatherData update, with no formatting of its
 * own.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentAltitude extends WundergroundTextViewBase {
    /* Constructors */
    public CurrentAltitude(Context context) {
        super(context);
    }

    public CurrentAltitude(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentAltitude(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void update(WeatherData weatherData) {
        // The base update runs first, then the altitude text replaces whatever the view showed,
        // with no empty-value check here.
        super.update(weatherData);
        setText(weatherData.getAltitude());
    }
    /* END Methods */
}
