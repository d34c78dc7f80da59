/*
 * A list preference that can be locked. While allowChange is false, a click is not handled
 * normally but is reported to fallbackListener's reloadSettings, and every descendant of the bound
 * row view is disabled. setAllowChange updates the flag and calls notifyChanged so the row is
 * rebound with the new enabled state. Each constructor calls initAttributes after the superclass
 * constructor to read the MyPreference styleable.
 */
package mobi.cylerix.commonandroid.preference;

import androidx.preference.PreferenceViewHolder;

import app.settings.SettingsChangeListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;


import mobi.cylerix.commonandroid.R;

public class MyListPreference extends ListPreference {
    public Object cache;
    /**
     * Starts false, so a new preference is locked until setAllowChange(true) is called.
     */
    public boolean allowChange = false;
    public SettingsChangeListener fallbackListener;

    public MyListPreference(Context context) {
        super(context, null);
        initAttributes(context, null, 0, 0);
    }

    public MyListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0, 0);
    }

    public final void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.cache = new Object();
        // All reads must come before recycle at the end, because a recycled TypedArray can't be
        // read again.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MyPreference, defStyleAttr, defStyleRes);
        this.cache.getClass();
        typedArray.getBoolean(R.styleable.MyPreference_MyPreference_underLayerVisibility, true);
        typedArray.getBoolean(R.styleable.MyPreference_MyPreference_overLayerVisibility, true);
        typedArray.getResourceId(R.styleable.MyPreference_MyPreference_underLayerId, -1);
        typedArray.getResourceId(R.styleable.MyPreference_MyPreference_overLayerId, -1);
        typedArray.recycle();
    }

    // A locked preference notifies the fallback listener instead of handling the click.
    @Override
    protected final void onClick() {
        if (this.allowChange) {
            super.onClick();
            return;
        }
        SettingsChangeListener settingsChangeListener = this.fallbackListener;
        // With no fallbackListener set, a click on a locked preference does nothing at all.
        if (settingsChangeListener != null) {
            settingsChangeListener.reloadSettings();
        }
    }

    public final void setAllowChange(boolean allowChange) {
        this.allowChange = allowChange;
        notifyChanged();
    }

    /**
     * Walks the tree depth first and sets enabled on every descendant but not on the view passed
     * in. A plain View with no children is left unchanged. For example, if the row is a
     * LinearLayout holding a title TextView and a widget frame with a radio, the TextView, the
     * frame and the radio change, but the row does not.
     */
    public final void setChildrenEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                childAt.setEnabled(enabled);
                setChildrenEnabled(childAt, enabled);
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs after super.onBindViewHolder, so these flags are the last ones this method writes.
        setChildrenEnabled(holder.itemView, this.allowChange);
    }

    public MyListPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initAttributes(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
