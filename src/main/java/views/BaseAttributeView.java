package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The image view of an overlay's weather icons; subclasses read their attributes in readAttributes. */
public class BaseAttributeView extends AppCompatImageView {
    public BaseAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
    }
}
