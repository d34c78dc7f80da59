/*
 * SVG view that shows an animated weather icon for the current Wunderground result. It draws once
 * from the provider's current model when created, and again whenever it is notified as an
 * observer. Each time, the result's icon name is mapped to an asset path in the anim set, with a
 * clear-sky animation passed as the fallback.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.Collections;

import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.DataProvider;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.appdal.providers.WundergroundProvider;
import mobi.cylerix.commonandroid.widget.svg.SVGView;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

public class CurrentWeatherAnimIcon extends SVGView implements WundergroundProvider.Observer {
    /* Constructors */
    public CurrentWeatherAnimIcon(Context context) {
        super(context);
    }

    public CurrentWeatherAnimIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentWeatherAnimIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CurrentWeatherAnimIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void onCreate(Context context, AttributeSet attrs) {
        super.onCreate(context, attrs);
        // update ignores its observable argument, so null is passed here to draw the provider's
        // present model at once instead of waiting for the next notification.
        update(null, DataProvider.getInstance().getWundergroundProvider().getModel());
    }

    @Override
    public void update(Observable<WundergroundProvider.Observer, WundergroundResult> observable, WundergroundResult object) {
        WeatherShotApplication application = (WeatherShotApplication) getContext().getApplicationContext();
        Settings settings = application.getSettings();
        WundergroundResultAdapter adapter = new WundergroundResultAdapter(object, settings);
        String weatherIcon = adapter.getWeatherIcon();
        // Handed to the icon repository as the default path for the anim set.
        String defaultImagePath = "weather_icons/anim/weather_icon_anim_clear.svg";
        String imagePath = application.getWundergroundIconsRepository()
                .getWeatherIcon("anim", weatherIcon, defaultImagePath);
        try {
            // An IOException from loading is printed and not rethrown, so the observer callback
            // returns normally.
            this.load(Collections.<String>singletonList(imagePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /* END Methods */
}
