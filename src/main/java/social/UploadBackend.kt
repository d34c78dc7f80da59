package social

/** Where post images go, by the remote setting social_imagedatabase_base: Firebase Storage, the REST backend ("api." URL) or the PHP uploader. */
enum class UploadBackend { PHP, FIREBASE, BACKEND }
