package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view of an overlay that shows text the user or the skin's controller sets. */
public class UserTextView extends AppCompatTextView {
    public UserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
