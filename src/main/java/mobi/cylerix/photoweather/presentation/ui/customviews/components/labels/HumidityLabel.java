/*
 * An AutoResizeTextView label showing the humidity text. The watermark setting picks the English
 * resource, otherwise the localized one. ensureInjected is called from the constructor. It takes
 * DataSource and AppSettings from the singleton component through their providers' get(), and the
 * initialized flag stops repeat fetching. init reads the injected preferences once base setup
 * completes. run holds the same branch so a later call refreshes the wording.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import app.di.AppComponent;
import di.SingletonComponent;

import app.photo.filters.AppSettings;
import app.photo.filters.SettingsStore;

import android.content.Context;
import android.util.AttributeSet;

import entrypoints.HumidityKey;

import data.DataSource;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

import core.util.Action;
import mobi.cylerix.photoweather.R;

public class HumidityLabel extends AutoResizeTextView implements Action {
    public boolean initialized;
    public AppSettings preferences;

    public HumidityLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureInjected();
    }

    @Override
    public final void ensureInjected() {
        if (!this.initialized) {
            this.initialized = true;
            // generatedComponent() must be both a HumidityKey and an AppComponent, or this throws
            // ClassCastException.
            SingletonComponent singletonComponent = ((AppComponent) (HumidityKey) generatedComponent()).singletonComponent;
            this.typefaceCache = (DataSource) singletonComponent.dataSource.get();
            this.preferences = (AppSettings) singletonComponent.appSettings.get();
        }
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, 0);
        // Reading preferences requires injection to have run first, and the injected object must
        // be castable to SettingsStore.
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            setText(R.string.english_humidity);
        } else {
            setText(R.string.humidity);
        }
    }

    @Override
    public final void run() {
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            setText(R.string.english_humidity);
        } else {
            setText(R.string.humidity);
        }
    }
}
