/*
 * Reads one integer mode from the view's styled XML attributes, then hands the rest of setup to
 * BaseStyledView.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseStyledView;

public class ForecastHighLowTemperature extends BaseStyledView {
    public int mode;

    public ForecastHighLowTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Index 0 is the first entry of the AttrIds array, and mode falls back to 0 when unset.
        // mode is stored before super.init, so it is already set when the base setup runs.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.forecastHighLowTemperature, defStyleAttr, 0);
        this.mode = a.getInt(0, 0);
        a.recycle();
        super.init(context, attrs, defStyleAttr, 0);
    }
}
