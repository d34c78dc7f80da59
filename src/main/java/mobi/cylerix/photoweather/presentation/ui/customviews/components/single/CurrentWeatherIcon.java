/*
 * Image view that shows a static weather icon from a named icon set, choosing its condition from
 * one of two weather sources. WorldWeatherOnline results are used only when the session date was
 * picked by the user, Wunderground results only when it was not, and neither is applied once
 * valueFromUser is set. Each path derives a condition name, prefixes it with nt_ when the
 * reference time falls outside daylight, stores it, and loads the matching asset through
 * ImageLoader. setWeatherCondition skips all of this and loads a given condition directly.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.examples.imageloaderlibrary.ImageLoader;
import com.examples.imageloaderlibrary.imagesource.AssetImageSource;
import com.examples.imageloaderlibrary.task.ImageLoadingOptions;
import com.examples.imageloaderlibrary.util.ImageSize;

import java.util.Date;

import mobi.cylerix.appdal.model.world_weather_online.WorldWeatherOnlineResult;
import mobi.cylerix.appdal.model.wunderground.WundergroundResult;
import mobi.cylerix.appdal.providers.Observable;
import mobi.cylerix.appdal.providers.WorldWeatherOnlineProvider;
import mobi.cylerix.appdal.providers.WundergroundProvider;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Session;
import mobi.cylerix.photoweather.data.repository.Settings;
import mobi.cylerix.photoweather.data.repository.WorldWeatherOnlineWeatherCodeToWundergroundWeatherConditionRepositoryImpl;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;
import mobi.cylerix.photoweather.storage.adapter.WorldWeatherOnlineResultAdapter;
import mobi.cylerix.photoweather.storage.adapter.WundergroundResultAdapter;

import org.apache.commons.lang3.ObjectUtils;

public class CurrentWeatherIcon extends WundergroundImageViewBase {
    /**
     * Icon set name from the layout attribute, or "default" when none is given.
     */
    private String weatherIconSet;
    private boolean valueFromUser = false;
    /**
     * Last condition passed to the loader; it can be null when a source yields no condition.
     */
    private String weatherCondition;
    /* Constructors */
    public CurrentWeatherIcon(Context context) {
        super(context);
    }

    public CurrentWeatherIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentWeatherIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    private void loadIconByWeatherCondition(String weatherCondition){
        WeatherShotApplication application =
                (WeatherShotApplication) getContext().getApplicationContext();
        // The repository turns the set and condition into an asset path, which is read from the
        // app's assets below.
        String imagePath =
                application.getWundergroundIconsRepository().getWeatherIcon(weatherIconSet, weatherCondition);
        // Original size with both caches skipped, so every call decodes the asset again instead of
        // reusing an earlier bitmap.
        ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .targetSize(ImageSize.ORIGINAL)
                .skipMemoryCache()
                .skipDiskCache()
                .build();
        ImageLoader.getInstance().display(
                new AssetImageSource(
                        getResources().getAssets(),
                        imagePath),
                options,
                this,
                getResources());
    }

    private String transformConditionDependsOfSunriseAndSunset(String condition, Date now, Date sunrise, Date sunset){
        StringBuilder conditionBuilder;
        // Night is any time not strictly between sunrise and sunset. With sunrise 06:00 and sunset
        // 20:00, "clear" at 22:00 becomes "nt_clear", and at exactly 06:00 after() is false, so
        // that counts as night too.
        if (!(now.after(sunrise) && now.before(sunset))){
            // Checking for an existing nt_ prefix keeps the result from becoming nt_nt_.
            if (!condition.startsWith("nt_")) {
                conditionBuilder = new StringBuilder();
                condition = conditionBuilder
                        .append("nt_")
                        .append(condition)
                        .toString();
            }
        }
        return condition;
    }

    private void updateFieldFromTypedArray(TypedArray attributeSet){
        // Index 0 of the CurrentWeatherIcon styleable.
        if (attributeSet.hasValue(0)) {
            weatherIconSet = attributeSet.
                    getString(0);
        } else {
            weatherIconSet = "default";
        }
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public String getWeatherIconSet() {
        return weatherIconSet;
    }

    public boolean isValueFromUser() {
        return valueFromUser;
    }

    @Override
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read and recycled before the base onCreate, so weatherIconSet is already
        // assigned when the base onCreate runs.
        TypedArray attributeSet = context.obtainStyledAttributes(attrs,
                R.styleable.CurrentWeatherIcon, defStyleAttr, 0);
        updateFieldFromTypedArray(attributeSet);
        attributeSet.recycle();
        super.onCreate(context, attrs, defStyleAttr);
    }

    public void setValueFromUser(boolean valueFromUser) {
        // Only gates both update methods; no icon is reloaded here.
        this.valueFromUser = valueFromUser;
    }

    public void setWeatherCondition(String weatherCondition) {
        // Loads immediately whatever valueFromUser is; with valueFromUser still false, a later
        // update can replace this condition.
        this.weatherCondition = weatherCondition;
        loadIconByWeatherCondition(this.weatherCondition);
    }

    @Override
    public void update(Observable<WorldWeatherOnlineProvider.Observer, WorldWeatherOnlineResult> observable, WorldWeatherOnlineResult object) {
        super.update(observable, object);
        if (!valueFromUser) {
            WeatherShotApplication application =
                    (WeatherShotApplication) getContext().getApplicationContext();
            Session session = application.getSession();
            // This source applies only when the user picked a date, and the Wunderground update
            // covers the opposite case, so at most one of the two drives the icon for a given
            // session state.
            if (session.isDateFromUser()) {
                Settings settings = application.getSettings();
                WeatherData weatherData =
                        new WorldWeatherOnlineResultAdapter(object, settings, session.getDate());
                String weatherIcon = weatherData.getWeatherIcon();
                // A null icon value leaves code 0, and a non-numeric one is printed and also
                // leaves 0, which is then looked up like any other code.
                int weatherCode = 0;
                if (weatherIcon != null) {
                    try {
                        weatherCode = Integer.parseInt(weatherIcon);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                WorldWeatherOnlineWeatherCodeToWundergroundWeatherConditionRepositoryImpl worldWeatherOnlineCodeToconditionRepository =
                        new WorldWeatherOnlineWeatherCodeToWundergroundWeatherConditionRepositoryImpl(getContext());
                String weatherCondition = worldWeatherOnlineCodeToconditionRepository.get(weatherCode);
                // Day or night is judged against the user's chosen date, not the clock.
                Date now = session.getDate();
                Date sunrise = weatherData.getSunriseDate();
                Date sunset = weatherData.getSunsetDate();
                // If the condition or any date is missing, the condition is kept without a night
                // prefix, and even a null condition is stored and passed to the loader.
                if (ObjectUtils.allNotNull(weatherCondition, now, sunrise, sunset)) {
                    weatherCondition = transformConditionDependsOfSunriseAndSunset(weatherCondition, now, sunrise, sunset);
                }
                this.weatherCondition = weatherCondition;
                loadIconByWeatherCondition(weatherCondition);
            }
        }
    }

    @Override
    public void update(Observable<WundergroundProvider.Observer, WundergroundResult> observable, WundergroundResult object) {
        super.update(observable, object);
        if (!valueFromUser) {
            WeatherShotApplication application =
                    (WeatherShotApplication) getContext().getApplicationContext();
            Session session = application.getSession();
            // Runs only when the session date was not picked by the user.
            if (!session.isDateFromUser()) {
                Settings settings = application.getSettings();
                WeatherData weatherData =
                        new WundergroundResultAdapter(object, settings);
                // The Wunderground icon name is used directly as the condition, with no code
                // mapping.
                String weatherCondition = weatherData.getWeatherIcon();
                // The current clock time is compared with the reported sunrise and sunset.
                Date now = new Date();
                Date sunrise = weatherData.getSunriseDate();
                Date sunset = weatherData.getSunsetDate();
                if (ObjectUtils.allNotNull(weatherCondition, now, sunrise, sunset)) {
                    weatherCondition = transformConditionDependsOfSunriseAndSunset(weatherCondition, now, sunrise, sunset);
                }
                this.weatherCondition = weatherCondition;
                loadIconByWeatherCondition(weatherCondition);
            }
        }
    }
    /* END Methods */
}
