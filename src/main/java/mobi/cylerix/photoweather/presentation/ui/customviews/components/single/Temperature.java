/*
 * A styled view that holds an integer base value and a degree style. Init reads the style from the
 * temperature attributes, then calls the base init with storage 0.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import units.DegreeStyle;

import app.eventbus.index.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import views.BaseStyledView;

public class Temperature extends BaseStyledView
{
    public Temperature(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    
    /**
     * A plain stored number, changed through the setter or directly through the public field.
     */
    public int baseValue;
    public DegreeStyle unit;
    
    public int getBaseValue()
    {
        return baseValue;
    }
    
    public void setBaseValue(int baseValue)
    {
        this.baseValue = baseValue;
    }
    
    @Override
    public final void init(Context ctx, AttributeSet attrs, int style, int storagePlace)
    {
        TypedArray a = ctx.obtainStyledAttributes(attrs, AttrIds.temperatureAttrs, style, 0);
        // A missing attribute gives index 2; a value past the enum's size throws.
        unit = DegreeStyle.values()[a.getInt(0, 2)];
        a.recycle();
        
        // Called last, so unit is already assigned when the base init runs.
        super.init(ctx, attrs, style, 0);
    }
}
