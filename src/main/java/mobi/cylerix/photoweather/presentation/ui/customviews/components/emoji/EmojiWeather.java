/*
 * Adds no behavior to BaseStyledView; its only constructor forwards the context and XML attributes
 * to the base class.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji;

import android.content.Context;
import android.util.AttributeSet;

import views.BaseStyledView;

public class EmojiWeather extends BaseStyledView {
    public EmojiWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
