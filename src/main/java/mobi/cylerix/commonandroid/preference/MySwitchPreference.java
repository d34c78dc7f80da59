/*
 * A switch preference with a lock. When allowToggle is false, a click does not toggle but calls
 * reloadSettings on fallbackListener if one is set, and binding disables all descendants of the
 * row view. Changing the lock goes through setAllowToggle, which triggers a rebind. Each of the
 * four constructors calls the matching superclass constructor first and then initAttributes with
 * the same style arguments.
 */
package mobi.cylerix.commonandroid.preference;

import androidx.preference.PreferenceViewHolder;

import app.settings.SettingsChangeListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.SwitchPreferenceCompat;


import mobi.cylerix.commonandroid.R;

public class MySwitchPreference extends SwitchPreferenceCompat {
    public Object cache;
    /**
     * False by default, so the switch starts locked and every click is rerouted until
     * setAllowToggle(true) is called.
     */
    public boolean allowToggle = false;
    public SettingsChangeListener fallbackListener;

    public MySwitchPreference(Context context) {
        super(context, null);
        initAttributes(context, null, 0, 0);
    }

    public final void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.cache = new Object();
        // Reads the MyPreference styleable with the caller's style attribute and style resource.
        // The array is recycled at the end and can't be read after that.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MyPreference, defStyleAttr, defStyleRes);
        this.cache.getClass();
        typedArray.getBoolean(R.styleable.MyPreference_MyPreference_underLayerVisibility, true);
        typedArray.getBoolean(R.styleable.MyPreference_MyPreference_overLayerVisibility, true);
        typedArray.getResourceId(R.styleable.MyPreference_MyPreference_underLayerId, -1);
        typedArray.getResourceId(R.styleable.MyPreference_MyPreference_overLayerId, -1);
        typedArray.recycle();
    }

    // A locked switch notifies the fallback listener instead of toggling.
    @Override
    protected final void onClick() {
        if (this.allowToggle) {
            super.onClick();
            return;
        }
        SettingsChangeListener settingsChangeListener = this.fallbackListener;
        if (settingsChangeListener != null) {
            settingsChangeListener.reloadSettings();
        }
    }

    /**
     * Stores the flag before calling notifyChanged(), so it and any later onClick or
     * onBindViewHolder call see the new value.
     */
    public final void setAllowToggle(boolean allowToggle) {
        this.allowToggle = allowToggle;
        notifyChanged();
    }

    /**
     * The recursion sets every descendant, depth first, to the given state while the root view
     * keeps its own. A View that is not a ViewGroup ends the recursion. For example, root > frame
     * > switch disables both frame and switch but not root.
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
        setChildrenEnabled(holder.itemView, this.allowToggle);
    }

    public MySwitchPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0, 0);
    }

    public MySwitchPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initAttributes(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public MySwitchPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Passes 0 as the default style resource, so only defStyleAttr and the AttributeSet shape
        // the attributes.
        super(context, attributeSet, defStyleAttr, 0);
        initAttributes(context, attributeSet, defStyleAttr, 0);
    }
}
