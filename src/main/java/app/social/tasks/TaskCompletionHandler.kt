/*
 * Dispatches a finished Firebase Task to one of three handlers, picked by the integer kind given
 * at construction. Each handler casts the three untyped constructor slots to the objects it
 * expects, so a wrong type throws ClassCastException. Kind 4 ends an account deletion by clearing
 * the session, deleting both Firebase users and reporting the outcome. Kind 6 follows a username
 * change by writing the edited profile fields and reporting back to the dialog. Kind 5 reads a
 * server time, checks the user's ban, and either explains the ban or builds a SocialPost from the
 * photo's details, writes a JPEG thumbnail and hands it to SocialImageUploader with a
 * PostUploadCallback. Any other kind does nothing.
 */
package app.social.tasks

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import app.callbacks2.ActionDialogClickListener
import app.settings.BaseActivity
import app.ui.ActivityHost
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import app.data.Analytics
import app.ui.EditProfileDialog
import app.ui.ProfileUpdateCallback
import app.ui.TaskCompleteListener
import com.google.firebase.firestore.Source
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import app.media.store.MediaStoreHelper
import app.ui.ImageInfoDialogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import entities.PictureDetailsEntity
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import listeners.ShareResultListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import social.SocialImageUploader
import uploadcallback.PostUploadCallback
import weathericons.WeatherIconType

// Handles the completion of a Task; [kind] selects which handler runs and
// [primary], [secondary] and [tertiary] hold the objects that handler works on.
class TaskCompletionHandler(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) : OnCompleteListener<Any> {

    /**
     * The suppression covers the cast of secondary to Map<String, Any?> in kind 6, which cannot be
     * checked at run time because of type erasure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any>) {
        // There is no else branch, so an unknown kind silently ignores the task.
        when (kind) {
            // For kind 4, primary is the ActivityHost, secondary the progress AlertDialog and
            // tertiary the BaseActivity used as the dialog context.
            4 -> {
                // The user's document is deleted (delete account, from the profile editor).
                val host = primary as ActivityHost
                val currentUser = host.userManagerRepository.currentUser
                // The user's listener registration is detached before the session is set to null,
                // while the current user can still be read; with no current user this step is
                // skipped.
                currentUser?.listenerRegistration?.detach()
                // The session is cleared whatever the task outcome. Both the "social" app's user
                // and the default app's user are then deleted.
                host.userManagerRepository.updateUser(null)
                // Both delete calls return Tasks that are not observed here, so their outcome
                // never reaches this handler; a null current user skips the call.
                FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser?.delete()
                FirebaseAuth.getInstance().currentUser?.delete()
                // The progress dialog is dismissed on both outcomes, before either the toast or
                // the error alert appears.
                val progressDialog = secondary as AlertDialog
                progressDialog.dismiss()
                val context: Context = tertiary as BaseActivity
                if (task.isSuccessful) {
                    // The toast uses the application context, which stays valid after the host
                    // activity is finished on the line before.
                    host.activity?.finish()
                    Toast.makeText(context.applicationContext, R.string.delete_account_done, Toast.LENGTH_LONG).show()
                } else {
                    // On failure the alert shows the exception message; its OK button closes the activity.
                    AlertDialog.Builder(context).setTitle(R.string.delete_account_failed).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(task.exception?.message)
                        .setPositiveButton(android.R.string.ok, ActionDialogClickListener(host, 4)).show()
                }
            }
            // For kind 6, primary is the EditProfileDialog, secondary the map of field names to
            // new values, and tertiary the ProfileUpdateCallback that learns the write's outcome.
            6 -> {
                val fragment = primary as EditProfileDialog
                if (task.isSuccessful) {
                    // The name moved in the usernames collection: the edited fields are written to the user's
                    // document, and the result goes to the dialog's ProfileUpdateCallback.
                    Analytics.users().document(fragment.user.id)
                        .update(secondary as Map<String, Any?>)
                        .addOnCompleteListener(TaskCompleteListener(tertiary as ProfileUpdateCallback, 0))
                    // The success event is logged as soon as the update is started, not when it
                    // completes; a dialog with no context skips the log.
                    fragment.context?.let { Analytics.logEvent(it, "social_db_write_user_edit_profile", Source.DEFAULT, 3) }
                } else {
                    val context = fragment.context
                    if (context != null) {
                        Analytics.logEvent(context, "social_db_write_user_edit_profile", Source.DEFAULT, 2)
                        // When the exception or its message is null, the generic post-failure text
                        // is shown instead.
                        val error = task.exception?.message ?: context.getString(R.string.social_post_failed)
                        AlertDialog.Builder(context)
                            .setTitle(R.string.profile_save_error_title)
                            .setMessage(error)
                            .setNegativeButton(android.R.string.ok, null)
                            .show()
                    }
                    // The dialog is told the save failed whether or not a message could be shown.
                    fragment.hideProgressAndEnableInputs()
                }
            }
            // The other kinds wait for screens and classes not built yet (sign-in, profile, account, flags, the
            // share screen's upload dialog): moved aside to TaskCompletionHandlerParts.kt.
            5 -> {
                // For kind 5, secondary is the ImageInfoDialogFragment, primary a Bundle holding
                // "description" and "tags", and tertiary the PictureDetailsEntity being shared.
                val fragment = secondary as ImageInfoDialogFragment
                if (task.isSuccessful) {
                    val timeResult = task.result as HttpsCallableResult?
                    val serverTime = timeResult?.data as? Long
                    // A missing result, or data that is not a Long, falls back to the device
                    // clock; the chosen value drives both the ban check and the post timestamp.
                    val now = serverTime ?: System.currentTimeMillis()
                    val session = fragment.userManagerRepository.currentUser
                    // With no signed-in session the whole block is skipped and the generic failure
                    // message at the end is shown.
                    if (session != null) {
                        val user = session.user
                        val shown: Any?
                        // A negative expiry time means no ban, zero a permanent one
                        if (user.banExpiryTime != 0L && (user.banExpiryTime <= 0L || now >= user.banExpiryTime)) {
                            val args = primary as Bundle
                            val description = args.getString("description") ?: ""
                            val tags = args.getStringArrayList("tags")
                            // A null tracker for "firebase" simply skips the event.
                            fragment.analyticsCenter.tracker("firebase")
                                ?.logEvent(null, "social_share_post")
                            // The post starts with empty placeholders, so a field that later gets
                            // no value stays empty rather than null.
                            val post = SocialPost()
                            post.uri = Uri.EMPTY
                            post.description = ""
                            post.weather = HashMap<String, Long>()
                            post.mimeType = ""
                            val media = tertiary as PictureDetailsEntity
                            val skinId = media.overlayId
                            // If the skin is not in the repository's byId map, the post's skin
                            // falls back to the raw overlay id.
                            val skinData = if (skinId != null) {
                                fragment.skinFirebaseDataRepository.byId[skinId]
                            } else {
                                null
                            }
                            val uriString = media.path
                            var mimeType = media.mimeType
                            // A missing MIME type is rebuilt from the path's extension, e.g.
                            // "a.JPG" on an image gives "image/JPG", which is lowercased to "jpg"
                            // when the extension is checked later.
                            if (mimeType == null) {
                                val extension = MimeTypeMap.getFileExtensionFromUrl(uriString)
                                mimeType = (if (media.isVideo) "video/" else "image/") + extension
                            }
                            post.mimeType = mimeType
                            post.uri = Uri.parse(uriString)
                            post.description = description
                            post.skin = skinData?.name ?: media.overlayId
                            post.placeName = fragment.overlayId
                            post.city = fragment.areaName
                            post.country = fragment.countryName
                            // The photo's details carry its place, which the post takes.
                            post.latitude = media.latitude
                            post.longitude = media.longitude
                            post.timestamp = now
                            val weather = media.weatherData
                            // A display temperature from the photo details wins over the weather
                            // reading's temperature.
                            post.temperature = media.displayTemperature ?: weather?.temperature
                            if (weather != null) {
                                // Only readings that are present are stored, each cut to a whole
                                // number by toInt(); for a Double, 21.7 becomes 21 and -3.9
                                // becomes -3.
                                val values = HashMap<String, Long>()
                                val temperature = weather.temperature
                                if (temperature != null) {
                                    values["temperature"] = temperature.toInt().toLong()
                                }
                                val apparentTemperature = weather.apparentTemperature
                                if (apparentTemperature != null) {
                                    values["apparentTemperature"] = apparentTemperature.toInt().toLong()
                                }
                                val temperatureLow = weather.temperatureLow
                                if (temperatureLow != null) {
                                    values["temperatureLow"] = temperatureLow.toInt().toLong()
                                }
                                val temperatureHigh = weather.temperatureHigh
                                if (temperatureHigh != null) {
                                    values["temperatureHigh"] = temperatureHigh.toInt().toLong()
                                }
                                val uvIndex = weather.uvIndex
                                if (uvIndex != null) {
                                    values["uvIndex"] = uvIndex.toInt().toLong()
                                }
                                // Sunrise and sunset are kept unconverted; they are millisecond
                                // times, as their use in Date() below shows.
                                val sunrise = weather.sunriseTime
                                if (sunrise != null) {
                                    values["sunriseTime"] = sunrise
                                }
                                val sunset = weather.sunsetTime
                                if (sunset != null) {
                                    values["sunsetTime"] = sunset
                                }
                                // The icon and the night flag are set only when both sunrise and
                                // sunset are known; otherwise weatherIcon and isNight are left
                                // untouched.
                                if (sunrise != null && sunset != null) {
                                    val iconName = weather.icon
                                    val date = media.timestamp
                                    // valueOf needs an exact Icon constant name; an "UNKNOWN" icon
                                    // leaves weatherIcon unset, but isNight is still computed
                                    // below.
                                    if (iconName != "UNKNOWN") {
                                        val icon = WeatherData.Icon.valueOf(iconName)
                                        val sunriseDate = Date(sunrise)
                                        val sunsetDate = Date(sunset)
                                        // The icon counts as night when the photo was taken at or
                                        // before sunrise, or at or after sunset.
                                        val night = !date.after(sunriseDate) || !date.before(sunsetDate)
                                        post.weatherIcon = WeatherIconType.from(icon, night)
                                    }
                                    // isNight uses a later cutoff of sunset plus 1,800,000 ms (30
                                    // minutes): with sunset at 18:00, a photo at 18:10 gets a
                                    // night icon but isNight false.
                                    post.isNight = date.time <= sunrise || date.time >= sunset + 1800000
                                }
                                if (sunset != null) {
                                    values["sunsetTime"] = sunset
                                }
                                val humidity = weather.humidity
                                if (humidity != null) {
                                    values["humidity"] = humidity.toInt().toLong()
                                }
                                val pressure = weather.pressure
                                if (pressure != null) {
                                    values["pressure"] = pressure.toInt().toLong()
                                }
                                val windSpeed = weather.windSpeed
                                if (windSpeed != null) {
                                    values["windSpeed"] = windSpeed.toInt().toLong()
                                }
                                // Without weather data, post.weather stays the empty map set
                                // above.
                                post.weather = values
                            }
                            post.tags = tags
                            val context = fragment.context
                            if (context != null) {
                                val currentSession = fragment.userManagerRepository.currentUser
                                // Every failure from here on is reported through this listener,
                                // which holds the fragment and the media being shared.
                                val listener = ShareResultListener(fragment, false, media, 21)
                                val currentUser = currentSession?.user
                                // The session is read again here, so a sign-out since the ban
                                // check is reported as not signed in.
                                if (currentUser == null) {
                                    listener.onFailure(IllegalStateException(context.getString(R.string.social_post_not_signed_in)))
                                } else if (!MediaStoreHelper.exists(post.uri)) {
                                    listener.onFailure(
                                        IllegalArgumentException(context.getString(R.string.social_post_file_not_readable) + " - " + post.uri)
                                    )
                                } else {
                                    // The text after the last '/' is taken, or the whole string
                                    // when there is none: "image/jpeg" gives "jpeg", and "png"
                                    // stays "png".
                                    val postMimeType = post.mimeType ?: ""
                                    val extension = postMimeType.substringAfterLast('/', postMimeType)
                                        .lowercase(Locale.getDefault())
                                    // Only these four lowercase extensions continue; for example,
                                    // "webp" or an empty extension goes to the unsupported-type
                                    // failure.
                                    when (extension) {
                                        "jpg", "mp4", "png", "jpeg" -> {
                                            val mediaUri = post.uri
                                            var thumbnail: File? = null
                                            try {
                                                // For a video, the frame at time 0 is read, and the
                                                // retriever is released even if reading throws.
                                                val frame: Bitmap? = if (post.isVideo()) {
                                                    val retriever = MediaMetadataRetriever()
                                                    try {
                                                        retriever.setDataSource(context, mediaUri)
                                                        retriever.getFrameAtTime(0L)
                                                    } finally {
                                                        retriever.release()
                                                    }
                                                } else {
                                                    // An image is decoded through a file descriptor; a
                                                    // null descriptor yields a null frame, and the
                                                    // descriptor is closed after decoding.
                                                    val descriptor = MediaStoreHelper.openFileDescriptor(mediaUri)
                                                    val decoded = if (descriptor != null) {
                                                        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor)
                                                    } else {
                                                        null
                                                    }
                                                    descriptor?.close()
                                                    decoded
                                                }
                                                // A null frame leaves thumbnail null, which is
                                                // reported as a thumbnail failure below.
                                                if (frame != null) {
                                                    // Thumbnails are at most 1080 px wide
                                                    val scale = frame.width / 1080.0
                                                    val bitmap = if (scale > 1.0) {
                                                        Bitmap.createScaledBitmap(
                                                            frame,
                                                            (frame.width / scale).toInt(),
                                                            (frame.height / scale).toInt(),
                                                            false
                                                        )
                                                    } else {
                                                        frame
                                                    }
                                                    // The temporary JPEG is created in noBackupFilesDir,
                                                    // so it is excluded from automatic backup.
                                                    thumbnail = File.createTempFile("temp_", ".jpg", context.noBackupFilesDir)
                                                    if (thumbnail != null) {
                                                        // Quality depends on size: 1080×810 (sum 1890) is
                                                        // written at 60, while an 800×600 image (sum 1400)
                                                        // is written at 100.
                                                        FileOutputStream(thumbnail).use { stream ->
                                                            bitmap.compress(
                                                                Bitmap.CompressFormat.JPEG,
                                                                if (bitmap.width + bitmap.height <= 1500) 100 else 60,
                                                                stream
                                                            )
                                                        }
                                                    }
                                                    // The bitmap is recycled after its stream has been
                                                    // closed by use.
                                                    bitmap.recycle()
                                                }
                                            } catch (e: Exception) {
                                                // On any exception a partly written thumbnail is
                                                // deleted and the reference cleared, so the check
                                                // below reports the failure.
                                                e.printStackTrace()
                                                thumbnail?.delete()
                                                thumbnail = null
                                            }
                                            if (thumbnail == null) {
                                                listener.onFailure(IllegalArgumentException(context.getString(R.string.social_post_thumbnail_failed)))
                                            } else {
                                                // The id sits in a shared Ref holder that is also
                                                // handed to the callback, so both read the same id.
                                                val postId = Ref.ObjectRef<String>()
                                                postId.element = UUID.randomUUID().toString().replace("-", "")
                                                val originalFiles = currentUser.postsOriginalFiles
                                                if (originalFiles != null) {
                                                    // A 32-character hex id is drawn again while it
                                                    // collides with a key the user already has in
                                                    // postsOriginalFiles.
                                                    while (originalFiles.containsKey(postId.element)) {
                                                        postId.element = UUID.randomUUID().toString().replace("-", "")
                                                    }
                                                }
                                                // Videos are shown by a JPEG frame
                                                val fileExtension = if (extension != "mp4") extension else "jpg"
                                                val uploader = SocialImageUploader(context)
                                                val userId = currentUser.id
                                                // For example, a video post is named "post_<id>.jpg"
                                                // and a PNG post "post_<id>.png".
                                                val fileName = "post_" + postId.element + "." + fileExtension
                                                // currentSession cannot be null here, because
                                                // currentUser was read from it and is non-null in
                                                // this branch.
                                                val sessionUser = currentSession!!.user
                                                // The callback receives everything the later steps
                                                // need, and every field is set before upload is
                                                // called.
                                                val callback = PostUploadCallback()
                                                callback.listener = listener
                                                callback.extension = extension
                                                callback.uploader = uploader
                                                callback.post = post
                                                callback.postId = postId
                                                callback.session = currentSession
                                                callback.activity = context
                                                callback.file = thumbnail
                                                callback.user = currentUser
                                                // The file passed here is the thumbnail written
                                                // above, not the original media.
                                                uploader.upload(thumbnail, userId, fileName, sessionUser, callback)
                                            }
                                        }
                                        else -> {
                                            // The listener reports that this media type is not
                                            // supported.
                                            listener.onFailure(IllegalArgumentException(context.getString(R.string.social_post_type_not_supported)))
                                        }
                                    }
                                }
                            } else {
                                // Without a context, only the progress is hidden; no failure is
                                // reported, and shown is still set to Unit so no message follows.
                                fragment.hideProgress()
                            }
                            // Unit marks the posting path as handled, so the generic failure
                            // message is skipped.
                            shown = Unit
                        } else {
                            // Known ban reason ids map to localized text; any other id shows the
                            // user's free-text ban details.
                            val reason = when (user.banReasonId) {
                                "VIOLENCE" -> fragment.getString(R.string.social_ban_reason_violence)
                                "NUDITY" -> fragment.getString(R.string.social_ban_reason_nudity)
                                "HARASSMENT" -> fragment.getString(R.string.social_ban_reason_harassment)
                                "SPAM" -> fragment.getString(R.string.social_ban_reason_spam)
                                "SELF_HARM" -> fragment.getString(R.string.social_ban_reason_self_harm)
                                else -> user.banReasonDetails
                            }
                            // A positive expiry is shown as local date and time; zero shows the
                            // permanent-ban text.
                            val until = if (user.banExpiryTime > 0L) {
                                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                                format.format(Date(user.banExpiryTime))
                            } else {
                                fragment.getString(R.string.social_ban_permanent)
                            }
                            // The progress is hidden before the ban alert is built, even when no
                            // context is available to show it.
                            fragment.hideProgress()
                            val context = fragment.context
                            shown = if (context != null) {
                                AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.social_ban_title)
                                    .setMessage(fragment.getString(R.string.social_ban_message, reason, until))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show()
                            } else {
                                null
                            }
                        }
                        // The method returns only when something was shown or posting started;
                        // otherwise it falls through to the failure message.
                        if (shown != null) {
                            return
                        }
                    }
                    // This is reached when there is no session, or when the ban dialog could not
                    // be shown for lack of a context.
                    fragment.showMessage(R.string.social_post_failed)
                } else {
                    // When the time call fails, nothing is posted, even though the device clock
                    // could have served; the progress is hidden and a generic error is shown.
                    fragment.hideProgress()
                    fragment.showMessage(R.string.social_error_generic)
                }
            }
        }
    }
}
