/*
 * Keeps in-memory lists of badges, badge groups and categories in step with a JSON file in app
 * storage, and keeps the downloaded badge images matching those lists. Construction starts loading
 * that file on an IO scope. If the file doesn't exist, it downloads one from Firebase Storage, and
 * the success listener loads it on the same scope. Each load compares the new badges with the
 * current ones to fetch or delete images, then replaces all three lists while holding the lock on
 * badgesData, which lookups also take while copying.
 */
package app.premium

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import java.io.FileNotFoundException
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import mobi.cylerix.photoweather.features.social.model.BadgeData
import mobi.cylerix.photoweather.features.social.model.BadgesGroup
import mobi.cylerix.photoweather.repository.BadgesRepository
import androidx.preference.PreferenceManager

class BadgesManager(context: Context) {

    val context: Context = context
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val badgesData = BadgesRepository.BadgesRepoData()

    /**
     * Unknown JSON keys are skipped, so fields in the file that BadgesRepoData lacks don't make
     * the decode fail.
     */
    val jsonParser = Json { ignoreUnknownKeys = true }

    /**
     * Assigned in init, which runs after the properties above are set, so the launched load can
     * already use context, badgesData and jsonParser.
     */
    val scope: CoroutineScope

    fun updateBadgeImage(badge: BadgeData, oldBadge: BadgeData?) {
        // A badge with no earlier image needs a download only when it names an image whose file
        // isn't on disk yet. A badge that had an image is refreshed only when its imageUrl
        // changed, and its old file is deleted first.
        if (oldBadge == null || oldBadge.imageName.isBlank()) {
            if (badge.imageName.isBlank()) {
                return
            }
            val file = context.getFileStreamPath(badge.imageName)
            if (file.exists()) {
                return
            }
        } else {
            if (badge.imageUrl == oldBadge.imageUrl) {
                return
            }
            deleteBadgeImage(oldBadge.imageName)
        }
        // Example: old imageName x, new imageName y with a different imageUrl, so file x is
        // deleted and achievements/y.png is fetched into file y. If the new name is blank, the old
        // file is only removed. The download is started and not waited on.
        if (!badge.imageName.isBlank()) {
            val storage = FirebaseStorage.getInstance(FirebaseApp.getInstance("social"))
            val file = context.getFileStreamPath(badge.imageName)
            val reference = storage.getReference("achievements/" + badge.imageName + ".png")
            reference.getFile(Uri.fromFile(file))
        }
    }

    fun deleteBadgeImage(fileName: String) {
        val file = context.getFileStreamPath(fileName)
        if (!file.exists()) {
            return
        }
        try {
            file.delete()
        } catch (e: SecurityException) {
            Log.e("Badges", fileName, e)
        }
    }

    fun findBadge(id: String?): BadgeData? {
        if (id == null) {
            return null
        }
        var result: BadgeData? = null
        // Iterates a copy taken under the lock, so a concurrent loadBadges swap can't change the
        // list mid-loop. With duplicate ids the first in list order wins, and a null id or no
        // match gives null.
        for (item in synchronized(badgesData) { badgesData.badges.toList() }) {
            if (item.id == id) {
                result = item
                break
            }
        }
        return result
    }

    fun findBadgesGroup(id: String?): BadgesGroup? {
        if (id == null) {
            return null
        }
        var result: BadgesGroup? = null
        for (item in synchronized(badgesData) { badgesData.groups.toList() }) {
            if (item.badgesIds.contains(id)) {
                result = item
                break
            }
        }
        return result
    }

    fun markBadgeSeen(badgeId: String) {
        val seen = preferences.getStringSet("badgesSeen", emptySet())
            ?: HashSet<String>()
        // Writes a new set instead of adding to the one read back, since SharedPreferences
        // requires that the returned set not be modified. Marking a badge again leaves the stored
        // set unchanged.
        val updated = HashSet<String>().apply {
            add(badgeId)
            addAll(seen)
        }
        preferences.edit().putStringSet("badgesSeen", updated).apply()
    }

    /** Fetches the badge definitions again for the signed-in user; completes at once when none is signed in. */
    fun refreshBadges(userId: String): Task<*> =
        downloadBadges(this) ?: com.google.android.gms.tasks.Tasks.forResult(userId)

    init {
        scope = CoroutineScope(Dispatchers.IO)
        // A missing cached file triggers a download. An IllegalArgumentException, the base type of
        // kotlinx.serialization's decode errors, is logged and the data is left as it was.
        scope.launch {
            try {
                loadBadges(this@BadgesManager)
            } catch (e: FileNotFoundException) {
                downloadBadges(this@BadgesManager)
            } catch (e: IllegalArgumentException) {
                Log.e("Badges", "badge", e)
            }
        }
    }

    companion object {

        // Reads the cached badge file and merges it into the current data:
        // images of changed badges are refreshed, images of removed badges are deleted.
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun loadBadges(manager: BadgesManager) {
            val repoData = manager.badgesData
            // use closes the stream on every exit, including the early return and a decode
            // failure. A blank file leaves the current data untouched.
            manager.context.openFileInput("badge").use { stream ->
                val text = String(stream.readBytes(), Charsets.UTF_8)
                if (text.isBlank()) {
                    return
                }
                val loaded = manager.jsonParser.decodeFromString(
                    BadgesRepository.BadgesRepoData.serializer(),
                    text
                )
                val existingById = HashMap<String?, BadgeData>()
                val loadedById = HashMap<String?, BadgeData>()
                val items = repoData.badges
                val extras = repoData.categories
                val groups = repoData.groups
                for (badge in synchronized(repoData) { items.toList() }) {
                    existingById[badge.id] = badge
                }
                // Example: current badges a and b, loaded badges b and c. b is compared with the
                // old b, c counts as new, and after the removeAll only a remains, so a's image is
                // deleted.
                for (badge in loaded.badges) {
                    manager.updateBadgeImage(badge, existingById[badge.id])
                    loadedById[badge.id] = badge
                }
                existingById.keys.removeAll(loadedById.keys)
                for (badge in existingById.values) {
                    manager.deleteBadgeImage(badge.imageName)
                }
                // All three lists are replaced in one locked block, so a locked copy of any list
                // sees it wholly old or wholly new.
                synchronized(repoData) {
                    items.clear()
                    items.addAll(loaded.badges)
                    groups.clear()
                    groups.addAll(loaded.groups)
                    extras.clear()
                    extras.addAll(loaded.categories)
                }
            }
        }

        // Downloads the badge definitions into the local "badge" file when a user is signed in.
        @JvmStatic
        fun downloadBadges(manager: BadgesManager): Task<*>? {
            val app = FirebaseApp.getInstance("social")
            // With nobody signed in nothing is fetched and null is returned, which refreshBadges
            // turns into an already-completed task.
            if (FirebaseAuth.getInstance(app).currentUser != null) {
                val storage = FirebaseStorage.getInstance(app)
                val reference = storage.getReference("achievements/badges.json")
                val uri = Uri.fromFile(manager.context.getFileStreamPath("badge"))
                val task = reference.getFile(uri)
                // Parsing is launched on manager.scope rather than done inside the listener, which
                // keeps file reading and image comparison on the IO dispatcher.
                task.addOnSuccessListener {
                    manager.scope.launch {
                        try {
                            loadBadges(manager)
                        } catch (e: IllegalArgumentException) {
                            Log.e("Badges", "badge", e)
                        }
                    }
                }
                task.addOnFailureListener { Log.e("Badges", "badges.json", it) }
                return task
            }
            return null
        }
    }
}
