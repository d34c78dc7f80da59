/*
 * A Fragment subclass with no views or logic, built by a factory.
 */
package mobi.cylerix.photoweather.guide;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }
}
