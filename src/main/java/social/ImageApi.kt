package social

import Ze.c_2
import af.a_2
import af.h_2
import af.l_2
import af.o_2
import af.q_2
import af.s_2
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
