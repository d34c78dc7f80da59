/*
 * Opens system screens from a given Context and builds an intent for picking an image.
 */
package mobi.cylerix.commonandroid.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings

class CommonIntents(private val context: Context) {
    // MARK: Methods
    fun openLocationSourceSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // When no installed app can handle the intent, resolveActivity is null and the call does
        // nothing.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun openWebPage(url: String) {
        // The text is parsed as is, so the handling app depends on the scheme in the string.
        val webPage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webPage)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    // MARK: Companion object
    companion object {
        // MARK: Methods
        fun openImageDocument(): Intent {
            // Only builds the intent; the caller must start it and handle the picked document.
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT, uri)
            intent.type = "image/*"
            return intent
        }
    }
}
