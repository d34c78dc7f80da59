/*
 * A styled view with no own members beyond a constructor that forwards to the base.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import views.BaseStyledView;

public class WindGustSpeed extends BaseStyledView
{
    public WindGustSpeed(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
}
