package mobi.cylerix.photoweather.presentation.ui.customviews.components.single;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

/** A resizing text view of an overlay that shows the place's country code. */
public class CountryCode extends AutoResizeTextView {
	public CountryCode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
