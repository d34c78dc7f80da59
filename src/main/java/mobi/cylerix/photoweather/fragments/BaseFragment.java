/*
 * Fragment base that supplies analytics by delegating to its host activity, which must itself
 * provide an AnalyticsCenter.
 */
package mobi.cylerix.photoweather.fragments;

import androidx.fragment.app.FragmentActivity;

import com.example.backstackpressedmanager.api.AbstractFragment;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.AnalyticsCenterProvider;

public class BaseFragment extends AbstractFragment implements AnalyticsCenterProvider {

    @Override
    public AnalyticsCenter getAnalyticsCenter() {
        FragmentActivity activity = getActivity();
        // Call only while attached. A host that is not a provider raises ClassCastException with
        // the host's description.
        if (!(activity instanceof AnalyticsCenterProvider)) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callback");
        }
        return ((AnalyticsCenterProvider) activity).getAnalyticsCenter();
    }
}
