package social

import retrofit2.Call as c_2
import retrofit2.http.Body as a_2
import retrofit2.http.HTTP as h_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.Part as q_2
import retrofit2.http.Path as s_2
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

interface ImageApi {

    @l_2
    @o_2("image/create")
    fun uploadImage(
            @q_2("directoryName") directoryName: RequestBody,
            @q_2 file: MultipartBody.Part
    ): c_2<ResponseBody>

    @h_2(method = "DELETE", path = "images/{imageId}", hasBody = true)
    fun deleteImage(@s_2("imageId") imageId: String, @a_2 body: RequestBody): c_2<ResponseBody>

    @l_2
    @o_2("uploader/upload.php")
    fun uploadUserFile(@q_2("DirectoryName") directoryName: RequestBody, @q_2("fileName") file: RequestBody, @q_2 file1: MultipartBody.Part): c_2<ResponseBody>

}
