/*
 * Builds the layered wrapper for a preference row. handleStylesAttributes runs first and records
 * which layouts go into the under and over layers and whether each starts visible. getView then
 * tags the row with a fixed id, puts it in a RelativeLayout, and adds two FrameLayouts pinned to
 * the row's bounds, one beneath and one above. The visibility setters change both the stored flags
 * and the most recently built containers.
 */
package mobi.cylerix.commonandroid.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.cylerix.commonandroid.R;

public class PreferenceHelper {

    /**
     * Fixed id given to every wrapped row so the layer containers' alignment rules can refer to
     * it.
     */
    protected final static int PREFERENCE_LAYOUT_ID = R.id.preference_layout;
    private final Context context;

    private int underLayoutId;
    private boolean underLayoutContainerVisibility;
    /**
     * Replaced on each getView call, so the setters reach only the newest containers.
     */
    FrameLayout underLayoutContainer;
    private int overLayoutId;
    private boolean overLayoutContainerVisibility;
    FrameLayout overLayoutContainer;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    /**
     * Appended after the row, so this layer sits on top of it.
     */
    private ViewGroup addOverLayoutContainer(ViewGroup viewGroup) {
        overLayoutContainer = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT size, aligning all four edges to the row pins the container to exactly
        // the row's rectangle.
        layoutParams.addRule(RelativeLayout.ALIGN_START, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_END, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, PREFERENCE_LAYOUT_ID);
        overLayoutContainer.setLayoutParams(layoutParams);

        viewGroup.addView(overLayoutContainer);

        return overLayoutContainer;
    }

    private ViewGroup addUnderLayoutContainer(ViewGroup viewGroup) {
        underLayoutContainer = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_START, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_END, PREFERENCE_LAYOUT_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, PREFERENCE_LAYOUT_ID);
        underLayoutContainer.setLayoutParams(layoutParams);

        viewGroup.addView(underLayoutContainer, 0);

        return underLayoutContainer;
    }

    /**
     * Expects handleStylesAttributes to have run: until then both ids are 0 rather than the -1
     * sentinel and both layers start hidden.
     */
    protected View getView(View view) {
        // Set id to PREFERENCE_LAYOUT_ID
        view.setId(PREFERENCE_LAYOUT_ID);

        // RelativeLayout for below and over layer
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Child order sets drawing order: the under container (inserted at index 0), then the row,
        // then the over container on top.
        relativeLayout.addView(view);

        // Below layer for layout
        ViewGroup underContainer = addUnderLayoutContainer(relativeLayout);
        // The container is added even when hidden or empty, so a later visibility setter can show
        // it.
        underContainer.setVisibility(underLayoutContainerVisibility ? View.VISIBLE : View.GONE);
        if (underLayoutId != -1) {
            // Inflating with the container as parent but without attaching keeps the layout's own
            // layout_ attributes; addView then attaches it.
            underContainer.addView(LayoutInflater.from(context).inflate(underLayoutId, underContainer, false));
        }

        // Over layer for layout
        ViewGroup overContainer = addOverLayoutContainer(relativeLayout);
        overContainer.setVisibility(overLayoutContainerVisibility ? View.VISIBLE : View.GONE);
        if (overLayoutId != -1) {
            overContainer.addView(LayoutInflater.from(context).inflate(overLayoutId, overContainer, false));
        }

        return relativeLayout;
    }

    protected void handleStylesAttributes(TypedArray a) {
        // Both layers default to visible when the attribute is absent.
        underLayoutContainerVisibility = a.getBoolean(
                R.styleable.MyPreference_MyPreference_underLayerVisibility, true);
        overLayoutContainerVisibility = a.getBoolean(
                R.styleable.MyPreference_MyPreference_overLayerVisibility, true);

        // -1 marks an absent layout reference and makes getView skip inflation for that layer.
        underLayoutId = a.getResourceId(
                R.styleable.MyPreference_MyPreference_underLayerId,
                -1);
        overLayoutId = a.getResourceId(
                R.styleable.MyPreference_MyPreference_overLayerId,
                -1);
    }

    /**
     * Stores the flag for views built later and applies it at once to the current over container,
     * if one exists.
     */
    public void setOverLayoutContainerVisibility(boolean visibility) {
        this.overLayoutContainerVisibility = visibility;
        if (overLayoutContainer != null) {
            overLayoutContainer.setVisibility(visibility
                    ? View.VISIBLE : View.GONE);
        }
    }

    public void setUnderLayoutContainerVisibility(boolean visibility) {
        this.underLayoutContainerVisibility = visibility;
        if (underLayoutContainer != null) {
            underLayoutContainer.setVisibility(visibility
                    ? View.VISIBLE : View.GONE);
        }
    }
}
