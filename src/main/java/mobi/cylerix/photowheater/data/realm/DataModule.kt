/*
 * Realm library module that groups the record, cache and settings entry classes into one schema
 * set for a Realm configuration.
 */
package mobi.cylerix.photowheater.data.realm

import app.shared.storage.realm.cache.items.CacheItem
import app.shared.storage.realm.records.entries.RecordEntry
import app.shared.storage.realm.settings.SettingsEntry

import io.realm.annotations.RealmModule

@RealmModule(
    classes = [
        RecordEntry::class,
        CacheItem::class,
        SettingsEntry::class
    ],
    library = true
)
class DataModule
