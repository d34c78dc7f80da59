/*
 * Turns every app image and video found by MediaStoreHelper into a PictureDetailsEntity, with
 * images first and then videos, each in newest-first order. The entity's path is matched against
 * the user's postsOriginalFiles to collect the keys of the posts made from it. HasAnyMedia runs
 * before the queries, and all entities go to InsertMediaList in a single call at the end.
 */
package app.media.store

import android.os.Build
import android.util.Log
import app.data.HasAnyMedia
import app.data.InsertMediaList
import app.data.MediaRepository
import entities.PictureDetailsEntity
import mobi.cylerix.photoweather.features.social.model.SocialUser
import java.util.Date

/** The journal sync: the app's photo and video folders go into the journal. */
object MediaSync {
    /**
     * A null user leaves every entity's posts list empty.
     */
    @JvmStatic
    suspend fun importWeathershots(repository: MediaRepository, user: SocialUser?) {
        Log.i(
                MediaSync::class.java.name,
                "importWeathershotDirectory()"
        )
        // One exception anywhere ends the whole import.
        try {
            val pictureDetailsEntityList: MutableList<PictureDetailsEntity> = ArrayList()

            HasAnyMedia(repository)()
            // Each item's location and dates were already read by queryFolder through EXIF.
            val imageList = MediaStoreHelper.queryImages()
            if (imageList.isNotEmpty()) {
                for (image in imageList) {
                    val mimeType = image.mimeType
                    // On API 29+ the path is the content URI string. Earlier it is the file
                    // path, or "" when absent. postsOriginalFiles values are compared to this
                    // exact string, and every key with a matching value is collected.
                    val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) image.uri.toString() else image.filePath ?: ""
                    val width = image.width
                    val height = image.height

                    // -1.0 in either coordinate marks a missing location, so both become 0.0.
                    val latitude =
                            if (image.latitude == -1.0 || image.longitude == -1.0) 0.0 else image.latitude
                    val longitude =
                            if (image.latitude == -1.0 || image.longitude == -1.0) 0.0 else image.longitude
                    // timestamp is DATE_TAKEN in milliseconds, or DATE_ADDED scaled to
                    // milliseconds when no date taken is stored.
                    val timestamp = Date(image.timestamp)
                    val postsList = ArrayList<String>()

                    if (user != null) {
                        val posts = user.postsOriginalFiles
                        // containsValue skips the loop when no post matches. When several do, all
                        // of their keys are kept.
                        if (posts != null && posts.containsValue(
                                        path
                                )
                        ) {
                            // For example, posts {"a"→p, "b"→q, "c"→p} with path p give ["a",
                            // "c"], in the map's iteration order.
                            for (entry in posts) {
                                if (entry.value == path) {
                                    postsList.add(entry.key)
                                }
                            }
                        }
                    }

                    pictureDetailsEntityList.add(
                            PictureDetailsEntity(
                                    path = path,
                                    width = width,
                                    height = height,
                                    latitude = latitude,
                                    longitude = longitude,
                                    timestamp = timestamp,
                                    posts = postsList,
                                    mimeType = mimeType
                            )
                    )
                }
            }

            // Videos are appended after all images in the same list.
            val videoList = MediaStoreHelper.queryVideos()
            if (videoList.isNotEmpty()) {
                for (video in videoList) {
                    val mimeType = video.mimeType
                    // The path uses the same rule as images, so postsOriginalFiles must hold the
                    // same form of the path.
                    val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) video.uri.toString() else video.filePath ?: ""
                    val height = video.height
                    val width = video.width
                    // readGeoTag skips EXIF for video types, so a video's coordinates normally
                    // arrive as -1.0 and are stored as 0.0.
                    val latitude =
                            if (video.latitude == -1.0 || video.longitude == -1.0) 0.0 else video.latitude
                    val longitude =
                            if (video.latitude == -1.0 || video.longitude == -1.0) 0.0 else video.longitude
                    val timestamp = Date(video.timestamp)
                    val postsList = ArrayList<String>()

                    if (user != null) {
                        val posts = user.postsOriginalFiles
                        if (posts != null && posts.containsValue(
                                        path
                                )
                        ) {
                            for (entry in posts) {
                                if (entry.value == path) {
                                    postsList.add(entry.key)
                                }
                            }
                        }
                    }

                    // The video is stored as the same entity type, told apart only by its
                    // mimeType.
                    pictureDetailsEntityList.add(
                            PictureDetailsEntity(
                                    path = path,
                                    width = width,
                                    height = height,
                                    latitude = latitude,
                                    longitude = longitude,
                                    timestamp = timestamp,
                                    posts = postsList,
                                    mimeType = mimeType
                            )
                    )
                }
            }

            // Images and videos are inserted together in one call after both lists are built.
            // An exception anywhere is caught and printed, so a failure before this point
            // inserts nothing.
            InsertMediaList(repository, pictureDetailsEntityList)()

        } catch (e: Exception) {
            // The error is only printed. The caller gets no signal and the suspend function
            // returns normally.
            e.printStackTrace()
        }

    }
}
