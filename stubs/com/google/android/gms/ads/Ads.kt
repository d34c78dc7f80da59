// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served.
// A plain ad SDK with no network: every load succeeds at once with a blank ad, a banner shows
// nothing, and showing a full-screen ad opens and closes it at once (a rewarded ad grants its
// reward first). Ads, requests and errors carry no content.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class AdError(val code: Int, val message: String, val domain: String = "com.google.android.gms.ads") {
    override fun toString() = "{ \"Code\": $code, \"Message\": \"$message\", \"Domain\": \"$domain\" }"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError?) {}
    open fun onAdLoaded() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        listener?.onAdLoaded()
    }

    fun destroy() {
        listener = null
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: com.google.android.gms.ads.initialization.OnInitializationCompleteListener) {
        listener.onInitializationComplete(object : com.google.android.gms.ads.initialization.InitializationStatus {})
    }
}
