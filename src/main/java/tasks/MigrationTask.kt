package tasks

/** A running media migration: cancelled by the screen, completed by the migration. Read and written under its own lock. */
class MigrationTask {
    var cancelled = false
    var completed = false

    fun cancel() = synchronized(this) { cancelled = true }
}
