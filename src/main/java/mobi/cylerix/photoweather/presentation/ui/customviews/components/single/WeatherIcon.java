/*
 * An attribute-driven view that records which icon set to use, read from its attributes when
 * readAttributes runs. It also holds a key string that is set later through a setter.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseAttributeView;

public class WeatherIcon extends BaseAttributeView
{
    public WeatherIcon(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    
    @Override
    public final void readAttributes(Context ctx, AttributeSet attrs)
    {
        TypedArray a = ctx.obtainStyledAttributes(attrs, AttrIds.weatherIconAttrs, 0, 0);
        // Without the attribute, the set name falls back to the literal "default".
        if(a.hasValue(0))
            weatherIconSet = a.getString(0);
        else
            weatherIconSet = "default";
        a.recycle();
    }
    
    /**
     * wuKey starts with no value and stays null until setWuKey is called.
     */
    public String weatherIconSet, wuKey;
    
    public String getWeatherIconSet()
    {
        return weatherIconSet;
    }
    
    public String getWuKey()
    {
        return wuKey;
    }
    
    public void setWuKey(String wuKey)
    {
        this.wuKey = wuKey;
    }
}
