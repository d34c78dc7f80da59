package app.compat

import android.os.Bundle
import mobi.cylerix.photoweather.features.social.model.SocialPost

object SocialPostParcels {
    /** The post a dialog hands back under "post". */
    @JvmStatic
    fun readPost(data: Bundle): SocialPost? = data.getParcelable("post", SocialPost::class.java)
}
