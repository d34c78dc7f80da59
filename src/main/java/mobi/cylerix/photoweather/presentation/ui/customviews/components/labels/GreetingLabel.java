package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import app.di.AppComponent;
import di.SingletonComponent;

import app.photo.filters.AppSettings;
import app.photo.filters.SettingsStore;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import entrypoints.GreetingKey;

import java.util.Calendar;

import data.DataSource;

import core.util.Action;
import mobi.cylerix.photoweather.R;

/**
 * Shows a greeting chosen by the current hour: English wording when the watermark is enabled,
 * localized otherwise.
 */
public class GreetingLabel extends UserTextView implements Action {
    public boolean initialized;
    public AppSettings preferences;

    public GreetingLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureInjected();
    }

    /**
     * The bands are 4 to 11 morning, 12 to 15 afternoon, 16 to 19 evening, and everything else
     * night, including 0 to 3, 20 to 23 and any out-of-range value. For hour 18, the first two
     * tests fail and the third fails on both sides (18 ≥ 16 and 18 < 20), so good_evening is
     * returned. For hour 2, the third test passes because 2 < 16, giving good_night.
     */
    public static String localizedGreetingForHour(Resources resources, int hour) {
        if (hour >= 4 && hour < 12) {
            return resources.getString(R.string.good_morning);
        }
        if (hour >= 12 && hour < 16) {
            return resources.getString(R.string.good_afternoon);
        }
        if (hour < 16 || hour >= 20) {
            return resources.getString(R.string.good_night);
        }
        return resources.getString(R.string.good_evening);
    }

    /**
     * Same hour bands as localizedGreetingForHour; only the resource strings differ.
     */
    public static String englishGreetingForHour(Resources resources, int hour) {
        if (hour >= 4 && hour < 12) {
            return resources.getString(R.string.english_good_morning);
        }
        if (hour >= 12 && hour < 16) {
            return resources.getString(R.string.english_good_afternoon);
        }
        if (hour < 16 || hour >= 20) {
            return resources.getString(R.string.english_good_night);
        }
        return resources.getString(R.string.english_good_evening);
    }

    @Override
    public final void ensureInjected() {
        if (!this.initialized) {
            this.initialized = true;
            // The double cast requires generatedComponent() to return an object that is both a
            // GreetingKey and an AppComponent; otherwise a ClassCastException is thrown.
            SingletonComponent singletonComponent = ((AppComponent) (GreetingKey) generatedComponent()).singletonComponent;
            this.typefaceCache = (DataSource) singletonComponent.dataSource.get();
            this.preferences = (AppSettings) singletonComponent.appSettings.get();
        }
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, 0);
        Calendar instance = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23 in the default time zone.
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            setText(englishGreetingForHour(getResources(), hour));
        } else {
            setText(localizedGreetingForHour(getResources(), hour));
        }
    }

    @Override
    public final void run() {
        // run repeats init's work with a fresh Calendar, so a later call picks up both the new
        // hour and any change to the watermark setting.
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            setText(englishGreetingForHour(getResources(), hour));
        } else {
            setText(localizedGreetingForHour(getResources(), hour));
        }
    }
}
