package social

import Ge.a_2
import Ze.V_2
import C7.j_2
import s9.c_2
import helpers.ViewModelFactoryHelper
import callbacks.Callback
import listeners.UploadTaskListener
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.facebook.f_2
import com.google.android.gms.common.internal.Preconditions
import com.google.firebase.storage.r_2
import upload.UploadCallbackAdapter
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

class SocialImageUploader(private val context: Context) {

    private var backendType: UploadBackend = UploadBackend.PHP
    private val api: ImageApi?

    init {

        var backendBaseUrl = c_2.c(j_2.f("social")).e("social_imagedatabase_base")
        if ("FIREBASE" == backendBaseUrl) {
            backendType = UploadBackend.FIREBASE
            api = null
        } else {
            if (!backendBaseUrl.endsWith("/")) {
                backendBaseUrl += "/"
            }

            val builder = V_2()
            builder.b(backendBaseUrl)
            builder.a(a_2())

            if (backendBaseUrl.contains("api.")) {
                backendType = UploadBackend.BACKEND
                val userName = ViewModelFactoryHelper.decode("")
                val password = ViewModelFactoryHelper.decode("")

                val okHttpClientBuilder = OkHttpClient.Builder()
                okHttpClientBuilder.addInterceptor(BasicAuthInterceptor(userName, password))
                okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS)
                okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)
                okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS)

                builder.b = OkHttpClient(okHttpClientBuilder)
            }

            api = builder.c().b(ImageApi::class.java)
        }
    }

    fun deleteImage(postId: String, imageUrl: String?, server: String?, key: String?) {
        if (server.isNullOrBlank() || key.isNullOrBlank()) {
            if (imageUrl?.contains("firebasestorage") == true) {
            }
        } else if (backendType == UploadBackend.BACKEND) {

            val json = JSONObject()
            json.put("key", key)

            val body = json.toString().toRequestBody("application/json".toMediaType())
            api?.deleteImage(server!!, body)?.k(f_2())
        }
    }

    /**
     * @param user for firebase
     */
    fun upload(file: File, destinationFolder: String, destinationFileName: String, user: SocialUser?, fileUploadCallback: FileUploadCallback) {
        val type = MimeTypeMap.getFileExtensionFromUrl(file.name)?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
        if (type != null) {
            val api = api

            when (backendType) {
                UploadBackend.FIREBASE -> {
                    val uri = Uri.fromFile(file)
                    uploadToFirebase(uri, destinationFileName, fileUploadCallback, user)
                }
                UploadBackend.PHP -> {

                    val requestFile = file.asRequestBody(type.toMediaType())
                    val multipartBody = MultipartBody.Part.createFormData("userfile", file.name, requestFile)

                    val destinationFolderFile = destinationFolder.toRequestBody(MultipartBody.FORM)
                    val imageNameFile = destinationFileName.substringBefore('.').toRequestBody(MultipartBody.FORM)

                    api?.uploadUserFile(destinationFolderFile, imageNameFile, multipartBody)?.k(Callback(29, fileUploadCallback, this))

                }
                UploadBackend.BACKEND -> {
                    val requestFile = file.asRequestBody(type.toMediaType())
                    val multipartBody = MultipartBody.Part.createFormData("file", file.name, requestFile)

                    val destinationFolderFile = destinationFolder.toRequestBody(MultipartBody.FORM)

                    api?.uploadImage(destinationFolderFile, multipartBody)?.k(UploadCallbackAdapter(fileUploadCallback, this))

                }
            }
        } else {
            fileUploadCallback.onFailure(IllegalArgumentException(context.getString(R.string.exc_image_file_not_exists)))
        }
    }

    private fun uploadToFirebase(uri: Uri, fileName: String, fileUploadCallback: FileUploadCallback, user: SocialUser?) {
        if (user != null) {
            val storage = com.google.firebase.storage.d_2.a(j_2.f("social"))
            val reference = storage.c().a("userFiles/" + user.id + "/" + fileName)

            Preconditions.a("uri cannot be null", uri != null)
            val task = r_2(reference, uri)
            if (task.i(2)) {
                val queueRunnable = com.facebook.appevents.h_2(task, 8)
                com.bumptech.glide.d_2.c.execute(queueRunnable)
            }
            task.d.a(null, null, UploadTaskListener(17, fileUploadCallback, this))
        } else {
            fileUploadCallback.onFailure(IllegalStateException(context.getString(R.string.exc_user_id_not_exists)))
        }
    }
}
