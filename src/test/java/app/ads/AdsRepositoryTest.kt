package app.ads

import analytics.api.AnalyticsRegistry
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.premium.BillingManager
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /** isBillingSupported() answers true as the code has it, so no banner or rewarded ad loads. */
    @Test
    fun noAdLoadsWhileBillingIsSupported() {
        val ads = AdsRepository(context, AnalyticsRegistry(), BillingManager(context, AnalyticsRegistry()))
        shadowOf(Looper.getMainLooper()).idle()
        val banner = AdView(context).apply { visibility = View.VISIBLE }
        ads.setupAdView(banner)
        assertEquals(View.GONE, banner.visibility)
        var rewarded = false
        ads.load(Robolectric.buildActivity(FragmentActivity::class.java).setup().get()) { rewarded = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(rewarded || ads.isAdPremiumActive.value == true)
    }
}
