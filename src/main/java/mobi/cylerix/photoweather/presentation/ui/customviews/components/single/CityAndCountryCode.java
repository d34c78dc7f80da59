/*
 * A city view that, at construction, reads how the country code's letter case should be
 * transformed and exposes the result through a getter.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import transform.TextTransformer;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CityAndCountryCode extends City
{
    public CityAndCountryCode(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        TypedArray a = ctx.obtainStyledAttributes(attrs, AttrIds.cityAndCountryCodeAttrs, 0, 0);
        // This runs after the field initializer below, so the attribute value, or index 1 when
        // absent, replaces the UPPER_CASE start value.
        countryCaseFormat = TextTransformer.values()[a.getInt(0, 1)];
        a.recycle();
    }
    
    public TextTransformer countryCaseFormat = TextTransformer.UPPER_CASE;
    
    public TextTransformer getCountryCaseFormat()
    {
        return countryCaseFormat;
    }
}
