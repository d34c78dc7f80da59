/*
 * Keeps an ordered list of favorite strings in memory, loaded once from a private app file and
 * written back as pretty-printed JSON. The constructor reads the file. Every query and edit after
 * that works on the in-memory list only, and nothing reaches disk until apply() serializes the
 * whole list over the file's previous contents.
 */
package mobi.cylerix.photoweather.fragments.skincatalog.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader

import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList

import mobi.cylerix.commonjava.tools.IOTools

class FavoritesRepositoryImpl
    (
    private val context: Context,
    private val path: String
) : FavoritesRepository {

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    // Backing list. Duplicates are allowed because insert does not check contains, and remove
    // drops only the first match.
    private val data: MutableList<String> = ArrayList()

    init {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so a first run
            // starts with an empty list instead of failing.
            val list = context.openFileInput(path).use { inputStream ->
                val type = object : TypeToken<List<String>>() {}.type
                gson.fromJson<List<String>>(JsonReader(InputStreamReader(inputStream)), type)
            }
            // Gson can return null, for example when the file holds the JSON literal null.
            if (list != null) data.addAll(list)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

    }

    override fun queryAll(): List<String> {
        // Returns the backing list itself, so later edits through this repository show up in the
        // caller's reference.
        return data
    }

    override fun count(): Int {
        return data.size
    }

    override fun contains(value: String): Boolean {
        return data.contains(value)
    }

    override fun insert(value: String) {
        data.add(value)
    }

    override fun insertAt(index: Int, value: String) {
        // The index must be in 0..count(). ArrayList throws IndexOutOfBoundsException otherwise,
        // for example index 3 on a two-item list.
        data.add(index, value)
    }

    override fun remove(value: String) {
        data.remove(value)
    }

    override fun removeAll() {
        data.clear()
    }

    override fun apply() {
        // MODE_PRIVATE replaces the file, so what gets written is the complete current list, not
        // an append.
        val outputStream = context.openFileOutput(path, Context.MODE_PRIVATE)
        val bytes = gson.toJson(data).toByteArray()
        IOTools.write(outputStream, bytes)
    }
}
