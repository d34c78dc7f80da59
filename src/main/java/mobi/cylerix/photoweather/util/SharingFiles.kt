/*
 * Shares a file and a caption through an ACTION_SEND chooser. The file is exposed as a
 * FileProvider content URI with read permission granted. If the provider cannot map the file, the
 * error is logged and the chooser still opens, with a null stream and no grant.
 */
package mobi.cylerix.photoweather.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import android.util.Log
import java.io.File

object SharingFiles {
    fun share(context: Context, mediaType: String, mediaPath: String, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = mediaType
        val mediaFile = File(mediaPath)
        var apkURI: Uri? = null
        try {
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths.
            apkURI = FileProvider.getUriForFile(
                    context, "mobi.cylerix.weathershotapp.provider", mediaFile)
        } catch (e: IllegalArgumentException) {
            Log.e("File Selector",
                    "The selected file can't be shared: " + mediaFile.path)
        }
        if (apkURI != null) shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI)
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(shareIntent, "Share to"))
    }
}
