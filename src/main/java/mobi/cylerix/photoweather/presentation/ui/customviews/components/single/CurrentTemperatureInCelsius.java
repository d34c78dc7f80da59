/*
 * Text view that shows the Celsius temperature from each WeatherData update followed by a suffix.
 * The suffix depends on the DegreeStyle read once from the layout attributes.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.R;
import units.DegreeStyle;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentTemperatureInCelsius extends WundergroundTextViewBase {
    private DegreeStyle degreeStyle;
    /* Constructors */
    public CurrentTemperatureInCelsius(Context context) {
        super(context);
    }

    public CurrentTemperatureInCelsius(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentTemperatureInCelsius(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    private String getTemperatureSuffix(DegreeStyle degreeStyle){
        // SHORT gives a bare degree sign, LONG a degree sign followed by C, and NONE or any other
        // style an empty suffix.
        String suffixValue = "";
        switch (degreeStyle){
            case SHORT:
                char degreeSign = '\u00B0';
                suffixValue = String.valueOf(degreeSign);
                break;
            case LONG:
                String degreeCelsiusUnit = "\u00B0C";
                suffixValue = String.valueOf(degreeCelsiusUnit);
                break;
            case NONE:
                break;
            default:
                break;
        }
        return suffixValue;
    }

    @Override
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // The integer at index 0 of the DegreeStyle styleable is used as an ordinal, with LONG
        // when the attribute is absent.
        TypedArray attributeSet =
                context.obtainStyledAttributes(attrs, R.styleable.DegreeStyle, defStyleAttr, defStyleRes);
        degreeStyle = DegreeStyle.values()[
                attributeSet.getInt(0,
                        DegreeStyle.LONG.ordinal()
                )];
        attributeSet.recycle();
        super.onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void update(WeatherData weatherData) {
        super.update(weatherData);
        // The Celsius value is appended as returned and the suffix is added after it. For example,
        // 21 shows as "21°C" with LONG, "21°" with SHORT and "21" with NONE.
        StringBuilder sb = new StringBuilder();
        sb.append(weatherData.getCurrentTemperatureInCelsius());
        sb.append(getTemperatureSuffix(degreeStyle));
        setText(sb.toString());
    }
    /* END Methods */
}
