/*
 * Handles a background interstitial preload. Either outcome clears the repository's preloading
 * flag. A loaded ad is stored with a kind-2 FullScreenCallback unless the user is premium. The ad
 * is shown right away only when showPending was set while the preload ran.
 */
package app.ads

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class PreloadInterstitialCallback(
    private val repository: AdsRepository,
    private val lifecycleOwner: FragmentActivity
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i("AdsRepository", "onAdFailedToLoad() $adError")
        repository.logAdLoadFailure(adError)
        // Both outcomes reset preloading, so a failed load does not leave the flag set.
        repository.preloading = false
        repository.interstitialAd = null
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val responseInfo = ad.responseInfo.a()
        Log.i("AdsRepository", "onAdLoaded() $responseInfo")

        // Preloading is cleared before the premium check, so a premium user's load also ends the
        // preload.
        repository.preloading = false

        if (repository.billing.isPremium()) {
            return
        }

        repository.interstitialAd = ad
        val callback = FullScreenCallback(repository, 2)
        ad.setFullScreenContentCallback(callback)
        // showPending is reset before showing, so one pending request produces only one show.
        if (repository.showPending) {
            repository.showPending = false
            Log.i("AdsRepository", "preloadInterstitial() show preloaded ad")

            repository.showInterstitial(lifecycleOwner)
        }
    }
}
