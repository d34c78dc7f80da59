/*
 * Logs the Audience Network initialization result message under the FBAudienceNetwork tag.
 */
package prirerio

import android.util.Log
import com.facebook.ads.AudienceNetworkAds

class AudienceInitLogger : AudienceNetworkAds.InitListener {
    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.d("FBAudienceNetwork", result.message)
    }

    companion object
}
