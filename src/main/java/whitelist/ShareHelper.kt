package whitelist

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the system share sheet for an image, with an optional text. */
object ShareHelper {
    @JvmStatic
    fun share(context: Context, uri: Uri, text: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        text?.let { shareIntent.putExtra(Intent.EXTRA_TEXT, it) }
        context.startActivity(Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
