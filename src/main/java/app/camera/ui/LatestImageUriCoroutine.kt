/*
 * Finds the most recently added image in shared storage and shows it in the camera fragment's d
 * image. A MediaStore query sorted by DATE_ADDED descending runs on the caller's dispatcher, and
 * the id in its first row becomes a content Uri. On the Main dispatcher, Glide then loads that
 * Uri, or a fixed drawable is set if no image was found.
 */
package app.camera.ui

import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import app.media.store.ContextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun latestImageUri(fragment: CameraFragment4, contextFragment: CameraFragment4) {
    // 1. Prepare query parameters
    val projection = arrayOf(MediaStore.Images.Media._ID)
    // From API 29 the primary external volume is queried by name. Older versions use the legacy
    // external content Uri.
    val collection = if (Build.VERSION.SDK_INT >= 29) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    // 2. Query ContentResolver
    var latestUri: Uri? = null
    // With no app context the query is skipped, latestUri stays null, and the fallback drawable is
    // shown.
    val context = ContextUtils.appContext?.get()

    context?.contentResolver?.query(
        collection,
        projection,
        null,
        null,
        "${MediaStore.Images.Media.DATE_ADDED} DESC"
    )?.use { cursor ->
        val idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
        // An empty cursor leaves latestUri null, and use closes the cursor either way.
        if (cursor.count > 0) {
            cursor.moveToFirst()
            val id = cursor.getLong(idColumn)
            latestUri = ContentUris.withAppendedId(collection, id)
        }
    }

    // 3. Log and update UI on main thread
    Log.i(ContextUtils::class.java.getName(), "getLatestImageUri() $latestUri")

    withContext(Dispatchers.Main) {
        if (latestUri != null) {
            val requestOptions = RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .fitCenter()

            fragment.viewBinding?.let { binding ->
                Glide.with(contextFragment)
                    .load(latestUri)
                    .apply(requestOptions)
                    .c()
                    .g()
                    .into(binding.d as ImageView)
            }
        } else {
            fragment.viewBinding?.let { binding ->
                (binding.d as ImageView).setImageResource(2131231152)
            }
        }
    }
}
