/*
 * A self-resizing text view that also carries a raw string value, set and read through plain
 * accessors.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

public class City extends AutoResizeTextView {
	public City(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Kept apart from the displayed text; nothing here copies one into the other.
	 */
	public String baseValue;

	public String getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(String baseValue) {
		this.baseValue = baseValue;
	}
}
