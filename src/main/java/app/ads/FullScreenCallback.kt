/*
 * Handles full-screen ad events for the repository. The kind value only changes which repository
 * slot is cleared once the ad shows. Kind 1 clears rewardedAd, and kind 0 or any other value
 * clears interstitialAd. The load callbacks in this package pass 0, 1 and 2. The dismiss and
 * failure-to-show handlers log the same text for every kind and change no state.
 */
package app.ads

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(
    private val repository: AdsRepository,
    private val kind: Int
) : FullScreenContentCallback() {

    /**
     * Dismissal only logs, because the slot was already cleared when the ad showed.
     */
    override fun a() {
        when (kind) {
            0 -> {
                Log.i("AdsRepository", "onAdDismissedFullScreenContent()")
            }

            1 -> {
                Log.i("AdsRepository", "onAdDismissedFullScreenContent()")
            }

            else -> {
                Log.i("AdsRepository", "onAdDismissedFullScreenContent()")
            }
        }
    }

    /**
     * A failure to show leaves the stored ad in its slot, since only c() clears it.
     */
    override fun b(adError: AdError) {
        when (kind) {
            0 -> {
                Log.i("AdsRepository", "onAdFailedToShowFullScreenContent() $adError")
            }

            1 -> {
                Log.i("AdsRepository", "onAdFailedToShowFullScreenContent() $adError")
            }

            else -> {
                Log.i("AdsRepository", "onAdFailedToShowFullScreenContent() $adError")
            }
        }
    }

    /**
     * The slot is cleared as soon as the ad shows, so a shown ad is not shown again. For example,
     * kind 2 from the preload path falls to else and clears interstitialAd.
     */
    override fun c() {
        when (kind) {
            0 -> {
                Log.i("AdsRepository", "onAdShowedFullScreenContent()")
                repository.interstitialAd = null
            }

            1 -> {
                Log.i("AdsRepository", "onAdShowedFullScreenContent()")
                repository.rewardedAd = null
            }

            else -> {
                Log.i("AdsRepository", "onAdShowedFullScreenContent()")
                repository.interstitialAd = null
            }
        }
    }
}
