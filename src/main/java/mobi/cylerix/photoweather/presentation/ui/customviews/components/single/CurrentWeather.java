/*
 * Text view that shows the current weather description. The text comes either from WeatherData
 * updates, capitalized, or from setBaseText, shown as given. While textFromUser is set, updates do
 * not replace the user's text.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

import org.apache.commons.lang3.StringUtils;

public class CurrentWeather extends WundergroundTextViewBase {
    /**
     * Last description set by either path, stored without capitalization.
     */
    protected String baseText;
    protected boolean textFromUser = false;
    /* Constructors */
    public CurrentWeather(Context context) {
        super(context);
    }

    public CurrentWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    public String getBaseText() {
        return baseText;
    }

    public boolean isTextFromUser() {
        return textFromUser;
    }

    public void setBaseText(String baseText) {
        // Shown as given, without the capitalization that update applies.
        this.baseText = baseText;
        setText(this.baseText);
    }

    public void setTextFromUser(boolean textFromUser) {
        // Does not redraw; it only decides whether later updates overwrite baseText.
        this.textFromUser = textFromUser;
    }

    @Override
    protected void update(WeatherData weatherData) {
        super.update(weatherData);
        if (!textFromUser) {
            baseText = weatherData.getCurrentWeather();
            setText(StringUtils.capitalize(baseText));
        }
    }
    /* END Methods */
}
