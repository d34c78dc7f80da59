/*
 * Reads an integer mode and a DegreeStyle scale from styled XML attributes, then delegates the
 * remaining setup to BaseStyledView.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast;

import units.DegreeStyle;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseStyledView;

public class ForecastTemperature extends BaseStyledView {
    public int mode;
    public DegreeStyle scale;

    public ForecastTemperature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.forecastTemperature, defStyleAttr, 0);
        this.mode = a.getInt(0, 0);
        // The stored integer indexes DegreeStyle.values() in declaration order and defaults to
        // index 2 when unset. Any value outside that enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.scale = DegreeStyle.values()[a.getInt(1, 2)];
        a.recycle();
        super.init(context, attrs, defStyleAttr, 0);
    }
}
