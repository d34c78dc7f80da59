/*
 * A city view that adds no behaviour of its own beyond the inherited constructor.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

public class CityWinterSnowBarLabel extends City
{
    public CityWinterSnowBarLabel(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
}
