/*
 * Loads an interstitial on demand and shows it as soon as it arrives. The StateObserver gets the
 * load result first. On success, and only for non-premium users, the ad is stored in the
 * repository, given a kind-0 FullScreenCallback, and shown via showInterstitial.
 */
package app.ads

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.camera.ui.StateObserver
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(
    private val callback: StateObserver,
    private val repository: AdsRepository,
    private val lifecycleOwner: FragmentActivity
) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i("AdsRepository", "onAdFailedToLoad() $adError")
        // Error code 3 maps to NO_FILL and any other code maps to FAILED. The observer hears of it
        // before the failure is logged and the slot is cleared.
        callback.invoke(if (adError.a == 3) AdLoadResult.NO_FILL else AdLoadResult.FAILED)
        repository.logAdLoadFailure(adError)
        repository.interstitialAd = null
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val responseInfo = ad.responseInfo.a()
        Log.i("AdsRepository", "onAdLoaded() $responseInfo")
        // LOADED is reported even to premium users, whose ad is then dropped without being stored
        // or shown.
        callback.invoke(AdLoadResult.LOADED)
        if (repository.billing.isPremium()) {
            return
        }

        repository.interstitialAd = ad
        val callback = FullScreenCallback(repository, 0)
        ad.setFullScreenContentCallback(callback)
        repository.showInterstitial(lifecycleOwner)
    }
}
