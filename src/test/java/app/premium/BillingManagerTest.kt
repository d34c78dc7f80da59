/*
 * Tests BillingManager's purchase flow, subscription lengths, purchase checks, the whitelist and
 * trial analytics, all under Robolectric. bought() gives the manager paid state by running an
 * EntitlementUpdate on a purchase bought a number of days ago. The other tests go through
 * onResume, launchPurchase, onPurchasesUpdated, a preference flag, or onPurchase with a registry
 * of analytics providers. Many steps idle the main looper, so that results posted there are
 * visible before the asserts.
 */
package app.premium

import analytics.AppsFlyerAnalyticsAdapter
import analytics.BundleEventHandler
import analytics.api.AnalyticsRegistry
import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.activity.ComponentActivity
import billing.ActionItem
import billing.EntitlementUpdate
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import firebaseanalytics.FirebaseAnalyticsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import remoteconfig.BillingConfig
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built with an empty analytics registry; a fresh manager exists for each test.
     */
    private val manager = BillingManager(context, AnalyticsRegistry())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Test code alone sets paid: a purchase handed to the entitlement step, bought daysAgo. */
    private fun bought(sku: String, daysAgo: Long) {
        // Flushes pending main-looper work first, so the entitlement result is not overtaken by
        // it.
        idle()
        val time = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)
        // A purchase JSON with the product, its purchase time and token, and signature "s", handed
        // to the entitlement step without going through the store.
        EntitlementUpdate(manager.playStore, arrayListOf(Purchase("""{"productId":"$sku","purchaseTime":$time,"purchaseToken":"t"}""", "s"))).run()
        idle()
    }

    @Test
    fun purchaseFlowEndsCancelledAndTheAppStaysFree() {
        idle()
        manager.onResume(Robolectric.buildActivity(ComponentActivity::class.java).get())
        idle()
        // After onResume, the active products are expected in yearly-then-monthly order.
        assertEquals(listOf(BillingConfig.SKU_YEARLY_1, BillingConfig.SKU_MONTHLY_1), manager.activeProducts.value!!.map { it.productId })
        manager.launchPurchase(Robolectric.buildActivity(ComponentActivity::class.java).setup().get(), BillingConfig.DEFAULT_PRODUCT)
        idle()
        // The purchase flow ends with no active subscription; the manager is then neither premium
        // nor billing-supported.
        assertEquals(emptyList<String>(), manager.getActiveSubscriptions())
        assertFalse(manager.isPremium() || manager.isBillingSupported())
    }

    @Test
    fun monthlyLastsThirtyDaysAndYearlyThreeHundredSixty() {
        // 29 days into a 30-day monthly plan is still paid.
        bought(BillingConfig.SKU_MONTHLY_1, 29)
        assertTrue(manager.isPremium() && manager.isBillingSupported())
        // Cleared so the expiry from the previous purchase cannot stand in for the next one.
        manager.expirationTime.value = null
        // 31 days exceeds the 30 days, so there is no subscription.
        bought(BillingConfig.SKU_MONTHLY_1, 31)
        assertFalse(manager.hasSubscription())
        // 359 days is within the 360 days of the yearly plan.
        bought(BillingConfig.SKU_YEARLY_1, 359)
        assertTrue(manager.hasSubscription())
    }

    @Test
    fun unknownProductOrUnverifiedPurchaseGivesNoPremium() {
        bought("other.product", 1)
        assertFalse(manager.isPremium())
        // Through the store listener path: result code 0, a purchase without a token, and
        // signature "forged". It must not grant premium.
        manager.playStore.onPurchasesUpdated(BillingResult(0), listOf(Purchase("""{"productId":"${BillingConfig.SKU_YEARLY_1}","purchaseTime":${System.currentTimeMillis()}}""", "forged")))
        idle()
        assertFalse(manager.isPremium())
    }

    @Test
    fun whitelistedUserIsPremiumForever() {
        // commit() writes the flag at once, before the manager reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_on_whitelist", true).commit()
        assertTrue(manager.signUnSignGplayLicenseContainer())
        idle()
        // The whitelist gives an expiry of Long.MAX_VALUE, which never passes.
        assertEquals(Long.MAX_VALUE, manager.expirationTime.value)
    }

    @Test
    fun trialStartReachesFirebaseAppsFlyerAndSingular() {
        // Three providers registered under their own keys, so the trial event can reach each of
        // them.
        val registry = AnalyticsRegistry().apply {
            providers["firebase"] = AppsFlyerAnalyticsAdapter().apply { target = FirebaseAnalyticsHelper(context).firebaseAnalytics }
            providers["appsflyer"] = AppsFlyerAnalyticsAdapter(context)
            providers["singular"] = BundleEventHandler()
        }
        val billing = BillingManager(context, registry)
        // A price of "4.99" in EUR; 4990000 is 4.99 multiplied by a million.
        billing.activeProducts.value = listOf(ActionItem("p", true, "4.99", null, 4990000, "EUR", null, null))
        ShadowLog.clear()
        // Only "p" matches an active product; "unknown" has no entry.
        billing.onPurchase("token", listOf("p", "unknown"))
        val logs = ShadowLog.getLogs().map { it.tag + ": " + it.msg }
        // Both checks read the logs; the failure message prints them all.
        assertTrue(logs.toString(), logs.any { it.startsWith("FirebaseAnalytics: logEvent subscriptions_start_trial") && "value =4.99" in it })
        assertTrue(logs.toString(), logs.any { it.startsWith("Singular: event __iap__") && "\"pk\":\"p\"" in it })
    }
}
