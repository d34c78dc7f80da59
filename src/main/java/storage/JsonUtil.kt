package storage

/**
 * The store type that SharedPreferenceStore implements: a marker interface without members.
 */
interface JsonUtil
