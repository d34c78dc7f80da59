// Device stand-in for Android's media store provider (authority "media"), which Robolectric
// lacks. Tests and the launcher register it with Robolectric.setupContentProvider. Each entry is a
// row of an in-memory SQLite table with its file under the app's files/media/<relative path>;
// collection queries leave pending entries out, and publishing an image records its size, as
// the device's scanner would.
package robodevice

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Each entry is a row of one in-memory SQLite table, found by its collection path and id, whose
 * _data column names the file that openFile opens and delete removes. Because the database is
 * created in memory, entries last only while this provider instance lives, whereas the device's
 * media store keeps them.
 */
class MediaStoreProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _display_name TEXT," +
            " mime_type TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0, date_added INTEGER, datetaken INTEGER," +
            " width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, _data TEXT)")
        return true
    }

    /** content://media/external/images/media[/id] -> ("external/images/media", id or null) */
    private fun split(uri: Uri): Pair<String, Long?> {
        val id = uri.lastPathSegment?.toLongOrNull()
        val segments = if (id != null) uri.pathSegments.dropLast(1) else uri.pathSegments
        return segments.joinToString("/") to id
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val (collection, _) = split(uri)
        val row = ContentValues(values ?: ContentValues())
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: ("media_" + System.nanoTime())
        val relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: ""
        val file = File(File(context!!.filesDir, "media/$relativePath"), name)
        row.put("collection", collection)
        row.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L)
        val id = db.insert("files", null, row)
        return if (id == -1L) null else ContentUris.withAppendedId(uri, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (collection, id) = split(uri)
        val where = StringBuilder("collection = ?")
        val args = arrayListOf(collection)
        if (id != null) {
            where.append(" AND _id = ?")
            args.add(id.toString())
        } else {
            where.append(" AND is_pending = 0")
        }
        if (selection != null) where.append(" AND (").append(selection).append(")")
        selectionArgs?.let { args.addAll(it) }
        return db.query("files", projection, where.toString(), args.toTypedArray(), null, null, sortOrder)
    }

    /**
     * The selection and its arguments go unused here and in delete, so a URI without an id changes
     * nothing and gives 0, while the platform's media store applies the selection to the
     * collection.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (collection, id) = split(uri)
        id ?: return 0
        val row = ContentValues(values ?: return 0)
        if (row.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(fileOf(uri)?.absolutePath, options)
            if (options.outWidth > 0) {
                row.put(MediaStore.MediaColumns.WIDTH, options.outWidth)
                row.put(MediaStore.MediaColumns.HEIGHT, options.outHeight)
            }
        }
        return db.update("files", row, "collection = ? AND _id = ?", arrayOf(collection, id.toString()))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (collection, id) = split(uri)
        id ?: return 0
        fileOf(uri)?.delete()
        return db.delete("files", "collection = ? AND _id = ?", arrayOf(collection, id.toString()))
    }

    override fun getType(uri: Uri): String? = column(uri, MediaStore.MediaColumns.MIME_TYPE)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(uri) ?: throw FileNotFoundException("No media entry " + uri)
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun fileOf(uri: Uri): File? = column(uri, MediaStore.MediaColumns.DATA)?.let { File(it) }

    private fun column(uri: Uri, name: String): String? {
        val (collection, id) = split(uri)
        id ?: return null
        db.query("files", arrayOf(name), "collection = ? AND _id = ?", arrayOf(collection, id.toString()), null, null, null).use {
            return if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
