/*
 * Text view that shows the feels-like temperature from each WeatherData update. The DegreeStyle
 * used for formatting is read once from the layout attributes in onCreate and reused for every
 * update.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.R;
import units.DegreeStyle;
import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class CurrentFeelsLike extends WundergroundTextViewBase {
    /**
     * Assigned in onCreate and passed unchanged to every getFeelsLike call.
     */
    private DegreeStyle degreeStyle;
    /* Constructors */
    public CurrentFeelsLike(Context context) {
        super(context);
    }

    public CurrentFeelsLike(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentFeelsLike(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /* END Constructors */

    /* Methods */
    @Override
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray attributeSet =
                context.obtainStyledAttributes(attrs, R.styleable.DegreeStyle, defStyleAttr, defStyleRes);
        // Index 0 of the DegreeStyle styleable holds an integer that is used directly as an enum
        // ordinal, with LONG when the attribute is absent, so the attribute's values must follow
        // DegreeStyle's declaration order.
        degreeStyle = DegreeStyle.values()[
                attributeSet.getInt(0,
                        DegreeStyle.LONG.ordinal()
                )];
        // Recycled before the base onCreate, since the chosen style has already been copied into
        // degreeStyle.
        attributeSet.recycle();
        super.onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void update(WeatherData weatherData) {
        super.update(weatherData);
        setText(weatherData.getFeelsLike(degreeStyle));
    }
    /* END Methods */
}
