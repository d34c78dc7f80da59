/*
 * Text view that shows a temperature held as an integer, formatted by the unit in the application
 * Settings and by the DegreeStyle read from layout attributes. Values come either from WeatherData
 * updates or from setBaseValue, and once valueFromUser is set, updates stop replacing the shown
 * value. Both paths go through setDisplayText, which treats Integer.MAX_VALUE as no value and
 * shows a dash.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import mobi.cylerix.appdal.providers.WorldWeatherOnlineProvider;
import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.WeatherShotApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import units.DegreeStyle;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;
import mobi.cylerix.photoweather.text.CelsiusFormat;
import mobi.cylerix.photoweather.text.FahrenheitFormat;
import mobi.cylerix.photoweather.text.TemperatureFormat;

public class CurrentTemperature extends WundergroundTextViewBase implements WorldWeatherOnlineProvider.Observer {
    private DegreeStyle degreeStyle;
    /**
     * Last temperature shown; on the update path it is stored only when it is not
     * Integer.MAX_VALUE.
     */
    private int baseValue;
    /**
     * When true, update leaves the current value in place, so a temperature set by the user
     * survives later weather data.
     */
    private boolean valueFromUser = false;
    /* Constructors */
    public CurrentTemperature(Context context) {
        super(context);
    }

    public CurrentTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentTemperature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    private void setDisplayText(int baseValue){
        // Kept when the value is the Integer.MAX_VALUE marker, so a missing temperature shows as a
        // dash.
        String text = "-";
        if (baseValue != Integer.MAX_VALUE){
            this.baseValue = baseValue;
            TemperatureFormat temperatureFormat;
            Settings settings = ((WeatherShotApplication)getContext().getApplicationContext()).getSettings();
            // Any unit other than CELSIUS or FAHRENHEIT falls back to Celsius formatting.
            switch (settings.getTemperatureUnit()){
                case CELSIUS:
                    temperatureFormat = new CelsiusFormat(baseValue);
                    break;
                case FAHRENHEIT:
                    temperatureFormat = new FahrenheitFormat(baseValue);
                    break;
                default:
                    temperatureFormat = new CelsiusFormat(baseValue);
                    break;
            }
            // NONE and the default branch both give the plain getValue text; only SHORT and LONG
            // add degree decorations.
            switch (degreeStyle){
                case SHORT:
                    text = temperatureFormat.getValueDegree();
                    break;
                case LONG:
                    text = temperatureFormat.getValueDegreeUnit();
                    break;
                case NONE:
                    text = temperatureFormat.getValue();
                    break;
                default:
                    text = temperatureFormat.getValue();
                    break;
            }
        }
        setText(text);
    }

    public int getBaseValue() {
        return baseValue;
    }

    public boolean isValueFromUser() {
        return valueFromUser;
    }

    @Override
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray attributeSet =
                context.obtainStyledAttributes(attrs, R.styleable.DegreeStyle, defStyleAttr, defStyleRes);
        degreeStyle = DegreeStyle.values()[
                attributeSet.getInt(0,
                        DegreeStyle.LONG.ordinal()
                )];
        attributeSet.recycle();
        super.onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBaseValue(int baseValue) {
        // Stored before formatting, so even Integer.MAX_VALUE is kept here while the view shows a
        // dash.
        this.baseValue = baseValue;
        setDisplayText(this.baseValue);
    }

    public void setValueFromUser(boolean valueFromUser) {
        // Only changes the flag; nothing is redrawn here.
        this.valueFromUser = valueFromUser;
    }

    @Override
    protected void update(WeatherData weatherData) {
        super.update(weatherData);
        // Weather data reaches the display only while the value is not user-set.
        if (!valueFromUser) {
            setDisplayText(weatherData.getTemperature());
        }
    }
    /* END Methods */
}
