/*
 * Keeps the app's subscription state by wrapping one of two billing back ends, chosen once by
 * BillingConfig.BILLING: the RevenueCat Purchases SDK or a Play Store BillingManager. The
 * constructor sets up the chosen back end. As a lifecycle observer, the class refreshes purchases
 * and product details on each resume and releases the back end on destroy. Purchase data from
 * either back end flows into handlePurchases or updateSubscriptionState, which fill the
 * activeSubscriptions and expirationTime LiveData, while fetchProductData fills products.
 * hasWhitelistedSubscription and getActiveSubscriptions read that state, and launchBillingFlow
 * starts a purchase whose result feeds the same path.
 */
package mobi.cylerix.photoweather.repository

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.PreferenceManager

import analytics.AnalyticsManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.getPurchaserInfoWith
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener
import com.revenuecat.purchases.purchasePackageWith

import config.BillingConfig
import config.BillingConfig.BillingType

import hj.k0_2

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mobi.cylerix.weathershotapp.R

import model.SubscriptionProduct

import playstore.BillingManager

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

/**
 * The annotated handlers only run while an instance is added as an observer to a Lifecycle;
 * onDestroy removes it from whatever Lifecycle is held in the lifecycle field.
 */
class BillingRepository(private val context: Context, private val analytics: AnalyticsManager) : LifecycleObserver {

    /**
     * Only handlePurchases calls this, and only on its first run for this repository instance.
     */
    interface PurchaserInfoListener {
        fun onPurchaseUpdated()
    }

    /**
     * Replaced as a whole by fetchProductData and null until that fetch succeeds, so
     * trackTrialStart and the RevenueCat path of launchBillingFlow find no product before then.
     */
    private val products = MutableLiveData<List<SubscriptionProduct>>()
    private val activeSubscriptions = MutableLiveData<List<String>>()
    /**
     * Expiry in epoch milliseconds: -1 when handlePurchases sees no Month or LegacyYear purchase,
     * and Long.MAX_VALUE for whitelisted users.
     */
    private val expirationTime = MutableLiveData<Long>()
    var lifecycle: Lifecycle? = null
    var listener: PurchaserInfoListener? = null
    /**
     * Makes the listener fire only for the first handlePurchases call of this instance; nothing
     * resets it.
     */
    private var purchasesHandled = false

    /**
     * Assigned only in the PLAY_STORE branch of init, and every access sits inside a PLAY_STORE
     * branch; reading it under REVENUE_CAT would throw UninitializedPropertyAccessException.
     */
    private lateinit var playStore: BillingManager

    init {
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                // Configuration runs in a launched coroutine, so it finishes after the constructor
                // has returned.
                GlobalScope.launch(k0_2.c) {
                    Purchases.debugLogsEnabled = false
                    Purchases.configure(context, context.getString(R.string.revenue_cat_sdk_key))
                    val purchases = Purchases.sharedInstance
                    // Sends every purchaser-info change from the SDK through the same update path
                    // that queryPurchases uses.
                    purchases.updatedPurchaserInfoListener = object : UpdatedPurchaserInfoListener {
                        override fun onReceived(purchaserInfo: PurchaserInfo) {
                            updateSubscriptionState(purchaserInfo)
                        }
                    }
                }
            }
            BillingType.PLAY_STORE -> {
                playStore = BillingManager(context, object : BillingManager.BillingUpdatesListener {

                    override fun onPurchasesUpdated(inventory: List<Purchase>) {
                        handlePurchases(inventory)
                    }

                    // Only the first purchase of a new batch is reported as a trial start; a null
                    // or empty batch is ignored.
                    override fun onNewPurchases(purchases: List<Purchase>?) {
                        purchases?.let {
                            if (purchases.isNotEmpty()) {
                                trackTrialStart(purchases[0])
                            }
                        }
                    }

                })
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        Log.i(BillingRepository::class.java.name, "onDestroy()")
        this.listener = null
        // Removes this observer before the reference is dropped, so no further lifecycle events
        // reach a repository whose back end is being closed.
        lifecycle?.let { unregisterLifecycle(it) }
        lifecycle = null
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                Purchases.sharedInstance.close()
            }
            BillingType.PLAY_STORE -> {
                playStore.destroy()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        Log.i(BillingRepository::class.java.name, "onResume()")
        // Refresh purchases and product data on every resume.
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                queryPurchases()
                fetchProductData()
            }
            BillingType.PLAY_STORE -> {
                // Purchases and product details are only requested once the Play Store manager
                // reports response code 0; otherwise this resume does nothing.
                if (playStore.billingClientResponseCode == 0) {
                    queryPurchases()
                    fetchProductData()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        Log.i(BillingRepository::class.java.name, "onPause()")

    }

    /**
     * Sends a trial start event to Firebase and AppsFlyer for each known SKU of the purchase.
     * The MD5 hash of the purchase token is used as the order id.
     */
    private fun trackTrialStart(purchase: Purchase) {
        // One event set is logged for each SKU that matches a loaded product. SKUs missing from
        // products are skipped, so nothing is tracked before fetchProductData has filled it.
        purchase.skus.forEach { sku ->
            var p = products.value?.find { product ->
                product.sku == sku
            }?.skuDetails
            if (p != null) {
                // A missing tracker only skips its own event; the two trackers are independent of
                // each other.
                val firebaseAnalytics: AnalyticsManager.Tracker? = analytics.getTracker("firebase")
                firebaseAnalytics?.let {

                    val bundle = Bundle()
                    val orderId =
                        try {
                            val digest = MessageDigest.getInstance("MD5")
                            val purchaseToken = purchase.purchaseToken
                            String(digest.digest(purchaseToken.toByteArray(charset("UTF-8"))))
                        } catch (e: NoSuchAlgorithmException) {
                            throw IllegalArgumentException()
                        }

                    bundle.apply {
                        putString("orderID", orderId.toString())
                        putString("currency", p.priceCurrencyCode)
                        putInt("quantity", 1)
                        putString("item_id", sku)
                        // Converts micros to currency units, e.g. 4_990_000 micros gives 4.99.
                        putFloat("value ", p.priceAmountMicros.toFloat() / 1_000_000)
                    }
                    firebaseAnalytics.logEvent("subscriptions_start_trial", bundle)
                }

                // AppsFlyer
                val appsFlyer: AnalyticsManager.Tracker? = analytics.getTracker("appsflyer")
                appsFlyer?.let {
                    appsFlyer.logEvent("af_start_trial", null)
                }
            }
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        // Expiry is estimated from the purchase time: a Month purchase at time T expires at T + 30
        // days, and a LegacyYear one at T + 360 days (thirtyDays * 12 = 31_104_000_000 ms).
        val thirtyDays = TimeUnit.DAYS.toMillis(30) // a month
        val yearAgo = thirtyDays * 12 // a year
        val activeSubscriptions = mutableListOf<String>()
        // -1 while no subscription purchase has been found
        var expirationTimeTemp = -1L
        // Every SKU counts as active whatever its type, but only Month and LegacyYear change the
        // expiry. With several of them the latest computed end wins, e.g. Month bought on day 0
        // and LegacyYear on day 10 give day 370.
        for (p in purchases) {
            for (sku in p.skus) {
                activeSubscriptions.add(sku)
                when (sku) {
                    BillingConfig.Month -> {
                        if (expirationTimeTemp == -1L || p.purchaseTime + thirtyDays > expirationTimeTemp) {
                            expirationTimeTemp = p.purchaseTime + thirtyDays
                        }
                    }
                    BillingConfig.LegacyYear -> {
                        if (expirationTimeTemp == -1L || p.purchaseTime + yearAgo > expirationTimeTemp) {
                            expirationTimeTemp = p.purchaseTime + yearAgo
                        }
                    }
                }
            }
        }
        // The active list is replaced, not merged, so a call with a single purchase leaves only
        // that purchase's SKUs.
        expirationTime.j(expirationTimeTemp)

        this.activeSubscriptions.j(activeSubscriptions.toList())

        if (!purchasesHandled) {
            purchasesHandled = true
            listener?.onPurchaseUpdated()
        }
    }

    fun fetchProductData() {
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                Purchases.sharedInstance.getOfferingsWith { offerings ->
                    Log.i(BillingRepository::class.java.name, "fetchProductData() REVENUE_CAT getOfferingsWith() $offerings")

                    // A null current offering or an empty package list leaves products unchanged.
                    offerings.current?.availablePackages.takeIf { !it.isNullOrEmpty() }?.let { packages ->
                        val values = packages.map { p ->
                            val skuDetails = p.product
                            Log.i(BillingRepository::class.java.name, "processOfferingsPackage() REVENUE_CAT ${skuDetails.sku} ${p.packageType.name}")
                            // The package is kept so launchBillingFlow can buy it later by SKU;
                            // Play Store products store null here instead.
                            SubscriptionProduct(skuDetails.sku, skuDetails.price, skuDetails.a(), skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode, skuDetails, p)
                        }
                        Log.i(BillingRepository::class.java.name, "processOfferingsPackage() REVENUE_CAT values.size:${values.size}")
                        products.j(values)
                    }
                }
            }
            BillingType.PLAY_STORE -> {
                val skuList = mutableListOf<String>()
                if (!BillingConfig.LegacyYear.isBlank()) skuList.add(BillingConfig.LegacyYear)
                if (!BillingConfig.Month.isBlank()) skuList.add(BillingConfig.Month)
                // Blank SKUs are left out, and Year is skipped when it equals LegacyYear so the
                // query holds no duplicate; e.g. with all three set and Year == LegacyYear, the
                // list is [LegacyYear, Month].
                if (!BillingConfig.Year.isBlank() && BillingConfig.Year != BillingConfig.LegacyYear) skuList.add(BillingConfig.Year)
                playStore.querySkuDetailsAsync(skuList, "subs") { billingResult, skuDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val values = skuDetailsList.map {
                            SubscriptionProduct(it.sku, it.price, it.a(), it.priceAmountMicros, it.priceCurrencyCode, it, null)
                        }
                        products.j(values)
                    }
                }
            }
        }
    }

    fun queryPurchases() {
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                // Only the success callback is handled; on error the current state stays as it
                // was.
                Purchases.sharedInstance.getPurchaserInfoWith(
                        onSuccess = { purchaserInfo ->
                            Log.i(BillingRepository::class.java.name, "queryPurchases() REVENUE_CAT getPurchaserInfoWith() onSuccess: $purchaserInfo")

                            updateSubscriptionState(purchaserInfo)
                        }
                )
            }
            BillingType.PLAY_STORE -> {
                playStore.queryPurchases()
            }
        }
    }

    private fun updateSubscriptionState(purchaserInfo: PurchaserInfo) {
        // Without a latest expiration date the current time is used, so the expiry counts as
        // reached now.
        val expirationTime = purchaserInfo.latestExpirationDate?.time ?: System.currentTimeMillis()
        val activeSubscriptions = purchaserInfo.activeSubscriptions.toList()
        this.expirationTime.j(expirationTime)
        this.activeSubscriptions.j(activeSubscriptions)
    }

    fun getActiveSubscriptions(): List<String> {
        // Gives an empty list before any purchase data has arrived.
        return activeSubscriptions.value ?: emptyList()
    }

    fun hasWhitelistedSubscription(): Boolean {
        // A true whitelist preference takes precedence over store data and, as a side effect,
        // overwrites expirationTime with Long.MAX_VALUE.
        val isOnWhiteList: Boolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_on_whitelist", false)
        if (isOnWhiteList) {
            expirationTime.j(Long.MAX_VALUE)
            return true
        } else {
            return when (BillingConfig.BILLING) {
                BillingType.REVENUE_CAT,
                BillingType.PLAY_STORE -> {
                    val activeSubscriptions = activeSubscriptions.value
                    if (activeSubscriptions.isNullOrEmpty()) {
                        false
                    } else {
                        // The return inside the inline forEach leaves hasWhitelistedSubscription
                        // itself, so the first SKU equal to Year, LegacyYear or Month gives true;
                        // any other SKUs fall through to false.
                        activeSubscriptions.forEach {
                            when (it) {
                                BillingConfig.Year, BillingConfig.LegacyYear, BillingConfig.Month -> {
                                    return true
                                }
                            }
                        }
                        false
                    }
                }
            }
        }
    }

    /**
     * Launching the billing flow.

     * @param activity [Activity] the activity which is running the purchase
     * @param sku [String] SKU of the subscription product to purchase
     */
    fun launchBillingFlow(activity: Activity, sku: String) {
        when (BillingConfig.BILLING) {
            BillingType.REVENUE_CAT -> {
                // Only products from the RevenueCat offerings carry a package, so if offerings
                // have not loaded or the SKU is unknown, the call does nothing.
                val p = products.value?.find { it.purchasePackage?.product?.sku == sku }?.purchasePackage
                if (p != null) {
                    Purchases.sharedInstance.purchasePackageWith(activity, p) { purchase, purchaserInfo ->

                        Log.i(BillingRepository::class.java.name, "launchBillingFlow() REVENUE_CAT purchasePackageWith() $p onSuccess: $purchase $purchaserInfo")
                        // The purchase result goes through the same tracking and state path as
                        // Play Store updates.
                        trackTrialStart(purchase)
                        handlePurchases(listOf(purchase))
                    }
                }
            }
            BillingType.PLAY_STORE -> {
                val skuList = listOf(sku)
                playStore.initiatePurchaseFlow(activity, skuList, "subs")
            }
        }
    }

    /**
     * Removes this object only from the given Lifecycle; when called from onDestroy, that is the
     * lifecycle field.
     */
    private fun unregisterLifecycle(l: Lifecycle) {
        Log.i(BillingRepository::class.java.name, "unregisterLifecycle() $l")
        l.removeObserver(this)
    }

}
