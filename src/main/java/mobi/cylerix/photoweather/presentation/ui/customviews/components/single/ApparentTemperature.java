/*
 * A styled view that reads its degree style from the temperature attributes during init. It then
 * hands the rest of setup to the base class with storage 0, whatever storagePlace was passed.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import units.DegreeStyle;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseStyledView;

public class ApparentTemperature extends BaseStyledView
{
    public ApparentTemperature(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    
    public DegreeStyle unit;
    
    @Override
    public final void init(Context ctx, AttributeSet attrs, int style, int storagePlace)
    {
        TypedArray a = ctx.obtainStyledAttributes(attrs, AttrIds.temperatureAttrs, style, 0);
        // With the attribute unset, index 2 is used; an index outside the enum's range throws.
        unit = DegreeStyle.values()[a.getInt(0, 2)];
        a.recycle();
        
        // Runs after unit is assigned, so unit is already set when the base init executes.
        super.init(ctx, attrs, style, 0);
    }
}
