/*
 * Keeps an in-memory catalog of badges, groups and categories parsed from a JSON file named
 * "badge" in app-private storage. It refreshes that file from Firebase Storage of the "social" app
 * when the file is missing or when asked. Construction reads the local file first. A download
 * writes the file and then re-parses it along the same path. Each parse compares new badges with
 * current ones by id to fetch or delete image files, then refills all three lists in place. Which
 * badges the user has seen is stored apart, in default shared preferences.
 */
package mobi.cylerix.photoweather.repository

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.BadgesCategory
import mobi.cylerix.photoweather.features.social.model.BadgesGroup
import java.io.FileNotFoundException

class BadgesRepository(private val context: Context) {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val repoData = BadgesRepoData()

    /**
     * Unknown keys in the JSON are skipped, so extra fields do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    init {
        loadBadges(false)
    }

    /**
     * Example: the old badge has image "a" and the new URL differs, so file "a" is deleted and the
     * new badge's image is downloaded. With no old image name, a download happens only when the
     * local file is absent. The download is asynchronous and its result is not observed.
     */
    private fun updateBadgeImage(badge: BadgeData, oldBadge: BadgeData?) {
        var needsUpdate = false
        if(oldBadge != null && oldBadge.imageName.isNotBlank()) {
            if(badge.imageUrl != oldBadge.imageUrl) {
                deleteFile(oldBadge.imageName)
                needsUpdate = true
            }
        } else if(badge.imageName.isNotBlank() && !context.getFileStreamPath(badge.imageName).exists()) {
            needsUpdate = true
        }

        if(needsUpdate && badge.imageName.isNotBlank()) {
            val badgesStorage = FirebaseStorage.getInstance(FirebaseApp.getInstance("social"))
            val imageFile = context.getFileStreamPath(badge.imageName)
            // The remote object has a ".png" suffix, but the local copy is saved under the bare
            // image name.
            badgesStorage.getReference("achievements/${badge.imageName}.png").getFile(imageFile)
        }
    }

    /**
     * The result of delete is ignored; only a SecurityException is logged.
     */
    private fun deleteFile(name: String) {
        val file = context.getFileStreamPath(name)
        if(file.exists()) {
            try {
                file.delete()
            } catch (e: SecurityException) {
                Log.e("Badges", name, e)
            }
        }
    }

    fun getCategories() = repoData.categories

    fun findBadgeById(id: String?): BadgeData? {
        id ?: return null
        return repoData.badges.firstOrNull { it.id == id }
    }

    fun findGroupForBadge(id: String?): BadgesGroup? {
        id ?: return null
        return repoData.groups.firstOrNull { it.badgesIds.contains(id) }
    }

    fun getBadgesInGroup(group: BadgesGroup): List<BadgeData> {
        return repoData.badges.filter {
            group.badgesIds?.contains(it.id) ?: false
        }
    }

    fun getBadgesInCategory(category: String?): List<BadgeData> {
        return repoData.badges.filter { it.categoryId == category }
    }

    /**
     * Parse or other errors are logged and leave the current data unchanged. The download path
     * returns before its data arrives.
     */
    fun loadBadges(ignoreLocal: Boolean) {
        if(ignoreLocal) {
            downloadBadges()
        } else {
            try {
                readLocalBadges()
            } catch(e: FileNotFoundException) {
                downloadBadges()
            } catch(e: Exception) {
                Log.e("Badges", null, e)
            }
        }
    }

    private fun readLocalBadges() {
        // A blank file leaves every list untouched.
        context.openFileInput("badge").use {
            val json = it.readBytes().toString(Charsets.UTF_8)
            if(json.isNotBlank()) {
                val downloadedData = this.json.decodeFromString(BadgesRepoData.serializer(), json)

                // Badges are indexed by id, so a later duplicate id in either list overwrites an
                // earlier one in its map.
                val oldBadgesById = HashMap<String, BadgeData>()
                val updatedBadgesById = HashMap<String, BadgeData>()
                for(badge in repoData.badges) {
                    oldBadgesById[badge.id] = badge
                }
                for(badge in downloadedData.badges) {
                    updateBadgeImage(badge, oldBadgesById[badge.id])
                    updatedBadgesById[badge.id] = badge
                }
                // The ids left are badges missing from the new data, so their image files are
                // removed.
                oldBadgesById.keys.removeAll(updatedBadgesById.keys)
                for(badge in oldBadgesById.values) {
                    deleteFile(badge.imageName)
                }

                // The lists are cleared and refilled rather than replaced, so a list already
                // returned by getCategories shows the new content.
                repoData.badges.clear()
                repoData.badges.addAll(downloadedData.badges)
                repoData.groups.clear()
                repoData.groups.addAll(downloadedData.groups)
                repoData.categories.clear()
                repoData.categories.addAll(downloadedData.categories)
            }
        }
    }

    fun downloadBadges() {
        val socialApp = FirebaseApp.getInstance("social")
        // With no signed-in user nothing is fetched and no callback runs.
        if(FirebaseAuth.getInstance(socialApp).currentUser != null) {
            val storage = FirebaseStorage.getInstance(socialApp)
            storage.getReference("achievements/badges.json")
                .getFile(context.getFileStreamPath("badge"))
                .addOnSuccessListener {
                    // On success the fresh file goes through the same diff and refill as a local
                    // read.
                    try {
                        readLocalBadges()
                    } catch(e: Exception) {
                        Log.e("Badges", null, e)
                    }
                }
                .addOnFailureListener {
                    // A missing remote file is ignored without logging; any other failure is
                    // logged.
                    if(it is StorageException && it.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                        // do nothing - file not found
                    } else {
                        Log.e("Badges", null, it)
                    }
                }
        }
    }

    fun markBadgeSeen(badgeId: String) {
        // The set from getStringSet is copied because the instance the preferences return must not
        // be modified.
        var values = prefs.getStringSet("badgesSeen", emptySet())
        if(values != null) {
            values = HashSet<String>(values)
        } else {
            values = HashSet()
        }
        values.add(badgeId)
        prefs.edit().putStringSet("badgesSeen", values).apply()
    }

    /**
     * Returns false when no set has been stored yet.
     */
    fun isBadgeSeen(badgeId: String) =
            prefs.getStringSet("badgesSeen", emptySet())?.contains(badgeId) ?: false

    /**
     * Shape of the decoded JSON: three lists that default to empty when a key is absent.
     */
    @Serializable
    class BadgesRepoData {
        var badges = ArrayList<BadgeData>()
        var groups = ArrayList<BadgesGroup>()
        var categories = ArrayList<BadgesCategory>()

        override fun toString(): String {
            return "BadgesData(achievements = " +
                    "${badges.joinToString(", ")}; " +
                    "groups = ${groups.joinToString(", ")}; " +
                    "categories = ${categories.joinToString(", ")} )"
        }
    }

    class BadgeLabel {
        var label: String? = null
    }

    companion object

}
