package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

/** The city followed by the country's name. */
public class CityAndCountry extends City {
	public CityAndCountry(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
