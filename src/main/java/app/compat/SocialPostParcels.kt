/*
 * Reads a SocialPost from a Bundle with the API the running Android version offers: the
 * class-typed getParcelable from Android 13 on, the deprecated one before.
 */
package app.compat

import android.os.Build
import android.os.Bundle
import mobi.cylerix.photoweather.features.social.model.SocialPost

object SocialPostParcels {
    /** The post a dialog hands back under "post". */
    @JvmStatic
    fun readPost(data: Bundle): SocialPost? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) data.getParcelable("post", SocialPost::class.java)
        else @Suppress("DEPRECATION") data.getParcelable<SocialPost>("post")
}
