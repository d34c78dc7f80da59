/*
 * Reads an icon name and an icon type from XML attributes in readAttributes and keeps them in two
 * public fields.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.forecast;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseAttributeView;

public class ForecastWeatherIcon extends BaseAttributeView {
    public String iconName;
    public int iconType;

    public ForecastWeatherIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.forecastWeatherIcon, 0, 0);
        this.iconType = a.getInt(1, 0);
        // hasValue separates an absent attribute from a set one. A missing name therefore becomes
        // the literal "default" rather than null, while iconType simply defaults to 0.
        if (a.hasValue(0)) {
            this.iconName = a.getString(0);
        } else {
            this.iconName = "default";
        }
        a.recycle();
    }
}
