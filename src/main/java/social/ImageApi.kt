/*
 * Retrofit interface declaring image endpoints relative to the builder's base URL: two multipart
 * uploads to different paths and a delete that carries a request body.
 */
package social

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface ImageApi {

    @Multipart
    @POST("image/create")
    fun uploadImage(
            @Part("directoryName") directoryName: RequestBody,
            @Part file: MultipartBody.Part
    ): Call<ResponseBody>

    /**
     * Retrofit's DELETE annotation does not allow a body, so the generic HTTP annotation with
     * hasBody is used instead.
     */
    @HTTP(method = "DELETE", path = "images/{imageId}", hasBody = true)
    fun deleteImage(@Path("imageId") imageId: String, @Body body: RequestBody): Call<ResponseBody>

    /**
     * Part names are case-sensitive form field names, so this endpoint sends DirectoryName where
     * uploadImage sends directoryName.
     */
    @Multipart
    @POST("uploader/upload.php")
    fun uploadUserFile(@Part("DirectoryName") directoryName: RequestBody, @Part("fileName") fileName: RequestBody, @Part file: MultipartBody.Part): Call<ResponseBody>

}
