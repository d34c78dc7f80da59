/*
 * A City view whose setBaseValue only stores the given value in the inherited baseValue field,
 * without running the parent class's version of that method.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City;

public class CityAndEmojiCountryCode extends City {
    public CityAndEmojiCountryCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBaseValue(String baseValue) {
        this.baseValue = baseValue;
    }
}
