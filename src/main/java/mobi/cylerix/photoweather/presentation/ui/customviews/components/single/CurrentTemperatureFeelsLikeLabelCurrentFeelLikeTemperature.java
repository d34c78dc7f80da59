/*
 * Text view that joins the current temperature and the feels-like temperature into one line,
 * separated by a label, with both values formatted in the DegreeStyle read from layout attributes.
 * The label comes from one of two string resources, chosen by the English-names-only setting. A
 * single dash replaces the whole line when either temperature is missing.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.R;
import mobi.cylerix.photoweather.application.MyApplication;
import mobi.cylerix.photoweather.data.repository.Settings;
import units.DegreeStyle;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentTemperatureFeelsLikeLabelCurrentFeelLikeTemperature extends WundergroundTextViewBase {
    private DegreeStyle degreeStyle;
    /* Constructors */
    public CurrentTemperatureFeelsLikeLabelCurrentFeelLikeTemperature(Context context) {
        super(context);
    }

    public CurrentTemperatureFeelsLikeLabelCurrentFeelLikeTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentTemperatureFeelsLikeLabelCurrentFeelLikeTemperature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // Same attribute handling as the other temperature views: the integer at index 0 is used
        // as a DegreeStyle ordinal, and LONG is used when the attribute is unset.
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
        // The application context must be a MyApplication, otherwise this cast throws on every
        // update.
        MyApplication application = (MyApplication) getContext().getApplicationContext();
        Settings settings = application.getSettings();
        String currentTemperature = weatherData.getCurrentTemperature(degreeStyle);
        String feelLabel;
        // English-names-only selects the fixed English label resource; otherwise the regular
        // feels_like resource is used.
        if (settings.isEnglishNamesOnly()){
            feelLabel = getResources().getString(R.string.english_feels_like);
        } else {
            feelLabel = getResources().getString(R.string.feels_like);
        }
        String feelValue = weatherData.getFeelsLike(degreeStyle);
        // Both parts must be non-null and non-empty. For example, "20°C" and "18°C" give "20°C
        // <label> 18°C" with single spaces, while an empty feels-like value shows only "-".
        if (currentTemperature != null && !currentTemperature.isEmpty() &&
                feelValue != null && !feelValue.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(currentTemperature)
                    .append(" ")
                    .append(feelLabel)
                    .append(" ")
                    .append(feelValue);
            setText(sb.toString());
        } else {
            setText("-");
        }
    }
    /* END Methods */
}
