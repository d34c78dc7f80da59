/*
 * Loads and shows Google Mobile Ads banner, interstitial and rewarded ads for a FragmentActivity,
 * and reports displays and load failures through the analytics registry. The constructor starts
 * MobileAds initialization in the background; until its completion callback sets the initialized
 * flag, each load method either hides the banner or relaunches itself on the main dispatcher
 * instead of sending a request. Interstitials arrive through an on-demand load and a preload,
 * which share the interstitialAd slot and the preloading and showPending flags, so a show asked
 * for during a preload is served when that ad arrives. Rewarded ads go into their own slot and are
 * shown only through showRewarded, which uses up the ad and starts the next load.
 */
package app.ads

import analytics.api.AnalyticsRegistry
import analytics.api.Marker
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.R
import app.premium.BillingManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Serves banner, interstitial and rewarded ads; every load path returns early for a subscriber
 * (billing.isBillingSupported(), the purchase state), so subscribers never load an ad.
 */
class AdsRepository(
    val context: Context,
    private val analytics: Marker,
    private val billing: BillingManager
) {
    /**
     * Set only by the MobileAds initialization callback started in init; every load path checks it
     * before building a request.
     */
    private var initialized = false
    /**
     * Holds the latest job launched while initialization is pending; each new launch replaces the
     * reference.
     */
    private var initJob: Job? = null
    /**
     * The banner view currently held; destroyBanner destroys it and clears this field before
     * loadBanner stores a new one.
     */
    private var bannerAd: AdView? = null
    /**
     * One slot shared by loadInterstitial, preloadInterstitial and showInterstitial; a non-null
     * value means an ad is ready to show.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Filled by loadRewarded and cleared by showRewarded before the ad is shown, so one loaded ad
     * is shown at most once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * True while a preload request is in flight; it stops preloadInterstitial from starting a
     * second request and makes loadInterstitial wait for that request.
     */
    private var preloading = false
    /**
     * Set by loadInterstitial to ask that the next interstitial to arrive be shown at once; the
     * load callbacks clear it after showing.
     */
    private var showPending = false

    /**
     * loadRewarded posts false to it on each call.
     */
    val loadingState: MutableLiveData<Boolean> = MutableLiveData(false)

    var isLoading = false
    var isShowing = false
    var currentActivity: FragmentActivity? = null
    val dialogVisible = MutableLiveData(false)

    /** True once the reward of a rewarded ad that the user chose to watch is earned: premium overlays open as if bought. */
    val isAdPremiumActive = MutableLiveData(false)

    /** Loads a rewarded ad and keeps it, unshown, for showRewarded; onLoaded runs once it is kept. */
    fun load(activity: FragmentActivity?, onLoaded: () -> Unit = {}) {
        // Only a Loaded result triggers onLoaded; Loading and Failed results are dropped here.
        loadRewarded(activity) { result ->
            if (result is AdLoadResult.Loaded) onLoaded()
        }
    }

    /**
     * Shows the kept rewarded ad when the user chooses to watch it: its reward turns
     * isAdPremiumActive on, then onReward runs. Without a kept ad nothing is shown or granted.
     * A fresh ad is then loaded for the next time.
     */
    fun showRewarded(activity: FragmentActivity?, onReward: () -> Unit) {
        // Read into a local so the field can be cleared before the ad is shown.
        val ad = rewardedAd
        if (ad == null || activity == null) {
            Log.i("AdsRepository", "showRewarded() no rewarded ad is loaded")
            return
        }
        // Because the slot is emptied here, a second call made before the next load completes
        // finds no ad and returns.
        rewardedAd = null
        ad.show(activity) { rewardItem ->
            Log.d("AdsRepository", "rewardEarned " + rewardItem.amount)
            // Runs in the SDK's reward callback, so the flag turns on only once the user has
            // earned the reward, not when the ad opens.
            isAdPremiumActive.value = true
            onReward()
        }
        // The next load starts as soon as show is requested, without waiting for the ad to close;
        // for a subscriber it sends no request.
        load(activity)
    }

    fun preload(activity: FragmentActivity?) = preloadInterstitial(activity)

    fun setupAdView(adView: AdView?) = loadBanner(adView)

    fun destroyAdView() = destroyBanner()

    /**
     * Only clears the references to both full-screen ads and destroys the banner.
     */
    fun removeAds() {
        destroyBanner()
        interstitialAd = null
        rewardedAd = null
    }

    /**
     * Initialization runs on Dispatchers.Default, and loads requested before its callback fires
     * take the pending paths below.
     */
    init {
        GlobalScope.launch(Dispatchers.Default) {
            MobileAds.initialize(context) {
                initialized = true
            }
        }
    }

    fun loadBanner(bannerAd: AdView?) {
        // The banner is hidden, and no request is sent.
        if (billing.isBillingSupported()) {
            bannerAd?.setVisibility(View.GONE)
            return
        }
        // Before initialization the banner is only hidden on the main thread; unlike the other
        // loaders nothing retries, so loadBanner has to be called again later to show a banner.
        if (initialized != true) {
            initJob = GlobalScope.launch(Dispatchers.Main) {
                val adView = bannerAd
                adView?.setVisibility(View.GONE)
            }
            return
        }
        Log.i("AdsRepository", "loadBanner() hasAdsSupport:true isInitialized:" + initialized + " isSubscriber:" + billing.isBillingSupported())
        // Releases the previously held banner before the new view is stored, so at most one AdView
        // is kept.
        destroyBanner()
        this.bannerAd = bannerAd
        bannerAd?.let { adView ->
            adView.setVisibility(View.VISIBLE)
            adView.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError?) {
                    var message = error?.toString()
                    if (message == null) {
                        message = ""
                    }
                    Log.e("AdsRepository", message)
                    // A banner that fails to load is hidden, so no empty slot stays on screen.
                    adView.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    Log.i("AdsRepository", "onAdLoaded()")
                    adView.setVisibility(View.VISIBLE)
                }
            })
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    fun destroyBanner() {
        Log.i("AdsRepository", "destroyBanner()")
        bannerAd?.let {
            it.setVisibility(View.GONE)
            it.destroy()
        }
        this.bannerAd = null
    }

    fun loadInterstitial(activity: FragmentActivity?, onResult: (Any) -> Unit) {
        Log.i("AdsRepository", "loadInterstitial() hasAdsSupport:true isInitialized:" + initialized)
        // A subscriber returns without onResult being called, so the caller gets no result at all.
        if (billing.isBillingSupported()) {
            return
        }
        // The whole call is relaunched on the main dispatcher with the same callback; a retry that
        // still finds initialization pending launches another one, so the call repeats until the
        // flag turns true.
        if (initialized != true) {
            initJob = GlobalScope.launch(Dispatchers.Main) {
                loadInterstitial(activity, onResult)
            }
            return
        }
        // Marked before the checks below so that a preload already in flight shows its ad when it
        // finishes.
        showPending = true
        // The preload shows the ad from markPreloadFinished because showPending is now true;
        // onResult is not called on this path.
        if (preloading) {
            Log.i("AdsRepository", "loadInterstitial() wait and show preloaded ad")
            return
        }
        // A ready ad is shown at once and onResult is not called.
        if (interstitialAd != null) {
            Log.i("AdsRepository", "loadInterstitial() preloaded ad is available to show")
            showInterstitial(activity)
            return
        }
        Log.i("AdsRepository", "loadInterstitial() " + activity)
        // With a null activity no request is made and onResult is never called.
        activity?.let { hostActivity ->
            onResult.invoke(AdLoadResult.Loading)
            InterstitialAd.load(hostActivity, context.getString(R.string.ads_interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("AdsRepository", loadAdError.toString())
                    onResult.invoke(AdLoadResult.Failed(loadAdError))
                    logAdLoadFailure(this@AdsRepository, loadAdError)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("AdsRepository", "onAdLoaded")
                    this@AdsRepository.interstitialAd = interstitialAd
                    onResult.invoke(AdLoadResult.Loaded(interstitialAd))
                    logAdDisplay()
                    // showPending was set true above, so a freshly loaded ad is normally shown as
                    // soon as it arrives and the slot is emptied again, stopping the same ad from
                    // being shown twice.
                    if (showPending) {
                        showInterstitial(hostActivity)
                        this@AdsRepository.interstitialAd = null
                        showPending = false
                    }
                }
            })
        }
    }

    fun preloadInterstitial(activity: FragmentActivity?) {
        Log.i("AdsRepository", "preloadInterstitial() hasAdsSupport:true isInitialized:" + initialized)
        // Allows one preload at a time, and none while an ad is already in the slot.
        if (!preloading && interstitialAd == null) {
            // Resets any earlier show request; a loadInterstitial call made after this point sets
            // it again.
            showPending = false
            preloading = false
            if (billing.isBillingSupported()) {
                return
            }
            if (initialized != true) {
                initJob = GlobalScope.launch(Dispatchers.Main) {
                    preloadInterstitial(activity)
                }
                return
            }
            Log.i("AdsRepository", "preloadInterstitial() " + activity)
            activity?.let { hostActivity ->
                preloading = true
                InterstitialAd.load(hostActivity, context.getString(R.string.ads_interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d("AdsRepository", loadAdError.toString())
                        markPreloadFinished()
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d("AdsRepository", "onAdLoaded")
                        // After the ad has been shown and dismissed, this callback empties the
                        // slot so the next preloadInterstitial call can request a new ad.
                        interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d("AdsRepository", "onAdDismissedFullScreenContent")
                                markPreloadFinished()
                                this@AdsRepository.interstitialAd = null
                            }
                        })
                        // Stored before markPreloadFinished so that its null check sees the new
                        // ad.
                        this@AdsRepository.interstitialAd = interstitialAd
                        markPreloadFinished()
                        logAdDisplay()
                        if (showPending) {
                            showInterstitial(hostActivity)
                        }
                    }

                    // Shared by both outcomes: it ends the preload and, if loadInterstitial asked
                    // for a show meanwhile, shows the stored ad; after a failure the slot is
                    // empty, so the request is dropped.
                    private fun markPreloadFinished() {
                        preloading = false
                        if (showPending) {
                            showPending = false
                            if (interstitialAd != null) {
                                // Uses the activity given to preloadInterstitial, not the one
                                // passed to the loadInterstitial call that asked for the show.
                                this@AdsRepository.showInterstitial(activity)
                            }
                        }
                    }
                })
            }
        } else {
            Log.i("AdsRepository", "preloadInterstitial() is already preloading or is loaded")
        }
    }

    fun showInterstitial(activity: FragmentActivity?) {
        // Both display events are sent before any check that an ad or activity exists.
        logAdDisplay()
        (analytics as AnalyticsRegistry).getAnalytics("appsflyer")?.accept(Bundle.EMPTY, "af_ad_display_interstitial")
        // Showing does not clear the slot; the dismiss callback of the preload path or the
        // onAdLoaded of loadInterstitial does.
        activity?.let { interstitialAd?.show(it) }
    }

    fun loadRewarded(activity: FragmentActivity?, onResult: (Any) -> Unit) {
        Log.i("AdsRepository", "loadRewarded() hasAdsSupport:true isInitialized:" + initialized)
        // Resets the flag on every call, including calls from subscribers.
        loadingState.postValue(false)
        if (billing.isBillingSupported()) {
            return
        }
        // Same pending-initialization retry as in loadInterstitial.
        if (initialized != true) {
            initJob = GlobalScope.launch(Dispatchers.Main) {
                loadRewarded(activity, onResult)
            }
            return
        }
        Log.i("AdsRepository", "loadRewarded() " + activity)
        activity?.let { hostActivity ->
            onResult.invoke(AdLoadResult.Loading)
            RewardedAd.load(hostActivity, context.getString(R.string.ads_reward), AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("AdsRepository", loadAdError.toString())
                    onResult.invoke(AdLoadResult.Failed(loadAdError))
                    logAdLoadFailure(this@AdsRepository, loadAdError)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d("AdsRepository", "onAdLoaded")
                    // The rewarded ad is kept, not shown: showRewarded shows it when the user
                    // chooses to watch it.
                    this@AdsRepository.rewardedAd = rewardedAd
                    onResult.invoke(AdLoadResult.Loaded(rewardedAd))
                    logAdDisplay()
                }
            })
        }
    }

    /**
     * The cast requires analytics to be an AnalyticsRegistry, otherwise a ClassCastException is
     * thrown; nothing is sent when no "appsflyer" entry exists.
     */
    fun logAdDisplay() {
        (analytics as AnalyticsRegistry).getAnalytics("appsflyer")?.accept(Bundle.EMPTY, "af_ad_display")
    }

    companion object {
        @JvmStatic
        fun logAdLoadFailure(repository: AdsRepository, loadAdError: LoadAdError) {
            (repository.analytics as AnalyticsRegistry).getAnalytics("firebase")?.let { realFirebaseAnalytics ->
                val bundle = Bundle()
                bundle.putString("adError", loadAdError.toString())
                realFirebaseAnalytics.accept(bundle, "ad_failed_to_load")
            }
        }
    }
}
