package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * What an ad load reports to its caller: started, failed, loaded.
 */
sealed class AdLoadResult {
    object Loading : AdLoadResult()
    class Failed(val error: LoadAdError) : AdLoadResult()
    class Loaded(val ad: Any) : AdLoadResult()
}
