package mobi.cylerix.photoweather.guide;

import android.support.v4.app.Fragment;

/**
 * Fragment with no view or arguments of its own; newInstance only wraps the constructor.
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }
}
