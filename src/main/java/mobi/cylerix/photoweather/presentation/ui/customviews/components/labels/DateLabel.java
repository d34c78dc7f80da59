/*
 * Shows a date whose format pattern is read once from the view's tag, with a fixed default when
 * there is none. Settings and session come lazily from the application's Hilt component and are
 * cached. localizeFormat reorders a pattern for the device's locale.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Locale;

import app.di.AppComponent;
import app.photo.filters.AppSettings;
import app.photo.filters.Session;
import dagger.hilt.internal.GeneratedComponentManager;
import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

/**
 * The session's date in the label's pattern (android:tag, "d MMMM yyyy" without one), moved by
 * the label's day offset.
 */
public class DateLabel extends AutoResizeTextView {
    private AppSettings settings;
    private Session session;
    private String formatPattern;
    private int dateField;

    public DateLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        Object tag = getTag();
        // The tag is read only here, after the XML attributes are applied, so a later setTag
        // leaves the pattern unchanged.
        formatPattern = tag != null ? tag.toString() : "d MMMM yyyy";
    }

    private AppComponent appComponent() {
        // The application context must implement GeneratedComponentManager and return an
        // AppComponent, or these casts throw.
        return (AppComponent) ((GeneratedComponentManager<?>) getContext().getApplicationContext()).generatedComponent();
    }

    public AppSettings getSettings() {
        // Fetched on the first call and kept, so later calls skip the component lookup.
        if (settings == null) settings = (AppSettings) appComponent().appSettings.get();
        return settings;
    }

    public Session getSession() {
        if (session == null) session = (Session) appComponent().sessionProvider.get();
        return session;
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public int getDateField() {
        return dateField;
    }

    /** The pattern in the order of the device's locale. */
    public String localizeFormat(String pattern) {
        // For example, "d MMMM yyyy" in a US English locale becomes "MMMM d, yyyy".
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
    }
}
