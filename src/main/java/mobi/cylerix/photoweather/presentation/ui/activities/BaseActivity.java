/*
 * Base activity that, on creation, takes the analytics center from the application object when
 * that object provides one, for subclasses to reach through getAnalyticsCenter.
 */
package mobi.cylerix.photoweather.presentation.ui.activities;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.example.backstackpressedmanager.api.AbstractActivity;

import mobi.cylerix.photoweather.analytics.AnalyticsCenter;
import mobi.cylerix.photoweather.analytics.AnalyticsCenterProvider;

public class BaseActivity extends AbstractActivity implements AnalyticsCenterProvider {
    private AnalyticsCenter analyticsCenter;

    @Override
    public AnalyticsCenter getAnalyticsCenter() {
        // Null before onCreate runs, and stays null when the application does not implement
        // AnalyticsCenterProvider.
        return analyticsCenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplicationContext() instanceof AnalyticsCenterProvider) {
            this.analyticsCenter = ((AnalyticsCenterProvider) getApplicationContext()).getAnalyticsCenter();
        }
    }
}
