/*
 * Listens to a banner AdView and logs each event under the "AdsRepository" tag. Load failures and
 * impressions go to the repository, and each impression also sends "af_ad_display_banner" to the
 * "appsflyer" analytics entry. Two views are held: the nullable bannerView only feeds the loaded
 * log, and adView gets a() when the ad closes.
 */
package app.ads

import android.os.Bundle
import android.util.Log
import analytics.api.AnalyticsRegistry
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(
    private val bannerView: AdView?,
    private val repository: AdsRepository,
    private val adView: AdView
) : AdListener() {

    override fun onAdClicked() {
        Log.i("AdsRepository", "onAdClicked()")
    }

    override fun onAdClosed() {
        Log.i("AdsRepository", "onAdClosed()")
        adView.a()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.i("AdsRepository", "onAdFailedToLoad() $adError")
        repository.logAdLoadFailure(adError)
    }

    override fun onAdImpression() {
        Log.i("AdsRepository", "onAdImpression()")
        repository.logAdDisplay()
        // The cast throws ClassCastException if analytics is not an AnalyticsRegistry. A missing
        // "appsflyer" entry skips the event without error.
        val analyticsRegistry = repository.analytics as AnalyticsRegistry
        val appsFlyerListener = analyticsRegistry.getAnalytics("appsflyer")
        appsFlyerListener?.accept(Bundle.EMPTY, "af_ad_display_banner")
    }

    override fun onAdLoaded() {
        // With a null bannerView the chain short-circuits and the log shows "null".
        val responseInfo = bannerView?.getResponseInfo()
        val baseResponseInfo = responseInfo?.a()
        Log.i("AdsRepository", "onAdLoaded() $baseResponseInfo")
    }

    override fun onAdOpened() {
        Log.i("AdsRepository", "onAdOpened()")
    }
}
