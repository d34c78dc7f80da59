/*
 * Replaces the view's whole text with the string returned by getFctText of the forwarded weather
 * data, on every update the base class passes down.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.photoweather.storage.adapter.WeatherData;

public class FctText extends WundergroundTextViewBase {

	public FctText(Context context) {
		super(context);
	}

	public FctText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FctText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void update(WeatherData data) {
		super.update(data);
		setText(data.getFctText());
	}
}
