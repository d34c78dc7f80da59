package events

/** Switches the activity list between the user's activity and the administrative messages. */
enum class AdministrativeModeEvent { NORMAL, ADMINISTRATIVE }
