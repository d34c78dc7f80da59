package social

// Moved aside from SocialImageUploader.kt so that posting through Firebase Storage (the remote default) builds: the
// REST backend's delete and the PHP / REST uploads, whose Retrofit response handlers (callbacks.Callback 29,
// upload.UploadCallbackAdapter, com.facebook.f_2) are not written. This file stays out of the build
// (build/left-out.txt).

        } else if (backendType == UploadBackend.BACKEND) {

            val json = JSONObject()
            json.put("key", key)

            val body = json.toString().toRequestBody("application/json".toMediaType())
            api?.deleteImage(server!!, body)?.k(f_2())
        }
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
