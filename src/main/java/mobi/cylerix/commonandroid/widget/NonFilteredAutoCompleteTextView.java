package mobi.cylerix.commonandroid.widget;

import app.di.AppComponent2;

import Za.f_2;

import inject.ViewInjector;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import bb.b;

import data.DataSource;

import s.o_2;

public class NonFilteredAutoCompleteTextView extends o_2 implements b {
    public Typeface currentTypeface;
    public DataSource fontProvider;
    public boolean injected;
    public f_2 componentManager;

    public NonFilteredAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Guard so that injection happens only once per instance.
        if (this.injected) {
            return;
        }
        this.injected = true;
        this.fontProvider = (DataSource) ((AppComponent2) ((ViewInjector) v())).singletonComponent.dataSourceProvider.get();
    }

    @Override
    public final void performFiltering(CharSequence charSequence, int i) {
        // Filtering is replaced: typing never produces suggestions, and an open dropdown is
        // closed.
        if (isPopupShowing()) {
            dismissDropDown();
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);
        // Keeps only the first typeface set. Later calls change the display but not this field.
        if (this.currentTypeface == null) {
            this.currentTypeface = typeface;
        }
    }

    public void setTypefaceFromAsset(String str) {
        try {
            DataSource dataSource = this.fontProvider;
            // A cached typeface is preferred. On a miss, or with no provider, the asset is loaded
            // by path.
            Typeface typefaceA = dataSource != null ? (Typeface) dataSource.typefaces.get(str) : null;
            if (typefaceA != null) {
                setTypeface(typefaceA);
            } else {
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), str));
            }
        } catch (Exception e) {
            // A missing asset or other failure is only logged, and the current typeface stays.
            e.printStackTrace();
        }
    }

    @Override
    public final Object v() {
        if (this.componentManager == null) {
            this.componentManager = new f_2(this);
        }
        return this.componentManager.v();
    }
}
