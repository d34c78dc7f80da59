package storage

/**
 * The store type that SharedPreferenceStore implements. The first commit names it only there, with
 * no members, so it is written as a plain marker interface.
 */
interface JsonUtil
