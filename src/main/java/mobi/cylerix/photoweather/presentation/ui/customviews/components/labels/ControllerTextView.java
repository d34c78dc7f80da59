package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that a layout controller fills, keeping the location and temperature that its
 * text was made from.
 */
public class ControllerTextView extends AppCompatTextView {
    public String baseLocation;
    public int baseTemperature;
    /** Whether the text shows a location or a temperature (set with it), for the text editor's fields. */
    public boolean showsLocation;
    public boolean showsTemperature;

    public ControllerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseLocation(String baseLocation) {
        this.baseLocation = baseLocation;
        this.showsLocation = true;
    }

    public void setBaseTemperature(int baseTemperature) {
        this.baseTemperature = baseTemperature;
        this.showsTemperature = true;
    }
}
