/*
 * Runs AdsRepository with a real BillingManager under Robolectric, first unpaid, where a load, the
 * banner setup and a rewarded ad all act, then after a yearly purchase is delivered, where a load
 * and the banner setup do nothing.
 */
package app.ads

import analytics.api.AnalyticsRegistry
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.premium.BillingManager
import billing.EntitlementUpdate
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import remoteconfig.BillingConfig

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Unpaid: the banner shows and a rewarded ad loads unshown; it shows only when the user chooses it, and its reward
     * opens ad-premium. Paid (set by this test): no ad loads.
     */
    @Test
    fun unpaidGetsAdsAndTheRewardOnlyWhenChosenPaidNone() {
        val billing = BillingManager(context, AnalyticsRegistry())
        val ads = AdsRepository(context, AnalyticsRegistry(), billing)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var loaded = 0
        var rewarded = 0
        ads.load(activity) { loaded++ }
        // Runs the main-looper work the load posted, so the callback count is read after it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 0, false), listOf(loaded, rewarded, ads.isAdPremiumActive.value))
        val banner = AdView(context).apply { visibility = View.GONE }
        ads.setupAdView(banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // Called directly, standing for the user's choice; its reward callback brings rewarded to
        // 1 and turns ad-premium on.
        ads.showRewarded(activity) { rewarded++ }
        assertEquals(listOf(1, 1, true), listOf(loaded, rewarded, ads.isAdPremiumActive.value))

        // A purchase of SKU_YEARLY_1 made now, whose run delivers the yearly entitlement; the idle
        // after it lets posted updates land before the next load.
        EntitlementUpdate(billing.playStore, arrayListOf(Purchase("""{"productId":"${BillingConfig.SKU_YEARLY_1}","purchaseTime":${System.currentTimeMillis()}}""", "s"))).run()
        shadowOf(Looper.getMainLooper()).idle()
        ads.load(activity) { loaded++ }
        ads.setupAdView(banner)
        // loaded staying 1 shows the paid load never calls back, and GONE shows the banner,
        // visible before, is hidden again.
        assertEquals(listOf(1, View.GONE), listOf(loaded, banner.visibility))
    }
}
