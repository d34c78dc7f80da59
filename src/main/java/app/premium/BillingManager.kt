/*
 * Tracks subscription state through one of two billing back ends, chosen by
 * BillingConfig.provider: a PlayBillingManager or the RevenueCat Purchases SDK. Store callbacks
 * and lifecycle events post product lists, active subscription ids and the latest expiry into
 * LiveData fields. hasSubscription and its aliases read those fields back to decide premium
 * status. As a lifecycle observer it reloads purchases and products on resume and releases the
 * store on destroy. A completed purchase is matched to a loaded product so that trial-start events
 * can be sent to the analytics producers.
 */
package app.premium

import analytics.api.AnalyticsCenter
import analytics.api.Marker
import billing.ActionItem
import billing.PlayBillingManager
import remoteconfig.BillingConfig
import remoteconfig.BillingProvider
import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchaseWith
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The Marker passed as analyticsCenter must also be an AnalyticsCenter. processPurchaseAnalytics2
 * casts it, and a mismatch throws ClassCastException as soon as a purchase matches a loaded
 * product.
 */
class BillingManager(val context: Context, val analyticsCenter: Marker) : DefaultLifecycleObserver {

    companion object

    var isPurchaseFlowActive = false
    var isAnalyticsSent = false

    /**
     * Holds the products on sale. launchPurchase and processPurchaseAnalytics2 look skus up here,
     * so both find nothing until a fetchProductData2 callback has posted a list.
     */
    val activeProducts: MutableLiveData<List<ActionItem>> = MutableLiveData()
    val pendingProducts: MutableLiveData<List<Purchase>> = MutableLiveData()
    /**
     * The getter is renamed on the JVM so that it does not clash with the getActiveSubscriptions()
     * function below, which would otherwise have the same signature.
     */
    @get:JvmName("getActiveSubscriptionsData")
    val activeSubscriptions: MutableLiveData<List<String>> = MutableLiveData()
    val entitlements get() = activeSubscriptions
    var initialized = false
    /**
     * Latest expiry in epoch milliseconds. hasSubscription reads null as 0, so nothing counts as
     * active before a value arrives.
     */
    val expirationTime: MutableLiveData<Long> = MutableLiveData()

    /**
     * Assigned only when the provider is PLAY_STORE at construction. Every later read sits in a
     * PLAY_STORE branch, which works only while BillingConfig.provider keeps the value it had at
     * construction.
     */
    lateinit var playStore: PlayBillingManager

    init {
        when (BillingConfig.provider) {
            BillingProvider.PLAY_STORE -> {
                playStore = PlayBillingManager(context, this)
            }
            BillingProvider.REVENUE_CAT -> {
                // Purchases.configure has to run before refreshCustomerInfo and fetchProductData2,
                // because both go through Purchases.sharedInstance. All of this runs on the IO
                // dispatcher, off the constructing thread.
                GlobalScope.launch(Dispatchers.IO) {
                    if (isActive) {
                        val configuration =
                            PurchasesConfiguration.Builder(
                                context,
                                "REVENUECAT_API_KEY"
                            ).build()
                        Purchases.configure(configuration)

                        refreshCustomerInfo()
                        fetchProductData2()
                    }
                }
            }
        }
    }
    
    /**
     * Loads the sellable products from the active store and posts them to activeProducts from the
     * store's callback, so the list changes only after this method returns.
     */
    fun fetchProductData2() {
        Log.i("Billing", "fetchProductData()")
        when (BillingConfig.provider) {
            BillingProvider.PLAY_STORE -> {
                // Blank skus are skipped. Each duplicate check compares against one earlier sku
                // only: the photo sku is dropped when it equals the entertaining sku but kept when
                // it equals the weekly sku.
                val list = ArrayList<String>()
                val subscribedEntertainingSku = BillingConfig.subscribedEntertainingSku
                if (!subscribedEntertainingSku.isBlank()) {
                    list.add(subscribedEntertainingSku)
                }
                val subscribedWeeklySku = BillingConfig.subscribedWeeklySku
                if (!subscribedWeeklySku.isBlank()) {
                    list.add(subscribedWeeklySku)
                }
                val subscribedPhotoSku = BillingConfig.subscribedPhotoSku
                if (!subscribedPhotoSku.isBlank() && subscribedPhotoSku != subscribedEntertainingSku) {
                    list.add(subscribedPhotoSku)
                }
                val subscribedAutoCitySku = BillingConfig.subscribedAutoCitySku
                if (!subscribedAutoCitySku.isBlank() && subscribedAutoCitySku != subscribedWeeklySku) {
                    list.add(subscribedAutoCitySku)
                }
                val subscribedRainyElectricSku = BillingConfig.subscribedRainyElectricSku
                if (!subscribedRainyElectricSku.isBlank() && subscribedRainyElectricSku != subscribedPhotoSku) {
                    list.add(subscribedRainyElectricSku)
                }
                val subscribedDefaultPlanSku = BillingConfig.subscribedDefaultPlanSku
                if (!subscribedDefaultPlanSku.isBlank() && subscribedDefaultPlanSku != subscribedRainyElectricSku) {
                    list.add(subscribedDefaultPlanSku)
                }
                val remoteTestOneSku = BillingConfig.remoteTestOneSku
                if (!remoteTestOneSku.isBlank()) {
                    list.add(remoteTestOneSku)
                }
                val remoteTestTwoSku = BillingConfig.remoteTestTwoSku
                if (!remoteTestTwoSku.isBlank()) {
                    list.add(remoteTestTwoSku)
                }
                // Queried as the "subs" product type. The first callback argument is ignored, and
                // the products are posted as they arrive.
                playStore.querySkuDetailsAsync("subs", list) { _, products ->
                    activeProducts.postValue(products)
                }
            }
            BillingProvider.REVENUE_CAT -> {
                Purchases.sharedInstance.getOfferingsWith({ error ->

                }, { offerings ->
                    val products = ArrayList<ActionItem>()

                    // Every package of every offering is added first, with no duplicate check
                    // across offerings.
                    offerings.all.values.forEach { offering ->
                        offering?.let {
                            it.availablePackages.forEach { available_package ->
                                products.add(ActionItem(available_package))
                            }
                        }
                    }

                    // A package of the current offering is added only when an equal package is not
                    // already in the list, so a current offering that also appears in
                    // offerings.all adds nothing.
                    offerings.current?.availablePackages?.forEach { available_package ->
                        if (!products.any { it.revenueCatPackage == available_package }) {
                            products.add(ActionItem(available_package))
                        }
                    }

                    activeProducts.postValue(products)
                })
            }
        }
    }

    fun getActiveSubscriptions(): List<String> {
            return activeSubscriptions.value ?: emptyList()
        }

    /** The subscriber check that the app's screens and ads make: the purchase state of isPremium(). */
    val isBillingSupported: Boolean
        @JvmName("isBillingSupportedValue")
        get() = isPremium()

    fun isBillingSupported() = isBillingSupported

    /**
     * A whitelisted user (pref is_on_whitelist) is premium, with an expiry that never passes;
     * anyone else needs an active subscription to one of the configured products that has not
     * expired yet.
     */
    fun hasSubscription(): Boolean {
        // Whitelisted users get true before any sku or expiry check. The posted Long.MAX_VALUE
        // reaches expirationTime.value only after the main thread handles the post.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_on_whitelist", false)) {
            expirationTime.postValue(Long.MAX_VALUE)
            return true
        }
        // Blank sku settings are dropped so that an empty id never counts as a match.
        val skus = listOf(
            BillingConfig.SKU_MONTHLY_1, BillingConfig.SKU_MONTHLY_2, BillingConfig.SKU_MONTHLY_3,
            BillingConfig.SKU_YEARLY_1, BillingConfig.SKU_YEARLY_2, BillingConfig.SKU_YEARLY_3,
            BillingConfig.SKU_YEARLY_4, BillingConfig.SKU_YEARLY_5
        ).filter { it.isNotBlank() }
        // Both tests read LiveData values, which reflect postValue calls only once the main thread
        // delivers them. For example, an expiry of now plus 60000 ms passes for the next minute,
        // while a null expiry reads as 0 and fails.
        return getActiveSubscriptions().any { it in skus } &&
            (expirationTime.value ?: 0L) > System.currentTimeMillis()
    }

    /**
     * Gives the same result as hasSubscription, including its whitelist side effect on
     * expirationTime.
     */
    fun isPremium() = hasSubscription()

    fun signUnSignGplayLicenseContainer() = hasSubscription()

    /** A purchase the store reports: its token stands for the order id in the analytics. */
    fun onPurchase(purchaseToken: String, skus: List<String>) = processPurchaseAnalytics2(purchaseToken, skus)

    /**
     * For PLAY_STORE the sku goes straight to the store. For REVENUE_CAT it must match a package
     * product id in activeProducts; otherwise nothing is launched.
     */
    fun launchPurchase(activity: Activity, sku: String) {
        Log.i("Billing", "launchBillingFlow() REVENUE_CAT sku: ${sku}")
        when (BillingConfig.provider) {
            BillingProvider.PLAY_STORE -> {
                playStore.buy(activity, sku, "subs")
            }
            BillingProvider.REVENUE_CAT -> {
                val item = activeProducts.value?.firstOrNull { it.revenueCatPackage?.product?.id == sku }?.revenueCatPackage

                item?.let {
                    Purchases.sharedInstance.purchaseWith(PurchaseParams.Builder(activity, item).build(), { error, userCancelled ->
                        Log.w("Billing", "purchaseWith() failed for ${item.identifier}: ${error.message}")
                    }, { storeTransaction, customerInfo ->
                        updateFromCustomerInfo(customerInfo)
                        // Customer info is applied before the analytics call. A missing
                        // transaction sends an empty order id, and only the bought package's
                        // product id is reported.
                        processPurchaseAnalytics2(storeTransaction?.orderId ?: "", listOf(item.product.id))
                    })
                }
            }
        }
    }

    /**
     * Copies RevenueCat's active subscription ids and latest expiry into the LiveData fields. With
     * no expiry date the current time is used, so hasSubscription's strict later-than-now check
     * fails once any time has passed.
     */
    fun updateFromCustomerInfo(customerInfo: CustomerInfo) {
        val nullableActiveSubscriptions = customerInfo.activeSubscriptions.toList()
        val latestExpirationTime = customerInfo.latestExpirationDate?.time ?: System.currentTimeMillis()

        expirationTime.postValue(latestExpirationTime)
        activeSubscriptions.postValue(nullableActiveSubscriptions)
    }

    /**
     * Sends trial-start events once for each sku that matches a productId in activeProducts; skus
     * with no loaded product send nothing. The price is priceMicros divided by one million, so
     * 4990000 micros becomes 4.99. The "firebase" producer gets it as a Float and "singular" as a
     * Double.
     */
    fun processPurchaseAnalytics2(orderId: String, skus: List<String>) {
        Log.i("Billing", "processPurchaseAnalytics(), skus: ${skus.joinToString(prefix = "", postfix = "", separator = ", ")}")
        if (skus.isEmpty()) {
            return
        }

        for (sku in skus) {
            activeProducts.value?.firstOrNull { it.productId == sku }?.let { actionItem ->
                val analytics = analyticsCenter as AnalyticsCenter
                // getAnalytics may return null, and each absent producer is skipped on its own.
                val producer = analytics.getAnalytics("firebase")
                val valueMicros = actionItem.priceMicros
                val value = valueMicros / 1000000.0f
                val currency = actionItem.currency

                producer?.let {
                    it.accept(Bundle().apply {
                        // raw MD5 digest bytes of the order id
                        val digest = try {
                            MessageDigest.getInstance("MD5").digest(orderId.toByteArray(Charset.forName("UTF-8")))
                        } catch (e: NoSuchAlgorithmException) {
                            throw IllegalArgumentException()
                        }
                        putString("orderID", String(digest, Charsets.UTF_8))
                        putString("currency", currency)
                        putInt("quantity", 1)
                        putString("item_id", sku)
                        putFloat("value ", value)
                    }, "subscriptions_start_trial")
                }

                val appsflyer = analytics.getAnalytics("appsflyer")
                appsflyer?.let {
                    // This producer receives only the event name, with no parameters.
                    it.accept(null, "af_start_trial")
                }

                val singular = analytics.getAnalytics("singular")
                singular?.let {
                    it.accept(Bundle().apply {
                        putString("currency", currency)
                        putInt("quantity", 1)
                        putString("item_id", sku)
                        putString("name", actionItem.productDetails?.name)
                        putString("type", actionItem.productDetails?.productType)
                        putDouble("value ", valueMicros / 1000000.0)
                    }, "subscriptions_start_trial")
                }
            }
        }
    }

    /**
     * Reloads what the user owns. Play uses PlayBillingManager's queryPurchases; RevenueCat
     * fetches customer info and passes it to updateFromCustomerInfo. A RevenueCat error leaves the
     * fields as they were.
     */
    fun refreshCustomerInfo() {
        when (BillingConfig.provider) {
            BillingProvider.PLAY_STORE -> {
                playStore.queryPurchases()
            }
            BillingProvider.REVENUE_CAT -> {
                Purchases.sharedInstance.getCustomerInfoWith({

                }, { customerInfo ->
                    updateFromCustomerInfo(customerInfo)
                })
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onResume(owner: LifecycleOwner) {
        Log.i("Billing", "onResume()")
        when (BillingConfig.provider) {
            // Play refreshes only when playStore.lastResponse is 0, while RevenueCat refreshes on
            // every resume.
            BillingProvider.PLAY_STORE -> if (playStore.lastResponse == 0) {
                refreshCustomerInfo()
                fetchProductData2()
            }
            BillingProvider.REVENUE_CAT -> {
                refreshCustomerInfo()
                fetchProductData2()
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.i("Billing", "onPause()")
    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.i("Billing", "onDestroy()")
        Log.i("Billing", "unregisterLifecycle() ${owner.lifecycle}")
        // Removing the observer first means no later lifecycle callback, such as onResume, reaches
        // a released store.
        owner.lifecycle.removeObserver(this)

        when (BillingConfig.provider) {
            BillingProvider.PLAY_STORE -> {
                playStore.destroy()
            }
            BillingProvider.REVENUE_CAT -> {
                Purchases.sharedInstance.close()
            }
        }
    }

}
