/*
 * Loads a rewarded ad and shows it right away. The SocialActionDispatcher hears LOADED, NO_FILL or
 * FAILED. On no fill, loadingState.k(true) is also called. On success for non-premium users, the
 * ad is stored and gets a kind-1 FullScreenCallback. The display is logged to the repository and
 * sent as "af_ad_display_rewarded" to "appsflyer". The ad then gets an AdEventListener of kind 6
 * for paid events and is shown with one of kind 7 that carries the dispatcher.
 */
package app.ads

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.callbacks2.SocialActionDispatcher
import analytics.api.AnalyticsRegistry
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import listeners.AdEventListener

class RewardedLoadCallback(
    private val repository: AdsRepository,
    private val callback: SocialActionDispatcher,
    private val lifecycleOwner: FragmentActivity
) : RewardedAdLoadCallback() {


    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i("AdsRepository", "onAdFailedToLoad() $adError")

        // Error code 3 counts as no fill; for example code 0 gives FAILED and skips the
        // loadingState call.
        val noFill = adError.a == 3
        if (noFill) {
            repository.loadingState.k(true)
        }

        repository.rewardedAd = null
        repository.logAdLoadFailure(adError)
        callback.invoke(if (noFill) AdLoadResult.NO_FILL else AdLoadResult.FAILED)
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val responseInfo = ad.getResponseInfo().a()
        Log.i("AdsRepository", "onAdLoaded() $responseInfo")

        callback.invoke(AdLoadResult.LOADED)
        if (repository.billing.isPremium()) {
            return
        }

        repository.rewardedAd = ad
        val callback = FullScreenCallback(repository, 1)
        ad.setFullScreenContentCallback(callback)

        // The display is logged here, before show is called, while the banner logs only on
        // impression.
        repository.logAdDisplay()

        val analyticsRegistry = repository.analytics as AnalyticsRegistry
        val appsFlyerListener = analyticsRegistry.getAnalytics("appsflyer")
        appsFlyerListener?.accept(Bundle.EMPTY, "af_ad_display_rewarded")

        // Both calls read the repository slot just set, so they act on this ad unless the slot is
        // cleared in between.
        repository.rewardedAd?.let { it.setOnPaidEventListener(AdEventListener(6, it, repository)) }

        // The local callback shadows the field, so this.callback is needed to hand the dispatcher,
        // not the FullScreenCallback, to the kind-7 listener.
        repository.rewardedAd?.show(
            lifecycleOwner,
            AdEventListener(7, repository, this.callback)
        )
    }
}
