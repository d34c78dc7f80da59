/*
 * A UserTextView label whose text is set once, in init, to "SUMMER'" followed by the current year.
 * There is no run method, so the text is not refreshed later.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SummerAndYear extends UserTextView {
    public SummerAndYear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getDisplayText() {
        // The pattern yyyy gives the full year in the default locale. A new formatter and Date are
        // created on each call.
        return "SUMMER'" + new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, 0);
        // Any exception while building or setting the text is only printed, leaving the label with
        // whatever text it had after base setup.
        try {
            setText(getDisplayText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
