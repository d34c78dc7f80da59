// Stand-in for Cloud Storage for Firebase (not served by the registry): each app's bucket is a folder under the
// app's files (files/firebase-storage/<app name>/); uploads copy into it, downloads copy out of it, and download
// URLs are file URIs of the stored objects. Calls answer through play-services Tasks.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(val app: FirebaseApp) {
    internal val bucket = File(app.applicationContext.filesDir, "firebase-storage/" + app.name)

    val reference: StorageReference get() = StorageReference(this, "")

    fun getReference(path: String) = StorageReference(this, path.trim('/'))

    companion object {
        private val instances = java.util.IdentityHashMap<FirebaseApp, FirebaseStorage>()

        @JvmStatic
        fun getInstance(): FirebaseStorage = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseStorage = synchronized(instances) {
            instances.getOrPut(app) { FirebaseStorage(app) }
        }
    }
}

class StorageException(val errorCode: Int, message: String) : Exception(message) {
    companion object {
        const val ERROR_OBJECT_NOT_FOUND = -13010
        const val ERROR_UNKNOWN = -13000
    }
}

class StorageMetadata internal constructor(val path: String, val sizeBytes: Long, val updatedTimeMillis: Long)

class StorageReference internal constructor(val storage: FirebaseStorage, val path: String) {
    val name: String get() = path.substringAfterLast('/')
    private val file get() = File(storage.bucket, path)

    fun child(pathString: String) = StorageReference(storage, (if (path.isEmpty()) "" else "$path/") + pathString.trim('/'))

    /** Copies the local file into the bucket. */
    fun putFile(uri: Uri): Task<UploadTaskSnapshot> = answer {
        val input = storage.app.applicationContext.contentResolver.openInputStream(uri)
            ?: throw StorageException(StorageException.ERROR_UNKNOWN, "Cannot read $uri")
        file.parentFile?.mkdirs()
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        UploadTaskSnapshot(this, file.length())
    }

    fun getFile(destination: File): Task<FileDownloadSnapshot> = answer {
        found().copyTo(destination, overwrite = true)
        FileDownloadSnapshot(destination.length())
    }

    fun getFile(destination: Uri): Task<FileDownloadSnapshot> = getFile(File(destination.path!!))

    val downloadUrl: Task<Uri> get() = answer { Uri.fromFile(found()) }

    val metadata: Task<StorageMetadata> get() = answer { found().let { StorageMetadata(path, it.length(), it.lastModified()) } }

    fun delete(): Task<Void> = answer { found().delete() }.continueWith { null }

    private fun found(): File = file.takeIf { it.isFile }
        ?: throw StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: $path")

    private fun <T> answer(block: () -> T): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class UploadTaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long) {
    /** The stored object's metadata once the upload has finished (the whole file was copied). */
    val metadata: StorageMetadata get() = StorageMetadata(storage.path, bytesTransferred, System.currentTimeMillis())
}

class FileDownloadSnapshot internal constructor(val totalByteCount: Long)
