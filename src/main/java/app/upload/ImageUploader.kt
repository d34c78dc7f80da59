/*
 * Holds nine untyped fields whose meaning depends on the role the instance plays. Each method
 * casts the fields to the types its role needs, and the wrong role makes it throw
 * ClassCastException. The view constructor fills every field from views. build checks required
 * fields, then passes them all to h0.c_2. upload sends a remote image or mp4 to the matching
 * uploader and reports failures through the callback in backPressCallback. getCachedSettings reads
 * cached JSON, parses it and returns it unless it has expired.
 */
package app.upload

import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.dispatch2.HiltContextWrapper
import app.camera.recording.BackPressCallbackImpl
import app.camera.recording.CameraFragmentBinding
import app.session.UserSession
import kotlin.jvm.internal.Ref
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.json.JSONObject
import social.FileUploadCallback
import social.SocialImageUploader
import social.UploadBackend
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared holder whose fields carry different kinds of values depending on the role
 * the instance is used in (view set, encoder config builder, upload callback, settings cache).
 */
class ImageUploader() : FileUploadCallback {
    /**
     * Untyped on purpose: in upload this holds a CameraFragmentBinding, in build an I.T0_2, and in
     * the view constructor a View.
     */
    @JvmField var backPressCallback: Any? = null
    @JvmField var feedbackHandler: Any? = null
    @JvmField var adPageUri: Any? = null
    @JvmField var certGenerator: Any? = null
    @JvmField var actionImpressions: Any? = null
    @JvmField var canvasController: Any? = null
    @JvmField var duplicateHandlers: Any? = null
    @JvmField var schemeFollower: Any? = null
    @JvmField var socialUserRef: Any? = null

    /**
     * Fills all nine fields with the views in order, e.g. editText goes into adPageUri and
     * thirdTextView into socialUserRef.
     */
    constructor(
        root: ViewGroup,
        view: View,
        textView: TextView,
        editText: EditText,
        secondTextView: TextView,
        secondView: View,
        thirdView: View,
        fourthView: View,
        fifthView: View,
        thirdTextView: TextView
    ) : this() {
        backPressCallback = view
        feedbackHandler = textView
        adPageUri = editText
        certGenerator = secondTextView
        actionImpressions = secondView
        canvasController = thirdView
        duplicateHandlers = fourthView
        schemeFollower = fifthView
        socialUserRef = thirdTextView
    }

    fun build(): h0.c_2 {
        // Names every required field that is null, so one exception reports all of them at once.
        var missing = if (duplicateHandlers == null) " mimeType" else ""
        if (backPressCallback == null) {
            missing += " inputTimebase"
        }
        if (feedbackHandler == null) {
            missing += " resolution"
        }
        if (actionImpressions == null) {
            missing += " dataSpace"
        }
        if (canvasController == null) {
            missing += " frameRate"
        }
        if (socialUserRef == null) {
            missing += " bitrate"
        }
        // For example, if only feedbackHandler and socialUserRef are null, the message is "Missing
        // required properties: resolution bitrate". certGenerator, adPageUri and schemeFollower
        // may stay null.
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // The argument order here differs from the field order, so a new field must be placed by
        // h0.c_2's parameters.
        return h0.c_2(
            duplicateHandlers as String?,
            certGenerator as Int?,
            backPressCallback as I.T0_2?,
            feedbackHandler as Size?,
            adPageUri as Int?,
            actionImpressions as h0.d_2?,
            canvasController as Int?,
            schemeFollower as Int?,
            socialUserRef as Int?
        )
    }

    override fun upload(imageUrl: String, imgInternalId: String, imgDeleteKey: String) {
        val isRemote = imageUrl.startsWith("http", true)
        val callback = backPressCallback as CameraFragmentBinding
        if (isRemote) {
            val extension = duplicateHandlers as String
            // Only the exact lowercase "mp4" takes the video path; "MP4" goes to the image upload.
            val isVideo = extension == "mp4"
            val postId = certGenerator as Ref.ObjectRef<*>
            val contextWrapper = canvasController as HiltContextWrapper
            val socialUser = socialUserRef as SocialUser
            val file = schemeFollower as File
            val entry = adPageUri as WhitelistEntry
            if (isVideo) {
                val uri = entry.uri
                // For example, postId.element 42 with extension "mp4" gives "post_42.mp4".
                val destinationFileName = "post_${postId.element}.$extension"
                val sessionUser = (actionImpressions as UserSession).user as SocialUser?
                val uploadCallback = BackPressCallbackImpl(callback, contextWrapper, postId, imageUrl, entry, file, socialUser)
                val uploader = feedbackHandler as SocialImageUploader
                // Video goes out only through the FIREBASE backend. Any other backend fails at
                // once through the same callback that a finished upload would use.
                if (uploader.backend == UploadBackend.FIREBASE) {
                    uploader.uploadFile(uri, destinationFileName, uploadCallback, sessionUser)
                } else {
                    uploadCallback.onFailure(IllegalStateException(uploader.context.getString(2131952016)))
                }
            } else {
                // Non-video uploads go by URL, and postId.element must be a String or null, or the
                // cast throws.
                WhitelistUpload.uploadFromUrl(
                    contextWrapper,
                    postId.element as String?,
                    imageUrl,
                    null,
                    entry,
                    file,
                    socialUser,
                    callback
                )
            }
        } else {
            // The rejected URL itself becomes the exception message.
            callback.onFailure(IllegalStateException(imageUrl))
        }
    }

    /**
     * Forwards failures to the same CameraFragmentBinding that upload reports to.
     */
    override fun onFailure(e: Throwable) {
        (backPressCallback as CameraFragmentBinding).onFailure(e)
    }

    /**
     * Returns whatever the AtomicReference stored in schemeFollower holds right now; this is null
     * until something is set.
     */
    fun getSettings(): e8.b? = (schemeFollower as AtomicReference<*>).get() as e8.b?

    fun getCachedSettings(cacheBehavior: Int): e8.b? {
        // Stays null unless the parsed settings pass the expiry check, so every early exit and
        // caught exception gives null.
        var cached: e8.b? = null
        try {
            // 2 skips the cache lookup, 3 ignores the expiry time
            if (cacheBehavior != 2) {
                // A null result means nothing is cached. This returns null right away and logs at
                // DEBUG level, which is level 3.
                val json = (actionImpressions as e8.a_2).m()
                if (json == null) {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "No cached settings data found.", null)
                    }
                    return null
                }

                // Parse errors are caught below, logged, and turn into a null result.
                val settings = (adPageUri as Za.h_2).v(json)
                logJson("Loaded cached settings: ", json)
                val currentTimeMillis = System.currentTimeMillis()
                // With behavior 3 the expiry check is skipped. Otherwise the parsed c must not be
                // earlier than now in milliseconds; e.g. c equal to now still counts as valid.
                if (cacheBehavior == 3 || settings.c >= currentTimeMillis) {
                    cached = settings
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Returning cached settings.", null)
                    }
                } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Cached settings have expired.", null)
                }
            }
        } catch (exception: Exception) {
            // Catches Exception only, so Errors still propagate.
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", exception)
        }
        return cached
    }

    companion object {
        @JvmStatic
        fun logJson(message: String, json: JSONObject) {
            // The message is built on every call, even when DEBUG logging is off for the tag.
            val text = message + json.toString()
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", text, null)
            }
        }
    }
}
