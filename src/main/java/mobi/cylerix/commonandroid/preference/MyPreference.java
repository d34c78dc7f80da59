/*
 * A preference whose row is wrapped with optional layers drawn beneath and above it. Each
 * constructor forwards to the framework constructor and then reads the MyPreference style
 * attributes into a PreferenceHelper. The helper later builds the wrapper around the row the
 * framework produces.
 */
package mobi.cylerix.commonandroid.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import mobi.cylerix.commonandroid.R;

public class MyPreference extends Preference {

    private PreferenceHelper helper;

    public MyPreference(Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only available from API 21, like the four-argument framework constructor it calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    private void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        helper = new PreferenceHelper(getContext());
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyPreference, defStyleAttr, defStyleRes);
        // The helper copies the values out, so the array can be recycled right after.
        helper.handleStylesAttributes(a);
        a.recycle();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled view is a previous wrapper, so a fresh row is built to avoid nesting wrappers.
        View view = super.getView(null, parent);
        // Returns the helper's RelativeLayout holding the row between its under and over layers.
        return helper.getView(view);
    }
}
