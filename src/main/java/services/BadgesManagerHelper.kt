package services

import app.premium.BadgesManager
import com.google.firebase.storage.StorageMetadata

/**
 * Handles the badge definitions' storage metadata (kind 1): the definitions are downloaded again
 * when the server's achievements/badges.json is newer than the local "badge" file.
 */
class BadgesManagerHelper(private val manager: BadgesManager, private val kind: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (kind) {
            1 -> {
                val metadata = input as StorageMetadata
                val local = manager.context.getFileStreamPath("badge")
                // A missing file has lastModified 0, so it is always fetched
                if (metadata.updatedTimeMillis > local.lastModified()) {
                    BadgesManager.downloadBadges(manager)
                }
            }
        }
        return Unit
    }
}
