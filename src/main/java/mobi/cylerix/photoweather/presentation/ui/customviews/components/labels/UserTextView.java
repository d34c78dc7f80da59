package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.util.AttributeSet;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

/** A text view of an overlay that shows text the user or the skin's controller sets. */
public class UserTextView extends AutoResizeTextView {
    public UserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
