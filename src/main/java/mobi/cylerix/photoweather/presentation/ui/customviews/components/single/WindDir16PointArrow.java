/*
 * An attribute-driven view, unlike its styled siblings, with nothing beyond a forwarding
 * constructor.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import views.BaseAttributeView;

public class WindDir16PointArrow extends BaseAttributeView
{
    public WindDir16PointArrow(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
}
