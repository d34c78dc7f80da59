/*
 * Adds nothing to BaseStyledView; the lone constructor just forwards the context and XML
 * attributes.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.util.AttributeSet;

import views.BaseStyledView;

public class WindSpeedUnit extends BaseStyledView {
    public WindSpeedUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
