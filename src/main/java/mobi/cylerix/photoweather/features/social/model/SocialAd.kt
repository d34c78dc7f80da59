/*
 * Plain value holder pairing an image URI and text with a target URI.
 */
package mobi.cylerix.photoweather.features.social.model

import android.net.Uri

data class SocialAd(
    val imageUri: Uri,
    val text: String,
    val targetUri: Uri
)
