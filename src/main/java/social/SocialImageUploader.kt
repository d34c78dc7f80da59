/*
 * Picks an upload backend once, at construction, from a remote config value of the Firebase app
 * named social. The exact value FIREBASE selects Firebase Storage and leaves no Retrofit API. Any
 * other value is treated as a base URL for ImageApi; a URL containing api. gets a client with
 * basic auth and longer timeouts. upload first resolves a MIME type from the file name and reports
 * failures through the callback, not by throwing.
 */
package social

import helpers.ViewModelFactoryHelper
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.tasks2.TaskCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialUser
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

class SocialImageUploader(val context: Context) {

    /**
     * Stays PHP when the configured URL is neither FIREBASE nor contains api.
     */
    private var backendType: UploadBackend = UploadBackend.PHP
    /**
     * Null exactly when backendType is FIREBASE; assigned once in init.
     */
    private val api: ImageApi?

    init {

        var backendBaseUrl = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance("social")).getString("social_imagedatabase_base")
        // Exact, case-sensitive match; any other value, including a differently cased one, goes
        // down the URL branch.
        if ("FIREBASE" == backendBaseUrl) {
            backendType = UploadBackend.FIREBASE
            api = null
        } else {
            if (!backendBaseUrl.endsWith("/")) {
                backendBaseUrl += "/"
            }

            val builder = Retrofit.Builder()
            builder.baseUrl(backendBaseUrl)
            builder.addConverterFactory(GsonConverterFactory.create())

            // Substring match anywhere in the URL selects BACKEND. Only this branch sets a custom
            // client; the PHP branch uses Retrofit's default one.
            if (backendBaseUrl.contains("api.")) {
                backendType = UploadBackend.BACKEND
                val userName = ViewModelFactoryHelper.decode("")
                val password = ViewModelFactoryHelper.decode("")

                val okHttpClientBuilder = OkHttpClient.Builder()
                okHttpClientBuilder.addInterceptor(BasicAuthInterceptor(userName, password))
                // Connect, read and write timeouts are each 60 seconds, on this client only.
                okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS)
                okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)
                okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS)

                builder.client(okHttpClientBuilder.build())
            }

            // Both PHP and BACKEND get an ImageApi bound to the normalised base URL.
            api = builder.build().create(ImageApi::class.java)
        }
    }

    fun deleteImage(postId: String, imageUrl: String?, server: String?, key: String?) {
        if (server.isNullOrBlank() || key.isNullOrBlank()) {
            if (imageUrl?.contains("firebasestorage") == true) {
            }
        }
        // The REST backend's delete (backendType BACKEND) is in SocialImageUploaderParts.kt, with
        // its response handler.
    }

    /**
     * @param user for firebase
     */
    fun upload(file: File, destinationFolder: String, destinationFileName: String, user: SocialUser?, fileUploadCallback: FileUploadCallback) {
        // The type comes from the file name's extension only, not its contents; photo.jpg gives
        // image/jpeg, while an unknown or missing extension gives null.
        val type = MimeTypeMap.getFileExtensionFromUrl(file.name)?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
        if (type != null) {
            when (backendType) {
                UploadBackend.FIREBASE -> {
                    val uri = Uri.fromFile(file)
                    uploadToFirebase(uri, destinationFileName, fileUploadCallback, user)
                }
                // The PHP uploader and the REST backend are in SocialImageUploaderParts.kt, with their
                // response handlers.
                else -> {}
            }
        } else {
            // Any non-null MIME type passes, not only images; a null one is reported through the
            // callback instead of thrown.
            fileUploadCallback.onFailure(IllegalArgumentException(context.getString(R.string.exc_image_file_not_exists)))
        }
    }

    /**
     * Uploads into the social app's Firebase Storage under userFiles/<user id>/<fileName>; for
     * example, user id 42 and a.jpg give userFiles/42/a.jpg.
     */
    private fun uploadToFirebase(uri: Uri, fileName: String, fileUploadCallback: FileUploadCallback, user: SocialUser?) {
        if (user != null) {
            val storage = FirebaseStorage.getInstance(FirebaseApp.getInstance("social"))
            val reference = storage.reference.child("userFiles/" + user.id + "/" + fileName)

            // Completion, success or failure, goes to a TaskCallback built from 17, the upload
            // callback and this uploader.
            reference.putFile(uri).addOnCompleteListener(TaskCallback(17, fileUploadCallback, this))
        } else {
            // Without a user there is no storage path, so the upload fails through the callback.
            fileUploadCallback.onFailure(IllegalStateException(context.getString(R.string.exc_user_id_not_exists)))
        }
    }
}
