/*
 * An AutoResizeTextView label that shows the "today" string in upper case followed by "MAX" in a
 * separate font color. The English string is used when the watermark setting is enabled, and the
 * localized one otherwise. ensureInjected, called from the constructor, fills preferences and
 * typefaceCache once from the singleton component. init builds the text after base setup, and run
 * rebuilds it the same way to follow setting changes.
 */
package mobi.cylerix.photoweather.presentation.ui.customviews.components.labels;

import app.di.AppComponent;
import di.SingletonComponent;

import app.photo.filters.AppSettings;
import app.photo.filters.SettingsStore;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import entrypoints.TodayMaxKey;

import data.DataSource;

import mobi.cylerix.commonandroid.widget.AutoResizeTextView;

import core.util.Action;
import mobi.cylerix.photoweather.R;

public class TodayMaxLabel extends AutoResizeTextView implements Action {
    public boolean initialized;
    public AppSettings preferences;

    public TodayMaxLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureInjected();
    }

    @Override
    public final void ensureInjected() {
        if (!this.initialized) {
            this.initialized = true;
            // generatedComponent() must be both a TodayMaxKey and an AppComponent, or this throws
            // ClassCastException.
            SingletonComponent singletonComponent = ((AppComponent) (TodayMaxKey) generatedComponent()).singletonComponent;
            this.typefaceCache = (DataSource) singletonComponent.dataSource.get();
            this.preferences = (AppSettings) singletonComponent.appSettings.get();
        }
    }

    @Override
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, 0);
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            // The upper-cased string and the MAX suffix are joined with no space and parsed by
            // Html.fromHtml, so only MAX carries the font color. For a today string "Today", the
            // label reads TODAYMAX. toUpperCase() here follows the default locale.
            setText(Html.fromHtml(getResources().getString(R.string.english_today).toUpperCase() + "<font color='#9f9f9d'>MAX</font>"), TextView.BufferType.SPANNABLE);
        } else {
            setText(Html.fromHtml(getResources().getString(R.string.today).toUpperCase() + "<font color='#9f9f9d'>MAX</font>"), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public final void run() {
        if (((SettingsStore) this.preferences).isWatermarkEnabled()) {
            // run rebuilds the spanned text from scratch, so the color span on MAX is recreated on
            // each call.
            setText(Html.fromHtml(getResources().getString(R.string.english_today).toUpperCase() + "<font color='#9f9f9d'>MAX</font>"), TextView.BufferType.SPANNABLE);
        } else {
            setText(Html.fromHtml(getResources().getString(R.string.today).toUpperCase() + "<font color='#9f9f9d'>MAX</font>"), TextView.BufferType.SPANNABLE);
        }
    }
}
