/*
 * Collects request parameters in a mutable list. The list is either passed in, built from the JSON
 * objects of an array, or grown one key=value string at a time.
 */
package app.work

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale
import org.json.JSONArray

class EncodedParamList : com.facebook.C_2 {
    @JvmField
    val entries: ArrayList<Any?>

    constructor(entries: ArrayList<Any?>) {
        this.entries = entries
    }

    constructor(array: JSONArray?) {
        this.entries = ArrayList()
        if (array != null) {
            for (i in 0 until array.length()) {
                // A null array gives an empty list, and any array item that is not a JSON object
                // is skipped.
                val item = array.optJSONObject(i)
                if (item != null) {
                    this.entries.add(ParamEntry(item))
                }
            }
        }
    }

    override fun a(key: String, value: String) {
        // Only the value is URL-encoded, so key "q" with value "a b" adds the text "q=a+b".
        val entry = String.format(Locale.US, "%s=%s", key, URLEncoder.encode(value, "UTF-8"))
        this.entries.add(entry)
    }
}
