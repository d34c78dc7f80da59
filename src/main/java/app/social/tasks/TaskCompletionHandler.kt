package app.social.tasks

import A3.N0_2
import G8.I_2
import O7.S_2
import O8.k_2
import O8.l_2
import O8.o_2
import O8.p_2
import O8.u_2
import P7.P
import adapters.SuccessListenerAdapter
import analytics.api.AnalyticsRegistry
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import bindings.LoginBinding
import com.batch.android.e.a0_2
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import db.c0_2
import db.m0_2
import dialogactions.DialogClickAction
import dialogs.FragmentDialogListener
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import listeners.ShareResultListener
import media.MediaItem
import mobi.cylerix.photoweather.features.social.model.SocialUser
import mobi.cylerix.photoweather.overlays.data.SkinFirebaseData
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import post.SocialPost
import posts.PostFlagDialog
import posts.PostUploadDialog
import progress.ProgressOverlay
import social.AuthDialogListener
import social.EditProfileCallback
import social.EditProfileFragment
import social.LoginDialogListener
import social.LoginFragment
import social.MessagingTokenHandler
import social.ProfileSaveListener
import social.ProfileSettingsFragment
import social.SharePostFragment
import socialdb.SocialDb
import upload.PostUploader
import uploadcallback.PostUploadCallback
import uris.UriUtils
import userflag.UserFlagDialog
import weathericons.WeatherIconType

// Handles the completion of a Task; [kind] selects which handler runs and
// [primary], [secondary] and [tertiary] hold the objects that handler works on.
class TaskCompletionHandler(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) : OnCompleteListener<Any> {

    // Applies the auth and App Check tokens to the call metadata once both tasks are done
    constructor(
        authTask: Task<*>,
        applier: u_2,
        appCheckTask: Task<*>
    ) : this(primary = authTask, secondary = appCheckTask, tertiary = applier, kind = 0)

    /**
     * Each branch casts primary, secondary and tertiary to the types it expects. A caller passing
     * other types for a kind gets a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any>) {
        when (kind) {
            0 -> {
                // Tokens go into a fresh header set and are merged into the call's headers only
                // after both tasks are checked. An early return on failure therefore leaves the
                // original headers untouched.
                val headers = c0_2()
                val authTask = primary as Task<*>
                val applier = tertiary as u_2
                if (authTask.isSuccessful) {
                    val token = authTask.result as String?
                    com.facebook.appevents.m.d(1, "FirestoreCallCredentials", "Successfully fetched auth token.")
                    if (token != null) {
                        // The token is sent with a "Bearer " prefix. A successful result with a
                        // null token adds no auth header.
                        headers.f(k_2.c, "Bearer " + token)
                    }
                } else {
                    val exception = authTask.exception
                    if (exception is C7.d_2) {
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "Firebase Auth API not available, not using authentication."
                        )
                    } else {
                        // Only C7.d_2 and b9.a_2 are tolerated, and both continue without an auth
                        // header. Any other failure fails the applier and returns, so the App
                        // Check step never runs and the applier completes only once.
                        if (exception !is b9.a_2) {
                            com.facebook.appevents.m.d(
                                2, "FirestoreCallCredentials",
                                "Failed to get auth token: %s.", exception
                            )
                            applier.b(m0_2.j.f(exception))
                            return
                        }
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "No user signed in, not using authentication."
                        )
                    }
                }
                val appCheckTask = secondary as Task<*>
                if (appCheckTask.isSuccessful) {
                    val token = appCheckTask.result as String?
                    if (token != null && token.isNotEmpty()) {
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "Successfully fetched AppCheck token."
                        )
                        headers.f(k_2.d, token)
                    }
                } else {
                    val exception = appCheckTask.exception
                    // Only C7.d_2 is tolerated here. Any other App Check failure fails the applier
                    // even if the auth token was fetched.
                    if (exception !is C7.d_2) {
                        com.facebook.appevents.m.d(
                            2, "FirestoreCallCredentials",
                            "Failed to get AppCheck token: %s.", exception
                        )
                        applier.b(m0_2.j.f(exception))
                        return
                    }
                    com.facebook.appevents.m.d(
                        1, "FirestoreCallCredentials",
                        "Firebase AppCheck API not available."
                    )
                }
                // The guard is passed !applier.a with the message "apply() or fail() already
                // called". The applier must not already be completed when the merged headers are
                // applied.
                W.g_2.m("apply() or fail() already called", !applier.a)
                val originalHeaders = applier.d as c0_2
                // The new headers are merged into the call's original headers before the stream is
                // created from them.
                originalHeaders.d(headers)
                val callContext = applier.f as db.p_2
                // The context saved here is restored in the finally block, so it comes back even
                // when creating the stream throws.
                val previous = callContext.a()
                val stream = try {
                    (applier.b_3 as fb.v_2).a(
                        applier.c as C1.t_2,
                        originalHeaders,
                        applier.e as db.d_2,
                        applier.h as Array<db.h_2>
                    )
                } finally {
                    callContext.c(previous)
                }
                // The stream built with the merged headers is handed to the applier.
                applier.d(stream)
            }
            1 -> {
                val provider = primary as p_2
                val call = task.result as db.f_2
                val source = secondary as TaskCompletionSource<Any?>
                // The listener holds the completion source, so what this call reports can reach
                // whoever waits on source.task.
                call.e(o_2(provider, source), provider.a())
                call.c(2)
                call.d(tertiary as F9.g_2)
                call.b()
            }
            2 -> {
                val provider = primary as p_2
                val call = task.result as db.f_2
                val calls = secondary as Array<db.f_2>
                // The call is stored in the shared array before the listener is created, so l_2
                // and the runnable see the same call through calls[0].
                calls[0] = call
                val listener = tertiary as E0.d_2
                call.e(l_2(provider, listener, calls), provider.a())
                val runnable = A.y_2(listener, 25)
                (listener.d as N0_2).t(runnable)
                calls[0].c(1)
            }
            3 -> {
                val handler: i5.b = primary as b5.c_2
                if (task.isSuccessful) {
                    val result = task.result as String?
                    val credential = tertiary as Credential
                    val password = secondary as String
                    // On success the result, password and the credential's c and d fields are
                    // wrapped together. On failure only the exception is passed on.
                    handler.d(
                        X4.h_2.c(
                            X4.j_2(result, password, null, credential.c, credential.d)
                        )
                    )
                } else {
                    handler.d(
                        X4.h_2.a(task.exception)
                    )
                }
            }
            4 -> {
                val f = primary as ProfileSettingsFragment
                val currentUser = f.getUserRepository().session

                if (currentUser != null) {
                    (currentUser.f as G8.g_2?)?.a()
                }
                // The session is cleared whatever the task outcome. Both the "social" app's user
                // and the default app's user are then passed to zza.
                f.getUserRepository().updateSession(null)
                val socialUser = FirebaseAuth.getInstance(C7.j_2.f("social")).f
                if (socialUser != null) {
                    val auth = FirebaseAuth.getInstance(C7.j_2.f((socialUser as P7.f_2).d))
                    auth.e.zza(socialUser, S_2(auth, socialUser))
                }

                val defaultUser = FirebaseAuth.getInstance().f
                if (defaultUser != null) {
                    val auth = FirebaseAuth.getInstance(C7.j_2.f((defaultUser as P7.f_2).d))
                    auth.e.zza(defaultUser, S_2(auth, defaultUser))
                }
                val builder = secondary as l.j_2
                // The progress dialog is dismissed before either outcome is handled.
                builder.dismiss()
                val context: Context = tertiary as BaseActivity
                if (task.isSuccessful) {
                    // On success the hosting activity finishes and a toast is shown on the
                    // application context, which outlives the activity.
                    f.activity?.finish()
                    Toast.makeText(
                        context.applicationContext,
                        2131951943, Toast.LENGTH_LONG
                    ).show()
                } else {
                    val infoBuilder = l.i_2(context)
                    infoBuilder.j(2131951998)
                    val alertDialog = infoBuilder.a_5
                    alertDialog.c = android.R.drawable.ic_dialog_alert
                    alertDialog.g = task.exception?.message
                    infoBuilder.a()
                    // On failure the alert shows the exception message, with
                    // FragmentDialogListener on the OK button.
                    infoBuilder.setPositiveButton(android.R.string.ok, FragmentDialogListener(f, 4)).k()
                }
            }
            5 -> {
                val fragment = secondary as SharePostFragment
                if (task.isSuccessful) {
                    val timeResult = task.result as Q8.o_2?
                    val serverTime = timeResult?.a as? Long
                    // The server time from the task result is used when there is one. The device
                    // clock is only the fallback when the result or its value is missing.
                    val now = serverTime ?: System.currentTimeMillis()
                    val session = fragment.userManagerRepository.session
                    if (session != null) {
                        val user = session.c as SocialUser
                        val shown: Any?
                        // A negative expiry time means no ban, zero a permanent one
                        if (user.banExpiryTime != 0L && (user.banExpiryTime <= 0L || now >= user.banExpiryTime)) {
                            val args = primary as Bundle
                            val description = args.getString("description") ?: ""
                            val tags = args.getStringArrayList("tags")
                            (fragment.analyticsCenter as AnalyticsRegistry).getTracker("firebase")
                                ?.logEvent(null, "social_share_post")
                            // The post starts with empty values so fields that are never filled
                            // below are not left null.
                            val post = SocialPost()
                            post.uri = Uri.EMPTY
                            post.description = ""
                            post.weather = HashMap<String, Long>()
                            post.mimeType = ""
                            val media = tertiary as MediaItem
                            val skinId = media.skinId
                            val skinData = if (skinId != null) {
                                fragment.skinFirebaseDataRepository.skins[skinId] as SkinFirebaseData?
                            } else {
                                null
                            }
                            val uriString = media.uri
                            var mimeType = media.mimeType
                            // Without a stored mime type, one is built from the item kind and the
                            // URI extension. For example, an image with extension "png" becomes
                            // "image/png".
                            if (mimeType == null) {
                                val extension = MediaItem.extension(uriString)
                                mimeType = (if (media.isVideo()) "video/" else "image/") + extension
                            }
                            post.mimeType = mimeType
                            post.uri = Uri.parse(uriString)
                            post.description = description
                            // The skin's display name is used when its data is loaded. Otherwise
                            // the raw skin id is stored.
                            post.skin = skinData?.name ?: media.skinId
                            post.placeName = fragment.placeName
                            post.region = fragment.region
                            post.city = fragment.city
                            post.country = fragment.country
                            // With hideLocation set, latitude and longitude keep their defaults
                            // and are never copied.
                            if (!media.hideLocation) {
                                post.latitude = media.latitude
                                post.longitude = media.longitude
                            }
                            post.timestamp = now
                            val weather = media.weather
                            // A temperature on the media item takes precedence over the one in its
                            // weather data.
                            post.temperature = media.temperature ?: weather?.temperature
                            if (weather != null) {
                                val values = HashMap<String, Long>()
                                val temperature = weather.temperature
                                if (temperature != null) {
                                    // toInt truncates toward zero, so 21.7 is stored as 21 and
                                    // -3.9 as -3. The same applies to each numeric weather value
                                    // below.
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
                                val sunrise = weather.sunriseTime
                                if (sunrise != null) {
                                    values["sunriseTime"] = sunrise
                                }
                                val sunset = weather.sunsetTime
                                if (sunset != null) {
                                    values["sunsetTime"] = sunset
                                }
                                // Night values are set only when both sunrise and sunset are
                                // known. Otherwise weatherIcon and isNight keep their defaults.
                                if (sunrise != null && sunset != null) {
                                    val iconName = weather.icon
                                    val date = media.date
                                    // The name "UNKNOWN" is skipped, so no icon is set for it. Any
                                    // other name goes to valueOf, which throws for a name that is
                                    // not an entry.
                                    if (iconName != "UNKNOWN") {
                                        val icon = WeatherData.Icon.valueOf(iconName)
                                        val sunriseDate = Date(sunrise)
                                        val sunsetDate = Date(sunset)
                                        // A date exactly at sunrise or exactly at sunset counts as
                                        // night for the icon.
                                        val night = !date.after(sunriseDate) || !date.before(sunsetDate)
                                        post.weatherIcon = WeatherIconType.from(icon, night)
                                    }
                                    // isNight allows a 30-minute (1800000 ms) margin after sunset
                                    // that the icon test above does not. With sunset at 18:00, a
                                    // photo at 18:20 gets a night icon but isNight false. At 18:30
                                    // both are night.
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
                                post.weather = values
                            }
                            post.tags = tags
                            val context = fragment.context
                            // Without a context, no upload is attempted and only the progress
                            // indicator is hidden.
                            if (context != null) {
                                val currentSession = fragment.userManagerRepository.session
                                val listener = ShareResultListener(fragment, false, media, 21)
                                val currentUser = currentSession?.c as SocialUser?
                                if (currentUser == null) {
                                    listener.onFailure(IllegalStateException(context.getString(2131952008)))
                                } else if (!UriUtils.isReadable(post.uri)) {
                                    listener.onFailure(
                                        IllegalArgumentException(context.getString(2131952001) + " - " + post.uri)
                                    )
                                } else {
                                    val postMimeType = post.mimeType
                                    // The extension is taken after the last '/', or the whole
                                    // string if there is none. "image/JPEG" becomes "jpeg".
                                    val extension = postMimeType.substringAfterLast('/', postMimeType)
                                        .lowercase(Locale.getDefault())
                                    // Only these four extensions get a thumbnail and an upload.
                                    // Every other type fails with a message and nothing is sent.
                                    when (extension) {
                                        "jpg", "mp4", "png", "jpeg" -> {
                                            val mediaUri = post.uri
                                            var thumbnail: File? = null
                                            try {
                                                // Videos use the frame at time 0. Images are decoded
                                                // through a file descriptor, and a null descriptor
                                                // leaves the frame null.
                                                val frame: Bitmap? = if (UriUtils.isVideo(mediaUri)) {
                                                    val retriever = MediaMetadataRetriever()
                                                    retriever.setDataSource(context, mediaUri)
                                                    val frameAtTime = retriever.getFrameAtTime(0L)
                                                    retriever.release()
                                                    frameAtTime
                                                } else {
                                                    val descriptor = UriUtils.openFileDescriptor(mediaUri)
                                                    val decoded = if (descriptor != null) {
                                                        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor)
                                                    } else {
                                                        null
                                                    }
                                                    descriptor?.close()
                                                    decoded
                                                }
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
                                                    // The thumbnail is written to a temp file in
                                                    // noBackupFilesDir.
                                                    thumbnail = File.createTempFile("temp_", ".jpg", context.noBackupFilesDir)
                                                    if (thumbnail != null) {
                                                        FileOutputStream(thumbnail).use { stream ->
                                                            bitmap.compress(
                                                                Bitmap.CompressFormat.JPEG,
                                                                if (bitmap.width + bitmap.height <= 1500) 100 else 60,
                                                                stream
                                                            )
                                                        }
                                                    }
                                                    // When no scaling was needed, bitmap is the decoded
                                                    // frame itself, so the frame is recycled too.
                                                    bitmap.recycle()
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            if (thumbnail == null) {
                                                listener.onFailure(IllegalArgumentException(context.getString(2131952000)))
                                            } else {
                                                val postId = Ref.ObjectRef<String>()
                                                // The id is a random UUID without dashes, 32 hex
                                                // characters. It is drawn again while the user's
                                                // postsOriginalFiles map already has that key.
                                                postId.element = UUID.randomUUID().toString().replace("-", "")
                                                val originalFiles = currentUser.postsOriginalFiles
                                                if (originalFiles != null) {
                                                    while (originalFiles.containsKey(postId.element)) {
                                                        postId.element = UUID.randomUUID().toString().replace("-", "")
                                                    }
                                                }
                                                // Videos are shown by a JPEG frame
                                                val fileExtension = if (extension != "mp4") extension else "jpg"
                                                val uploader = PostUploader(context)
                                                val userId = currentUser.id
                                                // Example name: "post_" plus the 32-character id
                                                // plus ".jpg".
                                                val fileName = "post_" + postId.element + "." + fileExtension
                                                // The !! cannot fail here, because currentUser was
                                                // taken from this same session and is non-null.
                                                val sessionUser = currentSession!!.c as SocialUser
                                                val activity = context as BaseActivity
                                                // The callback carries every piece of state the
                                                // upload needs. postId is passed as the Ref holder
                                                // itself, not its string, so the holder is shared
                                                // with whoever reads it later.
                                                val callback = PostUploadCallback()
                                                callback.listener = listener
                                                callback.extension = extension
                                                callback.uploader = uploader
                                                callback.post = post
                                                callback.postId = postId
                                                callback.session = currentSession
                                                callback.activity = activity
                                                callback.file = thumbnail
                                                callback.user = currentUser
                                                uploader.upload(thumbnail, userId, fileName, sessionUser, callback)
                                            }
                                        }
                                        else -> {
                                            listener.onFailure(IllegalArgumentException(context.getString(2131952004)))
                                        }
                                    }
                                }
                            } else {
                                fragment.hideProgress()
                            }
                            // Any non-null value makes the branch return below without calling
                            // showError.
                            shown = Unit
                        } else {
                            val reason = when (user.banReasonId) {
                                "VIOLENCE" -> fragment.getString(2131951777)
                                "NUDITY" -> fragment.getString(2131951774)
                                "HARASSMENT" -> fragment.getString(2131951773)
                                "SPAM" -> fragment.getString(2131951776)
                                "SELF_HARM" -> fragment.getString(2131951775)
                                else -> user.banReasonDetails
                            }
                            // A positive expiry is shown as a local date and time. Zero, the
                            // permanent case, uses a string resource instead.
                            val until = if (user.banExpiryTime > 0L) {
                                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                                format.format(Date(user.banExpiryTime))
                            } else {
                                fragment.getString(2131952767)
                            }
                            fragment.hideProgress()
                            val context = fragment.context
                            shown = if (context != null) {
                                AlertDialog.Builder(context)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(2131951769)
                                    .setMessage(fragment.getString(2131951768, reason, until))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show()
                            } else {
                                null
                            }
                        }
                        // shown is null when there was no session-less path and the ban dialog had
                        // no context to show in. In that case the code falls through to the
                        // generic error.
                        if (shown != null) {
                            return
                        }
                    }
                    // Reached when there is no session, or when a ban applies but the fragment has
                    // no context.
                    fragment.showError(2131952016)
                } else {
                    fragment.hideProgress()
                    fragment.showError(2131952015)
                }
            }
            6 -> {
                val fragment = primary as EditProfileFragment
                if (task.isSuccessful) {
                    val dataObject = secondary as Map<String, Any?>

                    val users = SocialDb.users()
                    // The edited fields are written to the user's document, and the result is
                    // reported through ProfileSaveListener to the callback.
                    users.n(fragment.user.id)
                        .g(dataObject)
                        .addOnCompleteListener(ProfileSaveListener(tertiary as EditProfileCallback, 0))

                    val context = fragment.context
                    if (context != null) {
                        SocialDb.logWrite(context, "social_db_write_user_edit_profile", I_2.DEFAULT, 3)
                    }
                } else {
                    val context = fragment.context
                    if (context != null) {
                        SocialDb.logWrite(context, "social_db_write_user_edit_profile", I_2.DEFAULT, 2)
                        // When the exception has no message, a string resource is shown instead.
                        val error = task.exception?.message ?: context.getString(2131952016)
                        AlertDialog.Builder(context)
                            .setTitle(2131952011)
                            .setMessage(error)
                            .setNegativeButton(android.R.string.ok, null)
                            .show()
                    }
                    // The fragment is told the save failed whether or not a dialog could be shown.
                    fragment.onSaveFailed()
                }
            }
            7 -> {
                val binding = primary as LoginBinding
                val loginFragment = secondary as LoginFragment
                if (task.isSuccessful) {
                    val result = task.result as O7.d_2?
                    if (result != null) {
                        val user = (result as P).b
                        if (user != null) {
                            // When user.c.j is false the user is not signed in here. A dialog
                            // offers an AuthDialogListener action and runs b5.k_2 on dismissal.
                            if (user.c.j) {
                                loginFragment.onUserSignedIn(user)
                            } else {
                                val builder = l.i_2(
                                    (binding.root as ConstraintLayout).context,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                )
                                builder.j(2131951953)
                                builder.c(2131952338)
                                builder.a_5.c = android.R.drawable.ic_dialog_email
                                val auth = tertiary as FirebaseAuth
                                builder.f(
                                    2131952619,
                                    AuthDialogListener(1, auth, binding)
                                )
                                builder.setPositiveButton(android.R.string.ok, null).h(b5.k_2(auth, 1)).k()
                            }
                        }
                    }
                } else {
                    val v = binding.errorText
                    v.text = task.exception?.localizedMessage
                    v.visibility = View.VISIBLE
                }
                // Loading is switched off for every outcome, including a null result or user.
                loginFragment.setLoading(binding, false)
            }
            8 -> {
                val loginFragment = tertiary as LoginFragment
                if (task.isSuccessful) {
                    val compositeUser = task.result as O7.d_2?
                    val user = if (compositeUser != null) (compositeUser as P).b else null
                    if (user != null) {
                        // g is called on the default instance before the messaging token is
                        // requested and sign-in is reported.
                        FirebaseAuth.getInstance().g(primary as O7.t_2)
                        val tokenTask = ((secondary as C7.j_2).c(FirebaseMessaging::class.java) as FirebaseMessaging).e()
                        tokenTask.addOnSuccessListener(SuccessListenerAdapter(MessagingTokenHandler(loginFragment, 0), 10))
                        loginFragment.onUserSignedIn(user)
                    } else {
                        loginFragment.showProgress(false)
                        loginFragment.reportError("Google user retrieval error", null)
                    }
                } else if (task.exception is O7.o_2) {
                    loginFragment.showProgress(false)
                    val context = loginFragment.context
                    if (context != null) {
                        val builder = l.i_2(
                            context,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                        )
                        builder.j(android.R.string.dialog_alert_title)
                        builder.c(2131952329)
                        builder.setPositiveButton(android.R.string.ok, LoginDialogListener(loginFragment, 1)).k()
                    }
                } else {
                    loginFragment.reportError("Firebase login error", task.exception)
                    loginFragment.showProgress(false)
                }
            }
            9 -> {
                val binding = primary as LoginBinding
                val root: View = binding.root as ConstraintLayout
                // The write is logged before the outcome is checked, so it is recorded for both
                // success and failure.
                SocialDb.logWrite(root.context, "social_db_write_user_new", I_2.DEFAULT, 3)
                val fragment = secondary as LoginFragment
                if (task.isSuccessful) {
                    val currentUser = FirebaseAuth.getInstance().f
                    val newUser = tertiary as O7.q_2
                    if (currentUser != null) {
                        // The social_ids document is keyed by the current default user's c.b and
                        // stores newUser's c.b as "uid".
                        val userIdDocument = FirebaseFirestore.b(C7.j_2.e())
                            .a("social_ids")
                            .n((currentUser as P7.f_2).c.b)
                        val uid = (newUser as P7.f_2).c.b
                        userIdDocument.e(mapOf(Pair("uid", uid)))
                    }
                    fragment.onUserSignedIn(newUser)
                } else {
                    fragment.showProgress(false)
                    (binding.submitButton as Button).isEnabled = true
                    Toast.makeText(
                        root.context,
                        2131952015, Toast.LENGTH_LONG
                    ).show()
                }
            }
            10 -> {
                val loginFragment = primary as LoginFragment
                if (task.isSuccessful) {
                    val facebookUser = task.result as O7.d_2?
                    if (facebookUser != null) {
                        val user = (facebookUser as P).b
                        if (user != null) {
                            FirebaseAuth.getInstance().g(secondary as O7.f_2)
                            val tokenTask = ((tertiary as C7.j_2).c(FirebaseMessaging::class.java) as FirebaseMessaging).e()
                            tokenTask.addOnSuccessListener(SuccessListenerAdapter(MessagingTokenHandler(loginFragment, 2), 11))
                            loginFragment.onUserSignedIn(user)
                        }
                    }
                } else {
                    // An O7.o_2 failure shows a dialog. Any other failure is only logged, and
                    // progress is hidden in both cases.
                    if (task.exception is O7.o_2) {
                        loginFragment.showProgress(false)

                        val context = loginFragment.context
                        if (context != null) {
                            val builder = l.i_2(
                                context,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                            )

                            builder.j(android.R.string.dialog_alert_title)
                            builder.c(2131952329)

                            builder.setPositiveButton(android.R.string.ok, DialogClickAction(2))
                                .k()
                        }
                    } else {
                        Log.d("UserLogIn", "Facebook login error", task.exception)
                        loginFragment.showProgress(false)
                    }
                }
            }
            11 -> {
                com.batch.android.b.f_2.c(
                    primary as a0_2,
                    secondary as o3.r_2,
                    tertiary as Activity,
                    task
                )
            }
            12 -> {
                val continuation = secondary as Continuation<Any?, Any?>
                val source = tertiary as TaskCompletionSource<Any?>
                val storageTask = primary as com.google.firebase.storage.m
                val result: Any?
                try {
                    // The continuation receives the storage task itself, not the task passed to
                    // onComplete.
                    result = continuation.then(storageTask as Task<Any?>)
                } catch (x: RuntimeExecutionException) {
                    // A RuntimeExecutionException is unwrapped, so the source fails with its cause
                    // when that cause is an Exception.
                    val cause = x.cause
                    if (cause is Exception) source.setException(cause)
                    else source.setException(x)
                    return
                } catch (x: Exception) {
                    source.setException(x)
                    return
                }
                // setResult throws IllegalStateException on an already completed source, so a
                // result is set only if nothing completed it first.
                if (!source.task.isComplete) {
                    source.setResult(result)
                }
            }
            13 -> {
                val viewModel = primary as j5.c_2
                val application = viewModel.a()
                secondary as f5.c_2
                // This runs before the outcome is checked, so it happens on both success and
                // failure.
                f5.c_2.a(application)

                if (task.isSuccessful) {
                    // On success the view model gets the tertiary O7.c_2. On failure it gets the
                    // exception wrapped by X4.h_2.a.
                    viewModel.e(tertiary as O7.c_2)
                } else {
                    viewModel.d(
                        X4.h_2.a(task.exception)
                    )
                }
            }
            14 -> {
                val context = primary as Context
                SocialDb.logWrite(context, "social_db_write_flag_new", I_2.DEFAULT, 2)
                val dialog = secondary as PostFlagDialog

                if (task.isSuccessful) {
                    Toast.makeText(context, 2131952112, Toast.LENGTH_LONG).show()

                    // onFlagged is invoked only on success.
                    dialog.onFlagged?.invoke()
                } else {
                    Log.e("PostFlagging", "Post flagging failure", task.exception)
                    Toast.makeText(context, 2131952104, Toast.LENGTH_LONG).show()
                }
                (tertiary as ProgressOverlay).hide()
                // The overlay is hidden and the dialog dismissed for both outcomes.
                // dismissAllowingStateLoss avoids an IllegalStateException if state was already
                // saved.
                dialog.dismissAllowingStateLoss()
            }
            15 -> {
                val context = primary as Context
                val dialog = secondary as UserFlagDialog
                if (task.isSuccessful) {
                    Toast.makeText(context, 2131952121, Toast.LENGTH_LONG).show()
                } else {
                    Log.e("UserFlagging", "User flagging failure", task.exception)
                    Toast.makeText(context, 2131952104, Toast.LENGTH_LONG).show()
                }
                (tertiary as ProgressOverlay).hide()
                // The overlay is hidden and the dialog dismissed for both outcomes.
                dialog.dismissAllowingStateLoss()
            }
            else -> {
                SocialDb.logWrite(primary as Context, "social_db_write_post_new", I_2.DEFAULT, 1)
                val submitter = secondary as com.google.firebase.messaging.r_2
                if (task.isSuccessful) {
                    // tertiary must be a Ref whose element is the post id String. Otherwise the
                    // cast throws.
                    val postId = (tertiary as Ref.ObjectRef<*>).element as String
                    ((submitter.b as com.google.firebase.messaging.r_2).f as ProgressBar).visibility = View.GONE
                    val uploadDialog = submitter.c as PostUploadDialog
                    uploadDialog.isCancelable = true
                    (submitter.d as ProgressOverlay).hide()
                    // The state is set to -1 before dismissal, after the dialog was made
                    // cancelable.
                    uploadDialog.state = -1
                    uploadDialog.dismiss()
                } else {
                    // On failure, only submitter.p handles the exception, and the progress views
                    // are left to it.
                    submitter.p(task.exception)
                }
            }
        }
    }
}
