package support

/** A step of the media migration, shown by the migration screen (each one moves it to its next slide). */
interface MigrationEvent
