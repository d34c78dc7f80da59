package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of an overlay's weather fields. Subclasses read their own attributes in init
 * and then call the base init.
 */
public class BaseStyledView extends AppCompatTextView {
    public BaseStyledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }
}
