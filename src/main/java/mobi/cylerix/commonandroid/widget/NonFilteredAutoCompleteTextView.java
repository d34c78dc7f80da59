/*
 * An autocomplete text field that never filters: typing only closes an open dropdown. Its fonts
 * come from a DataSource fetched from the Hilt component at construction. setTypefaceFromAsset
 * looks up a path in that source's typeface map and falls back to loading the asset directly. The
 * first non-null typeface ever applied is remembered in currentTypeface.
 */
package mobi.cylerix.commonandroid.widget;

import app.di.AppComponent;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import inject.ViewInjector;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import dagger.hilt.internal.GeneratedComponentManager;

import data.DataSource;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class NonFilteredAutoCompleteTextView extends AppCompatAutoCompleteTextView implements GeneratedComponentManager<Object> {
    public Typeface currentTypeface;
    public DataSource fontProvider;
    public boolean injected;
    public ViewComponentManager componentManager;

    public NonFilteredAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        if (this.injected) {
            return;
        }
        this.injected = true;
        // generatedComponent builds the component lazily; it is then cast to reach the singleton
        // component's data source provider.
        this.fontProvider = (DataSource) ((AppComponent) ((ViewInjector) generatedComponent())).singletonComponent.dataSourceProvider.get();
    }

    @Override
    public final void performFiltering(CharSequence text, int keyCode) {
        if (isPopupShowing()) {
            dismissDropDown();
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        // A null typeface leaves currentTypeface null, so the next non-null one is recorded. Once
        // a typeface is recorded, later calls never replace it.
        if (this.currentTypeface == null) {
            this.currentTypeface = typeface;
        }
    }

    public void setTypefaceFromAsset(String assetPath) {
        try {
            DataSource dataSource = this.fontProvider;
            // A null fontProvider and a cache miss both lead to createFromAsset. An exception
            // there, such as a missing asset, is printed and the current typeface stays as it was.
            Typeface typeface = dataSource != null ? dataSource.typefaces.get(assetPath) : null;
            if (typeface != null) {
                setTypeface(typeface);
            } else {
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), assetPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            this.componentManager = new ViewComponentManager(this, false);
        }
        return this.componentManager.generatedComponent();
    }
}
