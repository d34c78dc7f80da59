package migrations

import androidx.room.migration.Migration

/**
 * The migrations of AppDatabase between its schema versions. The schema is at its first version,
 * so there are none yet.
 */
object DatabaseMigrations {
    @JvmField
    val MIGRATIONS: Array<Migration> = arrayOf()
}
